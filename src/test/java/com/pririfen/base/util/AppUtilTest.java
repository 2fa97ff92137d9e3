/*
 * Checks AppUtil, the helper the scripts use for app facts and device actions, on a started
 * GameActivity. App facts come from BuildConfig and the package manager unless PlayerPrefs holds a
 * value under the matching double-underscore key; the host package name ignores those keys. Device
 * actions are observed through Robolectric's shadows of the vibrator, clipboard, package manager,
 * started intents and StatFs.
 */
package com.pririfen.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Vibrator;

import com.pririfen.Game;
import com.pririfen.GameActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** App information and the device actions that the scripts ask of AppUtil. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {
    private GameActivity activity;
    private ShadowActivity shadow;

    @Before
    public void start() {
        activity = Game.start().get();
        shadow = shadowOf(activity);
    }

    @Test
    public void appInfoComesFromBuildConfigUnlessStoredOverrides() throws Exception {
        assertEquals("com.fishingparty.android.gf", AppUtil.getNameOfPackage());
        assertEquals("com.fishingparty.android.gf", AppUtil.getHostPackageName());
        assertEquals("FishingPartyA", AppUtil.getChannelName());
        assertEquals(23092101L, AppUtil.getVersionCode());
        assertEquals("5.4.0.0", AppUtil.getVersionName());
        assertEquals("5.4.0", AppUtil.getBinVersion());
        assertEquals("yjby", AppUtil.getGameName());
        assertEquals("Game", AppUtil.getAppName());
        assertEquals("release", AppUtil.getBuildConfigFieldValue("BUILD_TYPE"));
        // getBuildConfigFieldValue reads a field by name and gives null for one that does not
        // exist.
        assertNull(AppUtil.getBuildConfigFieldValue("noSuchField"));
        // getPackageInfo returns a JSON string with the package name, the version code and an
        // applicationInfo object; the target SDK here is 33.
        JSONObject info = new JSONObject(AppUtil.getPackageInfo());
        assertEquals("com.fishingparty.android.gf", info.getString("package_name"));
        assertEquals(23092101, info.getInt("version_code"));
        assertEquals(33, info.getJSONObject("applicationInfo").getInt("targetSdkVersion"));

        // Each stored key overrides its value on the next read, with no restart.
        PlayerPrefs.setStringForKey("__package_name__", "com.other.pkg");
        PlayerPrefs.setStringForKey("__channel_name__", "ChannelB");
        PlayerPrefs.setLongForKey("__version_code__", 77);
        PlayerPrefs.setStringForKey("__version_name__", "6.0");
        PlayerPrefs.setStringForKey("__bin_version__", "6.0.1");
        PlayerPrefs.setStringForKey("__game_name__", "other");
        PlayerPrefs.setStringForKey("__app_name__", "Other Game");
        PlayerPrefs.setStringForKey("__package_info__", "{\"stored\":1}");
        // The self package name follows the stored override, while the host package name stays the
        // real one.
        assertEquals("com.other.pkg", AppUtil.getSelfPackageName());
        assertEquals("com.fishingparty.android.gf", AppUtil.getHostPackageName());
        assertEquals("ChannelB", AppUtil.getChannelName());
        assertEquals(77L, AppUtil.getVersionCode());
        assertEquals("6.0", AppUtil.getVersionName());
        assertEquals("6.0.1", AppUtil.getBinVersion());
        assertEquals("other", AppUtil.getGameName());
        assertEquals("Other Game", AppUtil.getAppName());
        assertEquals("{\"stored\":1}", AppUtil.getPackageInfo());
        // no app_name string in the overridden package: the app's own R.string.app_name
        PlayerPrefs.deleteValueForKey("__app_name__");
        assertEquals("Game", AppUtil.getAppName());
    }

    @Test
    public void installedPackagesAreFound() {
        PackageInfo plugin = new PackageInfo();
        plugin.packageName = "cxx.com.yybrnn";
        plugin.versionCode = 12;
        shadowOf(activity.getPackageManager()).installPackage(plugin);

        // A missing package gives version code 0 rather than throwing.
        assertEquals(12, AppUtil.getPackageVersionCode("cxx.com.yybrnn"));
        assertEquals(0, AppUtil.getPackageVersionCode("not.installed"));
        assertTrue(AppUtil.isInstalledApp("cxx.com.yybrnn"));
        assertFalse(AppUtil.isInstalledApp("not.installed"));
        // An empty package name counts as not installed.
        assertFalse(AppUtil.isInstalledApp(""));
    }

    @Test
    public void deviceActionsReachAndroid() throws InterruptedException {
        AppUtil.vibrate(120);
        // The vibrator shadow records the last requested duration in milliseconds.
        assertEquals(120, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        AppUtil.copyBoard("ROOM-42");
        // A null text leaves the earlier clip in place.
        AppUtil.copyBoard(null);
        assertEquals("ROOM-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        assertTrue(AppUtil.openURL("https://fish.example/news"));
        assertEquals("https://fish.example/news", shadow.getNextStartedActivity().getDataString());

        // With a class name, the intent targets that component directly and carries the parameter
        // as the launchParam extra.
        assertTrue(AppUtil.startApp("com.friend.game", "com.friend.game.Main", "{\"room\":1}"));
        Intent started = shadow.getNextStartedActivity();
        assertEquals("com.friend.game.Main", started.getComponent().getClassName());
        assertEquals("{\"room\":1}", started.getStringExtra("launchParam"));
        assertFalse(AppUtil.startApp("", "x", null));

        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.friend.game";
        launcher.activityInfo.name = "com.friend.game.Launcher";
        // Without a class name, the package's launcher activity is resolved through a
        // MAIN/LAUNCHER query, which the shadow answers with this entry.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.friend.game"),
                launcher);
        assertTrue(AppUtil.startApp("com.friend.game", null, "{\"room\":2}"));
        started = shadow.getNextStartedActivity();
        assertEquals("com.friend.game.Launcher", started.getComponent().getClassName());
        assertEquals("{\"room\":2}", started.getStringExtra("launchParam"));

        java.io.File apk = new java.io.File(activity.getCacheDir(), "update.apk");
        // installApk shares the file through the app's FileProvider, under its cache path, with
        // the package-archive type.
        AppUtil.installApk(apk.getPath());
        started = shadow.getNextStartedActivity();
        assertEquals("content://com.fishingparty.android.gf.fileprovider/cache/update.apk", started.getDataString());
        assertEquals("application/vnd.android.package-archive", started.getType());
        // The flags are exactly a new task plus read access to the content URI, so the installer
        // can open it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION, started.getFlags());

        // From here the shadow throws for intents that no activity handles, so openURL reports
        // false instead of starting one.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertFalse(AppUtil.openURL("nothing://opens"));
        // as the scripts call it, off the UI thread: an app that is not installed is ignored
        Thread script = new Thread(() -> AppUtil.startApp("com.gone.game", "com.gone.game.Main", null));
        script.start();
        script.join();
        // Runs what the thread posted to the main looper, where the missing app must not raise.
        Game.idle(1);
    }

    @Test
    public void sdCardAndScreen() {
        // An unmounted card reports no card and a null path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertFalse(AppUtil.hasSDCard());
        assertNull(AppUtil.getSDCardPath());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(AppUtil.hasSDCard());
        String path = Environment.getExternalStorageDirectory().getPath();
        assertEquals(path, AppUtil.getSDCardPath());
        // Robolectric's StatFs uses 4096-byte blocks, so 4096 blocks in total are 16 MiB and 1000
        // available blocks are 4,096,000 bytes, or 3 whole MiB. The 2000 free blocks would give 7,
        // so the free size counts available blocks.
        ShadowStatFs.registerStats(path, 4096, 2000, 1000);
        assertEquals(3, new AppUtil().getSDCardFreeSize());
        assertEquals(16, new AppUtil().getSDCardTotalSize());

        // Both screen sizes come from the activity's display metrics.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, AppUtil.getScreenWidth(activity));
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels, AppUtil.getScreenHeight(activity));
    }
}
