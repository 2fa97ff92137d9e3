/*
 * Sends calls from Java into Lua through UnityPlayer.UnitySendMessage to the object
 * "global_main_object". Each call is a JSON payload that names either a registered callback id or
 * a global function, with optional args. Events coming the other way are routed by name to
 * listeners kept in a static map.
 */
package com.pririfen.base;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import org.json.JSONObject;

public class LuaFunction {
    private static int lua_event_callback = -1;

    public static void set_lua_event_callback(int id ) {
        lua_event_callback = id;
    }

    public static  void call_lua_event(String msg) {
        // A value of zero or less means no event callback is registered, so nothing is sent.
        if (lua_event_callback <= 0) return ;
        JSONObject data = new JSONObject();
        try {
            data.put("func_id", lua_event_callback);
            if (msg != null) data.put("args", msg);
            UnityPlayer.UnitySendMessage("global_main_object", "JavaCallLuaFunction", data.toString());
        } catch (Exception e) {
            Log.d(AppConstant.PRIRIFEN_TAG, "callLuaFucntion error:" + e.getLocalizedMessage());
        }
    }

    public static  void call(int func_id) {
        call(func_id, null);
    }


    /**
     * Ids of zero or less are dropped, which makes the default -1 held by the managers a no-op.
     * For example, call(5, "event=succ") sends {"func_id":5,"args":"event=succ"} to
     * JavaCallLuaFunction. A null msg omits the args key.
     */
    public static  void call(int func_id, Object msg) {
        if (func_id <= 0) return ;
        JSONObject data = new JSONObject();
        try {
            data.put("func_id", func_id);
            if (msg != null) data.put("args", msg);
            UnityPlayer.UnitySendMessage("global_main_object", "JavaCallLuaFunction", data.toString());
        } catch (Exception e) {
            Log.d(AppConstant.PRIRIFEN_TAG, "callLuaFucntion error:" + e.getLocalizedMessage());
        }
    }


    public static void callGlobal(String func_name) {
        callGlobal(func_name, null);
    }

    /**
     * A null or empty name sends nothing. Otherwise the payload goes to JavaCallLuaGlobalFunction
     * with func_name in place of func_id.
     */
    public static void callGlobal(String func_name, Object msg) {
        if (func_name == null || func_name.isEmpty()) return ;
        JSONObject data = new JSONObject();
        try {
            data.put("func_name", func_name);
            if (msg != null) data.put("args", msg);
            UnityPlayer.UnitySendMessage("global_main_object", "JavaCallLuaGlobalFunction", data.toString());
        } catch (Exception e) {
            Log.d(AppConstant.PRIRIFEN_TAG, "JavaCallLuaGlobalFunction error:" + e.getLocalizedMessage());
        }
    }

    private static HashMap<String, LuaEventListener> mLuaEventListeners = new HashMap<>();
    /**
     * One listener per event name; registering the same name again replaces the earlier listener.
     */
    public static void addLuaEventListener(String event, LuaEventListener callback) {
        mLuaEventListeners.put(event, callback);
    }

    public static void removeLuaEventListener(String event) {
        mLuaEventListeners.remove(event);
    }

    /**
     * The input must be JSON with string fields "event" and "msg". If either is missing or the
     * text does not parse, getString or the constructor throws, and "{}" is returned. "{}" is also
     * returned when no listener exists for the event; otherwise the listener's return value is
     * passed back as is.
     */
    public static String dispatchLuaEvent(String jsonEvent) {
        String result = "{}";
        try {
            JSONObject data = new JSONObject(jsonEvent);

            String event = data.getString("event");
            String msg = data.getString("msg");
            LuaEventListener callback = mLuaEventListeners.get(event);
            if (callback != null) {
                result = callback.OnLuaEvent(event, msg);
            }
        } catch (Exception e) {
            Log.d(AppConstant.PRIRIFEN_TAG, "dispatchLuaEvent exception:" + e.getLocalizedMessage());
        }

        return result;
    }
}
