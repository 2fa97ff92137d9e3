/*
 * Forwards a static-method call from Java to C# in Unity by packing the class name, method name
 * and arguments into one JSON string and sending it through UnityPlayer.UnitySendMessage to the
 * JavaCallCSharpStaticMethod handler of a named scene object. The two methods differ only in the
 * target object, "Launch" or "global_main_object".
 */
package com.pririfen.base.util;

import android.util.Log;

import com.pririfen.base.AppConstant;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class CSharpUtil {
    public static void callLaunchStaticMethod(String className, String funcName, Object[] args) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("class_name", className);
            jo.put("func_name", funcName);
            if (args != null) {
                for (int i=0; i<args.length; i++) {
                    String key = "arg" + i;
                    // Arguments become keys arg0, arg1 and so on in order; for example, {"x", 3}
                    // adds "arg0":"x" and "arg1":3, while a null element adds no key because put
                    // drops null values.
                    jo.put(key,  args[i]);
                }
            }

            UnityPlayer.UnitySendMessage("Launch", "JavaCallCSharpStaticMethod", jo.toString());
        } catch (Exception e) {
            Log.d(AppConstant.PRIRIFEN_TAG, "callLaunchStaticMethod exception:" + e.getLocalizedMessage());
        }
    }

    public static void callStaticMethod(String className, String funcName, Object[] args) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("class_name", className);
            jo.put("func_name", funcName);
            if (args != null) {
                for (int i=0; i<args.length; i++) {
                    String key = "arg" + i;
                    jo.put(key,  args[i]);
                }
            }

            UnityPlayer.UnitySendMessage("global_main_object", "JavaCallCSharpStaticMethod", jo.toString());
        } catch (Exception e) {
            Log.d(AppConstant.PRIRIFEN_TAG, "callStaticMethod exception:" + e.getLocalizedMessage());
        }
    }
}
