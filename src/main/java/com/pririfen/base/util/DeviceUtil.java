/*
 * Reads two device facts for the game: the IMEI, through the telephony service once the
 * phone-state permission is held, and whether the build looks like an emulator, judged only from
 * Build constants. Only getIMEI reads the Activity that init stores, and each of its failure paths
 * returns an empty string instead of throwing.
 */
package com.pririfen.base.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.pririfen.base.AppConstant;

/**
 * Device identity for the game. init must run first, since the calls read from its Activity.
 */
public class DeviceUtil {
	/**
	 * Static and shared by every caller; getIMEI dereferences it, so a call before init throws.
	 */
	private static Activity mActivity;

	public static void init(Activity activity) {
		mActivity = activity;
	}

	/**
	 * The device's IMEI, or "" when READ_PHONE_STATE is not granted or the device has none.
	 */
	public static String getIMEI() {
		// checkPermission and getDeviceId, unlike checkSelfPermission and getImei, exist below API 23
		// and 26, which the manifest's minSdkVersion 21 still reaches.
		if (mActivity.checkPermission(Manifest.permission.READ_PHONE_STATE, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
			return "";
		}
		try {
			TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
			return imei != null ? imei : "";
		} catch (Exception e) {
			// Any exception ends here and yields an empty string, including a null manager on a
			// device with no telephony service.
			Log.d(AppConstant.PRIRIFEN_TAG, "get imei exception:" + e.getLocalizedMessage());
			return "";
		}
	}

	/**
	 * "simulator" on an emulator, else "device".
	 */
	public static String getDeviceKind() {
		// One match is enough: a device whose HARDWARE is ranchu reports simulator, whatever its
		// fingerprint.
		boolean isEmulator = Build.FINGERPRINT.startsWith("generic")
				|| Build.FINGERPRINT.contains("emulator")
				|| Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for")
				|| Build.HARDWARE.equals("goldfish")
				|| Build.HARDWARE.equals("ranchu")
				|| Build.PRODUCT.contains("sdk");
		return isEmulator ? "simulator" : "device";
	}
}
