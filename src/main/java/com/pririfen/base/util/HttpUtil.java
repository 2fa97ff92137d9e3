/*
 * Sends POST requests through one shared Volley queue without waiting for a result; success and
 * failure are only logged. init must run first to create the queue. quick_request builds an
 * instance of this StringRequest subclass, stores the key-value map with setParams and enqueues
 * it. Volley then reads the map back through getParams when it encodes the form body.
 */
package com.pririfen.base.util;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

/**
 * 使用第三方volley，只适合小型简单的get/post
 */
public class HttpUtil extends StringRequest {
	private Map<String, String> params;
	private static RequestQueue requestQueue;

	public HttpUtil(int method, String url, Response.Listener<String>
			listener, Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}

	public static void init(Context activityCtx) {
		requestQueue = Volley.newRequestQueue(activityCtx);
	}

	//只有post请求会被发送，get请求暂时不支持
	public static void quick_request(String type, String url, Map<String, String> kvs) {
		// Only the exact lowercase "post" selects POST. Anything else, including "POST", gives
		// GET.
		int method = "post".equals(type) ? Method.POST : Method.GET;

		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				Log.i("HttpUtil.java", "succ");
			}
		};

		Response.ErrorListener elistener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Log.i("HttpUtil.java", "error==" + volleyError.getMessage());
			}
		};

		HttpUtil request = new HttpUtil(method, url, listener, elistener);

		if (method == Method.POST) {
			// A null map, a null value, or a missing queue because init was not called all throw
			// here. The exception is printed and nothing is sent.
			try {
				request.setParams(kvs);
				requestQueue.add(request);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setParams(Map<String, String> map) throws Exception {
		for (String key : map.keySet()) {
			if (map.get(key) == null) {
				throw new Exception("post params cannot be null");
			}
		}
		params = map;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return params;
	}
}
