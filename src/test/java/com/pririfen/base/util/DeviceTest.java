/*
 * Checks DeviceAdapter's cut-out handling and screen size, and DeviceUtil's device kind and IMEI,
 * on a started GameActivity. Each measured value yields to a value stored under its PlayerPrefs
 * key, and the device kind decides what an unknown notch reports.
 */
package com.pririfen.base.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.pririfen.Game;
import com.pririfen.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

/** Notch, screen and cut-out adaptation (DeviceAdapter) and device identity (DeviceUtil). */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    private GameActivity activity;

    @Before
    public void start() {
        activity = Game.start().get();
    }

    @Test
    public void notchAndScreenAreComputedUnlessStored() {
        // Startup lets the window lay out into the short-edge cut-out.
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        // The SDK level is the one Robolectric runs the test on.
        assertEquals(35, DeviceAdapter.get_android_sdk_int_version());
        assertEquals(0, DeviceAdapter.getDeviceNotchType());
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels, DeviceAdapter.getScreenHeightPixels());
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, DeviceAdapter.getScreenWidthPixels());

        PlayerPrefs.setIntForKey("__device_notch_pixel_top__", 80);
        PlayerPrefs.setIntForKey("__device_notch_pixel_left__", 30);
        assertEquals(80, DeviceAdapter.getDeviceNotchPixels("top"));
        assertEquals(30, DeviceAdapter.getDeviceNotchPixels("left"));
        // A stored notch pixel makes the type 1 even though measuring gave 0, and a stored type
        // wins over both.
        assertEquals(1, DeviceAdapter.getDeviceNotchType());
        PlayerPrefs.setIntForKey("__device_notch_type__", 0);
        assertEquals(0, DeviceAdapter.getDeviceNotchType());
        PlayerPrefs.setIntForKey("__screen_height_pixels__", 1080);
        PlayerPrefs.setIntForKey("__screen_width_pixels__", 2340);
        assertEquals(1080, DeviceAdapter.getScreenHeightPixels());
        assertEquals(2340, DeviceAdapter.getScreenWidthPixels());
    }

    @Test
    public void anUnknownNotchCountsAsNoneOnlyOnAnEmulator() {
        // with no activity to measure, the notch type is unknown
        ReflectionHelpers.setStaticField(DeviceAdapter.class, "activity", null);
        // The unmodified build fingerprint counts as a real device, where the unknown type is
        // reported as -1.
        assertEquals("device", DeviceUtil.getDeviceKind());
        assertEquals(-1, DeviceAdapter.getDeviceNotchType());

        // An emulator-style fingerprint makes the kind simulator, and there the unknown type is
        // reported as 0.
        ShadowBuild.setFingerprint("generic/sdk_gphone64_x86_64/emu64x:15/AE3A/1:userdebug/dev-keys");
        assertEquals("simulator", DeviceUtil.getDeviceKind());
        assertEquals(0, DeviceAdapter.getDeviceNotchType());
    }

    @Test
    public void imeiNeedsThePhoneStatePermission() {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setImei("356938035643809");
        // Without READ_PHONE_STATE the IMEI comes back empty instead of throwing.
        assertEquals("", DeviceUtil.getIMEI());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("356938035643809", DeviceUtil.getIMEI());
    }
}
