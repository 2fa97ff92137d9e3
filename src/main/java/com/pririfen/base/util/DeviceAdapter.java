/*
 * Lets the game window draw into display cutouts and reports, as plain ints, whether the device
 * has a notch, its safe-area insets and the screen size. init stores the activity that every later
 * query uses and, on API 28 and above, switches the window to short-edges cutout mode. Each query
 * first checks for a value stored in PlayerPrefs and asks the system only when none is usable, so
 * PlayerPrefs.init must also have run before any query. Notch detection uses the platform cutout
 * insets on API 28 and above and manufacturer-specific checks below that. Failures are caught and
 * logged, and they come back as -1 rather than being thrown.
 */
package com.pririfen.base.util;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

//设备刘海屏适配，适配时需要和PlayerPrefs绑定
public class DeviceAdapter {
	public static final int ROUNDED_IN_SCREEN_VOIO = 0x00000008;
	public static final int NOTCH_IN_SCREEN_VOIO = 0x00000020;
	/**
	 * API level compared against Build.VERSION.SDK_INT to gate every cutout call.
	 */
	private static int ANDROID_P = 28;
	/**
	 * Shared by all methods and null until init. The notch checks return -1 while it is null, and
	 * the screen-size getters catch the resulting exception and also return -1.
	 */
	private static Activity activity;

	public static void init(Activity act) {
		DeviceAdapter.activity = act;
		if (Build.VERSION.SDK_INT >= ANDROID_P)
			setCutoutMode(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
	}

	public static int get_android_sdk_int_version() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 设置显示模式，适配刘海屏和挖孔屏
	 *
	 * @param modeValue
	 */
	public static void setCutoutMode(final int modeValue) {
		if (Build.VERSION.SDK_INT >= ANDROID_P) {
			setCutoutModeSdk28(modeValue);
		}
	}

	/**
	 * 设置刘海屏模式
	 * <p>
	 * 通过反射设置 WindowManager.LayoutParams.layoutInDisplayCutoutMode
	 */
	protected static void setCutoutModeSdk28(final int modeValue) {
		if ( Build.VERSION.SDK_INT < ANDROID_P) {
			return;
		}

		try {
			// The attributes are changed by reflection and then passed back through setAttributes,
			// because editing the object alone does not reach the window.
			WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
			if (lp == null) {
				Log.i("setCutoutModeSdk28", "lp==null");
				return;
			}
			// A missing field shows up as NoSuchFieldException, which the catch below logs.
			Field layoutInDisplayCutoutModeField = lp.getClass().getField("layoutInDisplayCutoutMode");
			if (layoutInDisplayCutoutModeField == null) {
				Log.i("setCutoutModeSdk28", "layoutInDisplayCutoutModeField == null");
				return;
			}
			/*
			 * LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT 		默认值，android p只在刘海区域和某些系统bar部同时显示时不显示到刘海区域上
			 * LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER 		不让活动显示到刘海区域上
			 * LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES 	短边截取位置交给应用来控制（屏幕固定模式即竖屏下上方和下方）
			 * LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS		不论是否有system bar都显示到刘海区域上
			 */
			layoutInDisplayCutoutModeField.setInt(lp, modeValue);
			activity.getWindow().setAttributes(lp);
		} catch (Exception e) {
			Log.e("DeviceAdapter", e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * <p>
	 * 设备是否是刘海屏
	 *
	 * @return 0 不带刘海的设备 1 带刘海的设备 -1 未知
	 */
	public static int getDeviceNotchType() {
		final String __DEVICE_NOTCH_TYPE__ = "__device_notch_type__";
		// -100 means nothing is stored. Any other stored number, including -1, is returned as it
		// is, so a stored value overrides detection.
		int deviceNotchType = PlayerPrefs.getIntForKey(__DEVICE_NOTCH_TYPE__, -100);
		if (deviceNotchType != -100)
			return deviceNotchType;

		if (Build.VERSION.SDK_INT >= ANDROID_P) {
			deviceNotchType = getDeviceNotchTypeSdk28();
		} else {
			deviceNotchType = getDeviceNotchTypeOld();
		}

		//模拟器不显示刘海屏
		if (deviceNotchType == -1 && DeviceUtil.getDeviceKind().equals("simulator"))
			deviceNotchType = 0;
		return deviceNotchType;
	}

	/**
	 * 判断设备是否是刘海屏（按厂商方式）
	 *
	 * @return 1 表示是 ，0 表示否，-1 未知
	 */
	protected static int getDeviceNotchTypeOld() {
		if (activity == null) {
			return -1;
		}
		String mManufacturer = android.os.Build.MANUFACTURER;
		ClassLoader cl = activity.getClassLoader();
		// Stays -1 for manufacturers that are not listed and for any branch that throws.
		int ret = -1;
		try {
			// Lowercasing with Locale.ENGLISH keeps the match independent of the device's locale
			// rules.
			switch (mManufacturer.toLowerCase(Locale.ENGLISH)) {
				case "huawei":
					Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
					Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
					// hasNotchInScreen is static, so the receiver passed to invoke is ignored. The
					// same holds for the vivo call below.
					ret = (Boolean) get.invoke(HwNotchSizeUtil) ? 1 : 0;
					break;
				case "oppo":
					ret = activity.getPackageManager().
					hasSystemFeature("com.oppo.feature.screen.heteromorphism") ? 1 : 0;
					break;
				case "vivo":
					Class FtFeature = cl.loadClass("android.util.FtFeature");
					Method get_vs = FtFeature.getMethod("isFeatureSupport", int.class);
					ret = (Boolean) get_vs.invoke(FtFeature, NOTCH_IN_SCREEN_VOIO) ? 1 : 0;
					break;
				case "xiaomi":
					Class SystemProperties = cl.loadClass("android.os.SystemProperties");
					Method getInt = SystemProperties.getMethod("getInt", String.class, int.class);
					//0 正常屏幕 1 刘海屏
					ret = (Integer) getInt.invoke(SystemProperties, "ro.miui.notch", 0);
					break;
				case "samsung":
				{
					try {
						Resources resources = activity.getResources();
						// A missing resource (id 0) or an empty string gives 0. If this block
						// throws, it is caught here and ret stays -1.
						int resourceId = resources.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
						String spec = null;
						if (resourceId > 0) {
							spec = resources.getString(resourceId);
						}
						if (spec != null && !TextUtils.isEmpty(spec)) {
							ret = 1;
						} else {
							ret = 0;
						}
					} catch (Exception e) {
						Log.w("getDeviceNotchTypeOld", "Can not update hasDisplayCutout. " + e.toString());
					}
					break;
				}
				default:
					break;
			}
		} catch (Exception e) {
			Log.e("getDeviceNotchTypeOld", "getDeviceNotchType Exception!" + e.getLocalizedMessage());
		}
		return ret;
	}

	/**
	 * Android P 判断是否是刘海屏
	 * 使用官方提供的判断方式
	 *
	 * @return 1 表示是 ，0 表示否，-1 未知
	 */
	public static int getDeviceNotchTypeSdk28() {
		//支持刘海屏判断
		if (activity == null || android.os.Build.VERSION.SDK_INT < ANDROID_P){
			return -1;
		}

		try {
			int left = getDeviceNotchPixels("left");
			int right = getDeviceNotchPixels("right");
			int top = getDeviceNotchPixels("top");
			int bottom = getDeviceNotchPixels("bottom");

			// Insets of 5 px or less on every side count as no notch. For example, a top inset of
			// 80 gives 1. getDeviceNotchPixels returns -1 on any failure, and -1 is at most 5, so
			// a failed query gives 0 here rather than -1.
			boolean inSideNotch = left <= 5 && right <= 5 && top <= 5 && bottom <= 5;

			return inSideNotch ? 0 : 1;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 *
	 * @param rct - gets the safe area rect by this string. possible values are "left", "right", "top", "bottom"
	 * @return
	 */
	public static int getDeviceNotchPixels(String rct) {
		//先尝试读取备份
		final String __DEVICE_NOTCH_PIXEL_LEFT__ = "__device_notch_pixel_left__";
		final String __DEVICE_NOTCH_PIXEL_RIGHT__ = "__device_notch_pixel_right__";
		final String __DEVICE_NOTCH_PIXEL_TOP__ = "__device_notch_pixel_top__";
		final String __DEVICE_NOTCH_PIXEL_BOTTOM__ = "__device_notch_pixel_bottom__";

		// A stored value is used only when it is above 0. A stored 0 or -1 still leads to the live
		// query.
		if (rct.equals("left")) {
			int value = PlayerPrefs.getIntForKey(__DEVICE_NOTCH_PIXEL_LEFT__, -1);
			if (value > 0) return value;
		} else if (rct.equals("right")) {
			int value = PlayerPrefs.getIntForKey(__DEVICE_NOTCH_PIXEL_RIGHT__, -1);
			if (value > 0) return value;
		} else if (rct.equals("top")) {
			int value = PlayerPrefs.getIntForKey(__DEVICE_NOTCH_PIXEL_TOP__, -1);
			if (value > 0) return value;
		} else if (rct.equals("bottom")) {
			int value = PlayerPrefs.getIntForKey(__DEVICE_NOTCH_PIXEL_BOTTOM__, -1);
			if (value > 0) return value;
		}

		//实时查询
		if (activity == null || android.os.Build.VERSION.SDK_INT < ANDROID_P){
			return -1;
		}

		try {
			View decorView = activity.getWindow().getDecorView();
			if (decorView == null){
				return -1;
			}

			// Root insets are null until the decor view is attached, which returns -1.
			Method getRootWindowInsetsMethod = decorView.getClass().getMethod("getRootWindowInsets");
			if (getRootWindowInsetsMethod == null) return -1;

			WindowInsets rootWindowInsets = (WindowInsets) getRootWindowInsetsMethod.invoke(decorView);
			if (rootWindowInsets == null) return -1;

			Method getDisplayCutoutMethod = rootWindowInsets.getClass().getMethod("getDisplayCutout");
			// getDisplayCutout returns null on a screen without a cutout. The getClass call then
			// throws, and the catch returns -1.
			Object displayCutout = getDisplayCutoutMethod.invoke(rootWindowInsets);

			Class<?> classDisplayCutout = displayCutout.getClass();

			if ("left".equals(rct)) {
				Method getSafeInsetLeftMethod = classDisplayCutout.getMethod("getSafeInsetLeft");
				return (Integer) getSafeInsetLeftMethod.invoke(displayCutout);
			} else if ("right".equals(rct)) {
				Method getSafeInsetRightMethod = classDisplayCutout.getMethod("getSafeInsetRight");
				return (Integer) getSafeInsetRightMethod.invoke(displayCutout);
			} else if ("top".equals(rct)) {
				Method getSafeInsetTopMethod = classDisplayCutout.getMethod("getSafeInsetTop");
				return (Integer) getSafeInsetTopMethod.invoke(displayCutout);
			} else if ("bottom".equals(rct)) {
				Method getSafeInsetBottomMethod = classDisplayCutout.getMethod("getSafeInsetBottom");
				return (Integer) getSafeInsetBottomMethod.invoke(displayCutout);
			} else{
				return -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Returns a stored height above 0 if there is one, otherwise the current DisplayMetrics
	 * height, which follows the current orientation.
	 */
	public static int getScreenHeightPixels() {
		final String __SCREEN_HEIGHT_PIXELS__ = "__screen_height_pixels__";

		int value = PlayerPrefs.getIntForKey(__SCREEN_HEIGHT_PIXELS__, -1);
		if (value > 0) return value;

		try {
			return activity.getResources().getDisplayMetrics().heightPixels;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return -1;
	}

	/**
	 * Same lookup as the height, using the width key and widthPixels.
	 */
	public static int getScreenWidthPixels() {
		final String __SCREEN_WIDTH_PIXELS__ = "__screen_width_pixels__";

		int value = PlayerPrefs.getIntForKey(__SCREEN_WIDTH_PIXELS__, -1);
		if (value > 0) return value;

		try {
			return activity.getResources().getDisplayMetrics().widthPixels;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return -1;
	}
}
