/*
 * Stores and reads typed key-value pairs in one private SharedPreferences file named after the
 * host package. init must run before any other call, because every method opens the file through
 * the saved activity and name. Each getter asks for the requested type and, when the key holds
 * another type, converts the raw value instead. Each setter writes one key and commits it
 * synchronously.
 */
package com.pririfen.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Map;

public class PlayerPrefs {

	/**
	 * Host package name followed by ".v2.playerprefs"; null until init.
	 */
	private static String PREFS_NAME; 	//使用配置名称
	private static Activity mActivity = null;

	public static void init(Activity activity) {
		mActivity = activity;

		PREFS_NAME = AppUtil.getHostPackageName() + ".v2.playerprefs";
	}

	/**
	 * 读取保存的 Boolean 型的值
	 *
	 * @param key   读取的 key
	 * @param value 指定 key 不存在时，默认返回的值
	 * @return key 对应的值或指定的默认值
	 */
	public static boolean getBoolForKey(String key, boolean value) {
		SharedPreferences p = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		try {
			// SharedPreferences throws ClassCastException when the key holds a different type, and
			// that exception is what leads into the conversion below.
			return p.getBoolean(key, value);
		} catch (Exception e) {
			e.printStackTrace();

			//兼容处理
			Map<String, ?> values = p.getAll();

			Object obj = values.get(key);

			if (obj instanceof String) {
				// A String is parsed, where "true" in any case gives true and anything else gives
				// false. A nonzero Integer or Float gives true. A Long or any other type returns
				// the default.
				return Boolean.parseBoolean(obj.toString());
			} else if (obj instanceof Integer) {
				return ((int) obj) != 0;
			} else if (obj instanceof Float) {
				return ((float) obj) != 0.0;
			}

			return value;
		}
	}

	/**
	 * 读取保存的 int 型的值
	 *
	 * @param key   读取的 key
	 * @param value 指定 key 不存在时，默认返回的值
	 * @return key 对应的值或指定的默认值
	 */
	public static int getIntForKey(String key, int value) {
		SharedPreferences p = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		try {
			return p.getInt(key, value);
		} catch (Exception e) {
			e.printStackTrace();

			//兼容处理
			Map<String, ?> values = p.getAll();

			Object obj = values.get(key);

			if (obj instanceof String) {
				// A non-numeric string makes parseInt throw out of this method. A Float is
				// truncated, so 2.7 gives 2. true gives 1, while false, a Long or any other type
				// returns the default.
				return Integer.parseInt(obj.toString());
			} else if (obj instanceof Float) {
				return ((Float) obj).intValue();
			} else if (obj instanceof Boolean && (Boolean) obj) {
				return 1;
			}

			return value;
		}
	}

	/**
	 * 读取保存的 long 型的值
	 *
	 * @param key   读取的 key
	 * @param value 指定 key 不存在时，默认返回的值
	 * @return key 对应的值或指定的默认值
	 */
	public static long getLongForKey(String key, long value) {
		SharedPreferences p = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		try
		{
			return p.getLong(key, value);
		}catch (Exception e)
		{
			e.printStackTrace();

			//兼容处理
			Map<String, ?> values = p.getAll();

			Object obj = values.get(key);

			if (obj instanceof String) {
				// Like the int fallback, but an Integer stored under the key is not converted and
				// returns the default.
				return Long.parseLong(obj.toString());
			} else if (obj instanceof Float) {
				return ((Float) obj).longValue();
			} else if (obj instanceof Boolean && (Boolean) obj) {
				return 1L;
			}

			return value;
		}
	}

	/**
	 * 读取保存的 float 型的值
	 * PlayerPrefs 数据以 32 位浮点类型储存在 android 设备上
	 *
	 * @param key   读取的 key
	 * @param value 指定 key 不存在时，默认返回的值
	 * @return key 对应的值或指定的默认值
	 */
	public static float getFloatForKey(String key, float value) {
		SharedPreferences p = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		try {
			return p.getFloat(key, value);
		} catch (Exception e) {
			e.printStackTrace();

			//兼容处理
			Map<String, ?> values = p.getAll();

			Object obj = values.get(key);

			if (obj instanceof String) {
				// A String is parsed, an Integer is widened, true becomes 1.0, and any other value
				// returns the default.
				return Float.parseFloat(obj.toString());
			} else if (obj instanceof Integer) {
				return ((Integer) obj).floatValue();
			} else if (obj instanceof Boolean && (Boolean) obj) {
				return 1.0F;
			}

			return value;
		}
	}

	/**
	 * 读取保存的 String 型的值
	 *
	 * @param key   读取的 key
	 * @param value 指定 key 不存在时，默认返回的值
	 * @return key 对应的值或指定的默认值
	 */
	public static String getStringForKey(String key, String value) {
		SharedPreferences p = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		try {
			return p.getString(key, value);
		} catch (Exception e) {
			e.printStackTrace();

			//兼容处理
			Map<String, ?> values = p.getAll();
			// This runs only after a type mismatch, so the key exists and the text form of its
			// value is returned. For example, an int 5 gives "5".
			return values.get(key).toString();
		}
	}

	/**
	 * 写入保存 Boolean 型的值
	 *
	 * @param key   保存的 key
	 * @param value 保存的值
	 */
	public static void setBoolForKey(String key, boolean value) {
		SharedPreferences pref = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		Editor editor = pref.edit();
		editor.putBoolean(key, value);
		// commit writes to disk before returning; its success flag is not checked. The other
		// setters work the same way.
		editor.commit();
	}

	/**
	 * 写入保存 int型的值
	 *
	 * @param key   保存的 key
	 * @param value 保存的值
	 */
	public static void setIntForKey(String key, int value) {
		SharedPreferences pref = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		Editor editor = pref.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * 写入保存 Long 型的值
	 *
	 * @param key   保存的 key
	 * @param value 保存的值
	 */
	public static void setLongForKey(String key, long value) {
		SharedPreferences pref = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		Editor editor = pref.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	/**
	 * 写入保存 float型的值
	 * PlayerPrefs 数据以 32 位浮点类型储存在 android 设备上
	 *
	 * @param key   保存的 key
	 * @param value 保存的值
	 */
	public static void setFloatForKey(String key, float value) {
		SharedPreferences pref = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		Editor editor = pref.edit();
		editor.putFloat(key, value);
		editor.commit();
	}

	/**
	 * 写入保存 String 型的值
	 *
	 * @param key   保存的 key
	 * @param value 保存的值
	 */
	public static void setStringForKey(String key, String value) {
		SharedPreferences pref = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		Editor editor = pref.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * 移除指定 key 中存储的值
	 *
	 * @param key 移除的 key
	 */
	public static void deleteValueForKey(String key) {
		SharedPreferences pref = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		Editor editor = pref.edit();
		editor.remove(key);
		// Removing a key that is not present leaves the file unchanged.
		editor.commit();

	}

	/**
	 * 全部移除所有计数对
	 */
	public static void removeAllValueAndKey() {
		SharedPreferences pref = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		Editor editor = pref.edit();
		// Removes every key in this file, including the stored screen and notch values that
		// DeviceAdapter reads.
		editor.clear();
		editor.commit();
	}
}
