package com.pririfen.base.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.unity3d.player.UnityPlayer;
import com.pririfen.base.BaseActivity;

import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnityWebView extends WebView {
	private List<String> mJSSchemeList = new ArrayList<String>();

	@SuppressLint("SetJavaScriptEnabled")
	public UnityWebView(Context context) {
		super(context);

		setFocusable(true);
		setFocusableInTouchMode(true);

		// Configure related browser settings
		getSettings().setSupportZoom(false);
		getSettings().setDomStorageEnabled(true);

		getSettings().setJavaScriptEnabled(true);
		getSettings().setAllowFileAccessFromFileURLs(false);
		getSettings().setAllowUniversalAccessFromFileURLs(false);

		// Page scripts call JS2AndroidUtil through the global object "yjby".
		addJavascriptInterface(new JS2AndroidUtil(), "yjby");
		try {
			// Called by reflection, so where the method cannot be found the exception is only
			// logged.
			Method method = this.getClass().getMethod(
					"removeJavascriptInterface", new Class[]{String.class});
			method.invoke(this, "searchBoxJavaBridge_");
		} catch (Exception e) {
			Log.d("UnityWebView", "This API level do not support `removeJavascriptInterface`");
		}

		// Configure the client to use when opening URLs
		setWebViewClient(new UnityWebViewClient());

		// Configure window.close callback
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onCloseWindow(WebView window) {		
				BaseActivity.onWebviewCallback("lua://web_game_exit");
			}
		});
	}

	public void loadWebViewUrl(String kvjson) {
		JSONObject jobject = null;
		try {
			// Expects input such as {"url":"...","SchemeList":["game"]}. A missing url or
			// malformed JSON throws JSONException, which is swallowed, so nothing loads. Schemes
			// are appended on every call, so repeated calls add duplicates.
			jobject = new JSONObject(kvjson);
			if(jobject.getString("url") == null)
				return;
			JSONArray jarray = jobject.optJSONArray("SchemeList");
			if(jarray != null) {
				for(int i = 0; i < jarray.length(); i++){
					String scheme =  jarray.getString(i);
					mJSSchemeList.add(scheme);
				}
			}
			loadUrl(jobject.getString("url"));
		} catch (JSONException e) {
		}
	}
	
	/**
	 * Runs the task at once on the caller's thread; a null task is ignored.
	 */
	public void runOnGLThread(Runnable theRunnable) {
		if(theRunnable != null) {
			theRunnable.run();
		}
	}
	
	/** 与js通信需要 定义至少两个函数供js调用
	 * 1. 提供web关闭入口或关闭标识
	 * 2. 提供真实openBrowser能力
	 */
	private class JS2AndroidUtil {  
		@JavascriptInterface
		public void closeWindow() {
			Log.d("UnityWebView", "JavascriptInterface yuwan.closeWindow() called");
			BaseActivity.onWebviewCallback("lua://web_game_exit");
		}
		
		@JavascriptInterface
		public void openBrowser(final String url) {
			Log.d("UnityWebView", "JavascriptInterface yuwan.openBrowser() called");
			// The url is appended to the callback string without encoding.
			BaseActivity.onWebviewCallback("lua://openBrowser?url=" + url);
		}
	}

	class UnityWebViewClient extends WebViewClient {
		private Context mActivity;

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String urlString) {

			// Once we got an URL, let's check if it contains a scheme which we
			// support.
			try {
				URI uri = URI.create(urlString);

				// A relative URL has a null scheme, so equals throws and the catch sends it to the
				// load path. Malformed URLs end up there the same way.
				String scheme = uri.getScheme();
				boolean hitSupportedScheme = false;
				for(int i = 0; i < mJSSchemeList.size(); ++i){
					String temp = mJSSchemeList.get(i);
					if(scheme.equals(temp)){
						hitSupportedScheme = true;
						break;
					}
				}
				if (uri != null && hitSupportedScheme) {
					UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
						public void run() {
							BaseActivity.onWebviewCallback(urlString);
						}});
					return true;
				}
			} catch (Exception e) {
				Log.d("UnityWebViewClient", "Failed to create URI from url");
			}

			// Back history is cleared before every navigation that is not intercepted.
			view.clearHistory();
			// Scheme is not supported or url doesn't contain a scheme.
			final boolean[] result = { true };
			// This callback runs on the UI thread, where runOnUiThread executes the runnable
			// immediately. The latch is therefore already open, await returns at once, and false
			// lets the WebView load the URL. If await is interrupted, result stays true and the
			// load is cancelled.
			final CountDownLatch latch = new CountDownLatch(1);

			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					result[0] = false; // Load Url Only
					latch.countDown();
				}
			});

			try {
				latch.await();
			} catch (InterruptedException e) {
				Log.d("UnityWebViewClient", "'shouldOverrideUrlLoading' failed");
			}

			return result[0];
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				public void run() {
					// The callback string carries no URL, so the game cannot tell which page
					// finished.
					BaseActivity.onWebviewCallback("lua://onPageFinished");
				}
			});
		}

		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				public void run() {
					// Error code, description and failing URL are not passed on, only the fixed
					// string.
					BaseActivity.onWebviewCallback("lua://onReceivedError");
				}
			});
		}
	}
}
