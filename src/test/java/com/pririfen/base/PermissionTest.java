/*
 * Exercises BaseActivity's permission flow on a started GameActivity. tryInitPermission asks for
 * the added permissions that have no stored answer. onRequestPermissionsResult stores each answer
 * in PlayerPrefs under the permission's name and logs onRequestPermissionFinished, and a denial
 * opens a guide to the app's settings. tryResetDeniedPermissionState compares a stored install tag
 * with the package's last update time and clears plain denials when they differ.
 */
package com.pririfen.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.pririfen.Game;
import com.pririfen.GameActivity;
import com.pririfen.base.util.PlayerPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/** The permission flow: asking, storing the answers, the settings guide, the reset after an update. */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String MIC = Manifest.permission.RECORD_AUDIO;
    private GameActivity activity;
    private ShadowActivity shadow;

    @Before
    public void start() {
        activity = Game.start().get();
        shadow = shadowOf(activity);
        // Lets the startup flow finish first, so each test counts only its own finishes; the log
        // is cleared after the two permissions are added.
        Game.idle(2000);
        activity.addPermission(CAMERA);
        activity.addPermission(MIC);
        ShadowLog.clear();
    }

    private long finished() {
        return ShadowLog.getLogsForTag("cxx").stream().filter(l -> l.msg.equals("onRequestPermissionFinished")).count();
    }

    @Test
    public void answersAreStoredAndADenialShowsTheSettingsGuide() {
        BaseActivity.tryInitPermission();
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        // Both permissions are asked for in the order added, and the finished log waits for the
        // answer.
        assertEquals(Arrays.asList(CAMERA, MIC), Arrays.asList(asked.requestedPermissions));
        assertEquals(0, finished());
        // The request shows up as a started activity carrying the system's request-permissions
        // action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadow.getNextStartedActivity().getAction());

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(MIC, true);
        // VIBRATE was not asked for, but its answer is stored too.
        activity.onRequestPermissionsResult(asked.requestCode, new String[] {CAMERA, MIC, Manifest.permission.VIBRATE},
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED,
                        PackageManager.PERMISSION_DENIED});
        // A grant is stored as granted. A denial whose rationale may still be shown (MIC) is a
        // plain denial, and one without a rationale (VIBRATE) counts as denied forever.
        assertEquals(AppConstant.PERMISSION_GRANTED, PlayerPrefs.getIntForKey(CAMERA, 0));
        assertEquals(AppConstant.PERMISSION_NORMAL_DENIED, PlayerPrefs.getIntForKey(MIC, 0));
        assertEquals(AppConstant.PERMISSION_FOREVER_DENIED, PlayerPrefs.getIntForKey(Manifest.permission.VIBRATE, 0));
        assertEquals(1, finished());

        AlertDialog guide = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        guide.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's activity start is posted, so the looper is idled once before reading it.
        Game.idle(1);
        Intent settings = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.fishingparty.android.gf", settings.getDataString());

        // answered ones are not asked again
        BaseActivity.tryInitPermission();
        // Nothing is requested again, yet the finished log still fires.
        assertNull(shadow.getNextStartedActivity());
        assertEquals(2, finished());
    }

    @Test
    public void allGrantedGoesStraightToTheSuccessPath() {
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        // CAMERA is granted by the system and MIC in the answer, so no guide dialog appears.
        activity.onRequestPermissionsResult(100, new String[] {MIC}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertEquals(1, finished());

        BaseActivity.tryInitPermission();
        // With everything granted, no request is made at all and the flow finishes directly.
        assertNull(shadow.getLastRequestedPermission());
        assertEquals(2, finished());
    }

    @Test
    public void deniedAnswersAreResetAfterAnUpdate() throws Exception {
        String installed = Long.toString(activity.getPackageManager()
                .getPackageInfo(activity.getPackageName(), 0).lastUpdateTime);
        // Startup stored the last update time, as a decimal string, as the install tag.
        assertEquals(installed, PlayerPrefs.getStringForKey("application_install_tag", ""));

        // A different tag stands for an update since the answers were stored.
        PlayerPrefs.setStringForKey("application_install_tag", "1");
        PlayerPrefs.setIntForKey(CAMERA, AppConstant.PERMISSION_NORMAL_DENIED);
        PlayerPrefs.setIntForKey(MIC, AppConstant.PERMISSION_FOREVER_DENIED);
        activity.tryResetDeniedPermissionState();

        // The plain denial is reset to unknown while the forever denial is kept, and the tag is
        // brought up to date.
        assertEquals(AppConstant.PERMISSION_UNKNOWN, PlayerPrefs.getIntForKey(CAMERA, AppConstant.PERMISSION_UNKNOWN));
        assertEquals(AppConstant.PERMISSION_FOREVER_DENIED, PlayerPrefs.getIntForKey(MIC, 0));
        assertEquals(installed, PlayerPrefs.getStringForKey("application_install_tag", ""));
    }
}
