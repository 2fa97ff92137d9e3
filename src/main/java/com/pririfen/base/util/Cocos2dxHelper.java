/*
 * Keeps a key-value store in the private SharedPreferences file "Cocos2dxPrefsFile" of the
 * Activity passed to init, which every other method needs and dereferences. Each typed getter
 * first calls the matching SharedPreferences getter. When that throws because the key holds
 * another type, it converts the raw value from getAll instead. Doubles are stored and read as
 * floats. Every setter applies a single change and saves it with commit.
 */
package com.pririfen.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class Cocos2dxHelper{

    private static final String PREFS_NAME = "Cocos2dxPrefsFile";

    private static Activity sActivity = null;

    public static void init(final Activity activity) {
        Cocos2dxHelper.sActivity = activity;
    }

    public static Activity getActivity() {
        return Cocos2dxHelper.sActivity;
    }

    public static String getCocos2dxWritablePath() {
        return Cocos2dxHelper.sActivity.getFilesDir().getAbsolutePath();
    }

    public static boolean getBoolForKey(final String pKey, final boolean pDefaultValue) {
        final SharedPreferences settings = Cocos2dxHelper.sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        try {
            // getBoolean throws ClassCastException when the key holds another type, which sends
            // control to the conversions below.
            return settings.getBoolean(pKey, pDefaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            Object value = settings.getAll().get(pKey);
            if (value instanceof String) {
                // A String becomes true only for "true" in any letter case; a nonzero Integer or
                // Float becomes true, and any other type gives the default.
                return Boolean.parseBoolean(value.toString());
            }
            if (value instanceof Integer) {
                return (Integer)value != 0;
            }
            if (value instanceof Float) {
                return (Float) value != 0;
            }
            return pDefaultValue;
        }
    }

    public static int getIntegerForKey(final String pKey, final int pDefaultValue) {
        final SharedPreferences settings = Cocos2dxHelper.sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        try {
            // A key holding another type makes getInt throw, and the raw value is converted below
            // instead.
            return settings.getInt(pKey, pDefaultValue);
        } catch (Exception e) {
            e.printStackTrace();

            Object value = settings.getAll().get(pKey);
            if (value instanceof String) {
                // A string that is not an integer, such as "abc", makes parseInt throw
                // NumberFormatException out of the method.
                return Integer.parseInt(value.toString());
            }
            if ((value instanceof Float)) {
                // The float is truncated toward zero, so 2.9f gives 2 and -2.9f gives -2.
                return (int)(float) value;
            }
            // A stored true gives 1, but a stored false gives the default rather than 0.
            if (value instanceof Boolean && (Boolean) value) {
                return 1;
            }
            return pDefaultValue;
        }
    }

    public static float getFloatForKey(final String pKey, final float pDefaultValue) {
        final SharedPreferences settings = Cocos2dxHelper.sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        try {
            return settings.getFloat(pKey, pDefaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            Object value = settings.getAll().get(pKey);
            if (value instanceof String) {
                // A string that is not a number makes parseFloat throw NumberFormatException to
                // the caller; a stored true gives 1.0f, while false gives the default.
                return Float.parseFloat(value.toString());
            }
            if ((value instanceof Integer)) {
                return (float)(int) value;
            }
            if (value instanceof Boolean && (Boolean) value) {
                return 1.0f;
            }
            return pDefaultValue;
        }
    }

    public static double getDoubleForKey(final String pKey, final double pDefaultValue) {
        // SharedPreferences doesn't support saving double value
        return Cocos2dxHelper.getFloatForKey(pKey, (float)pDefaultValue);
    }

    public static String getStringForKey(final String pKey, final String pDefaultValue) {
        final SharedPreferences settings = Cocos2dxHelper.sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        try {
            return settings.getString(pKey, pDefaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            // Reached only when the key holds a non-string value, which is returned in its
            // toString form, such as "5" for an Integer 5.
            return settings.getAll().get(pKey).toString();
        }
    }

    public static void setBoolForKey(final String pKey, final boolean pValue) {
        final SharedPreferences.Editor editor = Cocos2dxHelper.sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(pKey, pValue);
        // commit writes to disk synchronously before returning, and its success result is ignored
        // here and in the other setters.
        editor.commit();
    }

    public static void setIntegerForKey(final String pKey, final int pValue) {
        final SharedPreferences.Editor editor = Cocos2dxHelper.sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(pKey, pValue);
        editor.commit();
    }

    public static void setFloatForKey(final String pKey, final float pValue) {
        final SharedPreferences.Editor editor = Cocos2dxHelper.sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putFloat(pKey, pValue);
        editor.commit();
    }

    public static void setDoubleForKey(final String pKey, final double pValue) {
        // SharedPreferences doesn't support recording double value
        final SharedPreferences.Editor editor = Cocos2dxHelper.sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        // The value is narrowed to float, so large or very precise doubles lose digits.
        editor.putFloat(pKey, (float)pValue);
        editor.commit();
    }

    public static void setStringForKey(final String pKey, final String pValue) {
        final SharedPreferences.Editor editor = Cocos2dxHelper.sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(pKey, pValue);
        editor.commit();
    }

    public static void deleteValueForKey(final String pKey) {
        final SharedPreferences.Editor editor = Cocos2dxHelper.sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.remove(pKey);
        editor.commit();
    }

    public static void removeAllValueAndKey() {
        final SharedPreferences.Editor editor = Cocos2dxHelper.sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        // Removes every key in this preferences file, not only keys set through this class.
        editor.clear();
        editor.commit();
    }
}
