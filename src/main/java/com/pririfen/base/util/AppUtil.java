/*
 * Provides static helpers that let other code read app identity and build values, query and launch
 * packages, install APKs, open URLs, vibrate, copy text and read external storage state. Most
 * helpers go through the Activity stored by init, so init must run before them or they throw a
 * NullPointerException. The identity getters share one lookup order: first a string or number read
 * from PlayerPrefs under a double-underscore key, and only when that comes back empty (or 1 for
 * the version code) a public field read by reflection from the com.pririfen.BuildConfig class
 * loaded when this class is initialised.
 */
package com.pririfen.base.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.pririfen.base.AppConstant;
import com.pririfen.base.R;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppUtil {
    /**
     * Holds the reflected build configuration class, or stays null when it cannot be loaded; while
     * null, getBuildConfigFieldValue returns null and each identity getter returns its own empty
     * or default value.
     */
    static Class<?> BuildConfig = null;

    static {
        // Runs once, when the class is first used, so the reflected class is in place before any
        // getter that reads it.
        initBuildConfig();
    }

    /**
     * Shared by almost every helper below, as the Context for system services, the package
     * manager, resources, preferences and startActivity.
     */
    protected static Activity mActivity;

    protected static PackageInfo packageInfo;

    public static void init(Activity activity) {
        mActivity = activity;
    }

    public static void setPackageInfo(PackageInfo info) {
        packageInfo = info;
    }

    public static String getNameOfPackage() {
        return getSelfPackageName();
    }

    public static String getHostPackageName() {

        // The package of the running Activity, which can differ from getSelfPackageName, where an
        // override or the build configuration's APPLICATION_ID wins.
        return mActivity.getPackageName();
    }

    public static String getSelfPackageName() {
        // An empty result here is what sends the lookup on to the reflected APPLICATION_ID; if
        // that is also missing, the empty string is returned.
        String packageName = PlayerPrefs.getStringForKey("__package_name__", "");
        if (packageName.isEmpty()) {
            Object PACKAGE_NAME = getBuildConfigFieldValue("APPLICATION_ID");
            if (PACKAGE_NAME != null) {
                packageName = PACKAGE_NAME.toString();
            }
        }

        return packageName;
    }

    public static String getAppName() {
        String app_name = "";
        final String keyAppName = "__app_name__";
        app_name = PlayerPrefs.getStringForKey(keyAppName, "");
        if (app_name.isEmpty()) {
            try {
                // getIdentifier returns 0 when the self package has no string named app_name, and
                // getString(0) then throws Resources.NotFoundException, which is caught so the
                // next fallback runs.
                app_name = mActivity.getResources().getString(mActivity.getResources().getIdentifier("app_name", "string", getSelfPackageName()));
            } catch (Exception e) {
                Log.e(AppConstant.PRIRIFEN_TAG, "get app name exception:" + e.getLocalizedMessage());
            }
        }

        // The second fallback is this library's own app_name resource; the method returns an empty
        // string rather than null when every step fails.
        if (app_name == null || app_name.isEmpty()) {
            try {
                app_name = mActivity.getString(R.string.app_name);
            } catch (Exception e) {
                Log.e(AppConstant.PRIRIFEN_TAG, "get app name exception:" + e.getLocalizedMessage());
            }
        }

        return app_name != null ? app_name : "";
    }

    public static Object getBuildConfigFieldValue(String fieldName) {
        if (BuildConfig != null && fieldName != null) {
            try {
                // getField finds public fields only, so a missing or non-public name throws
                // NoSuchFieldException, which is logged and turned into null.
                Field field = BuildConfig.getField(fieldName);
                // The argument is ignored for a static field, so passing the Class object works
                // here.
                return field.get(BuildConfig);
            } catch (Exception e) {
                Log.e(AppConstant.PRIRIFEN_TAG, "getBuildConfigFieldValue: fail fieldName=" + fieldName + " " + e.getMessage());
                return null;
            }
        }
        return null;
    }

    public static String getChannelName() {

        String channelName = PlayerPrefs.getStringForKey("__channel_name__", "");

        if (channelName.isEmpty()) {
            Object value = getBuildConfigFieldValue("channelName");

            if (value != null) {
                channelName = value.toString();
            }
        }

        return channelName;
    }

    public static long getVersionCode() {
        final String key_version_code = "__version_code__";
        // The default of 1 doubles as the not-set marker: a stored 1, or no stored value, falls
        // through to VERSION_CODE, and a reflected value of 42 becomes "42" and then 42L.
        long version_code = PlayerPrefs.getLongForKey(key_version_code, 1);
        if (version_code == 1) {
            Object value = getBuildConfigFieldValue("VERSION_CODE");
            if (value != null) {
                version_code = Long.parseLong(value.toString());
            }
        }

        return version_code;
    }

    public static String getVersionName() {
        String version_name = PlayerPrefs.getStringForKey("__version_name__", "");
        if (version_name.isEmpty()) {
            Object value = getBuildConfigFieldValue("VERSION_NAME");
            if (value != null) {
                version_name = value.toString();
            }
        }

        return version_name;
    }

    public static String getBinVersion() {
        String binVersion = PlayerPrefs.getStringForKey("__bin_version__", "");
        if (binVersion.isEmpty()) {
            Object value = getBuildConfigFieldValue("binVersion");
            if (value != null) {
                binVersion = value.toString();
            }
        }

        return binVersion;
    }

    public static String getGameName() {
        String gameName = PlayerPrefs.getStringForKey("__game_name__", "");
        if (gameName.isEmpty()) {
            Object value = getBuildConfigFieldValue("gameName");
            if (value != null) {
                gameName = value.toString();
            }
        }

        return gameName;
    }

    private static void initBuildConfig() {
        try {
            // A missing class throws ClassNotFoundException, which is only printed, leaving the
            // field null.
            BuildConfig = Class.forName("com.pririfen.BuildConfig");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取 app 版本号
     */
    public static int getPackageVersionCode(String packageName) {
        PackageManager pm = mActivity.getPackageManager();
        int versionCode = 0;
        try {
            // A package that is not installed gives NameNotFoundException, so the result is 0.
            versionCode = pm.getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    public static int getScreenWidth(Context context) {
        // Both screen helpers read the default display of the WindowManager reached through the
        // given context, filling a Point whose x is the width and y the height in pixels.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);

        return point.x;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);

        return point.y;
    }

    public static void downloadApk(String url) {
    }

    public static void vibrate(int milliseconds) {
        Vibrator vibrator = (Vibrator) mActivity.getSystemService(Activity.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }

    public static void copyBoard(String text) {
        if (text == null) {
            return;
        }
        // A null text returns early above because ClipData.newPlainText would otherwise store it;
        // the clip label is null.
        ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText(null, text);
        cmb.setPrimaryClip(mClipData);
    }

    /**
     * 重启自己
     */
    public static boolean restart() {
        try {
            // Builds a task-clearing restart intent for the host package's launcher component; a
            // package with no launcher yields null here, and the NullPointerException is caught so
            // the method returns false.
            final Intent intent = Intent.makeRestartActivityTask(mActivity.getPackageManager().getLaunchIntentForPackage(getHostPackageName()).getComponent());
            mActivity.startActivity(intent);
            // Ends the process right after the new task is requested; System.exit does not return
            // normally, so the true below is not observed by callers.
            System.exit(0);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean isInstalledApp(String packageName) {
        // Null or empty names are rejected before any package manager call.
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }

        try {
            PackageManager pm = mActivity.getPackageManager();
            // Throws NameNotFoundException for a package that is not installed, which the catch
            // turns into false.
            pm.getPackageInfo(packageName, 0);

            return true;
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean openURL(String url) {
        try {
            // Any failure, such as no app able to handle the URI (ActivityNotFoundException), is
            // printed and reported as false.
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            mActivity.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean hasSDCard() {

        String status = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts, so storage mounted read-only (MEDIA_MOUNTED_READ_ONLY) is
        // reported as absent.
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    public static String getSDCardPath()
    {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().getPath();
        }
        return null;
    }

    public long getSDCardFreeSize() {
        File path = Environment.getExternalStorageDirectory();
        StatFs sf = new StatFs(path.getPath());

        long blockSize = sf.getBlockSizeLong();
        long freeBlocks = sf.getAvailableBlocksLong();
        // The bytes are divided down to whole megabytes with truncation; for example, 262144 free
        // blocks of 4096 bytes give 1073741824 bytes, then 1048576, then 1024 MB.
        return freeBlocks * blockSize / 1024 /1024; // 单位MB
    }

    public long getSDCardTotalSize() {
        File path = Environment.getExternalStorageDirectory();
        StatFs sf = new StatFs(path.getPath());
        long blockSize = sf.getBlockSizeLong();
        long allBlocks = sf.getBlockCountLong();
        return (allBlocks * blockSize)/1024/1024; // 单位MB
    }

    public static void installApk(String filePath) {
        // Makes the file world-readable so the installer can open it; a failure is only printed
        // and the install intent is still sent.
        final String[] command = {"chmod", "644", filePath};
        try {
            Runtime.getRuntime().exec(command).waitFor();
        }
        catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK starts the installer in its own task, and GRANT_READ_URI_PERMISSION lets it
        // read the content URI returned by apkUri.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(apkUri(mActivity, new File(filePath)),"application/vnd.android.package-archive");
        mActivity.startActivity(intent);
    }

    /** The APK's URI for the installer: the manifest's FileProvider on Android 7+, which refuses file://. */
    public static Uri apkUri(Context context, File apk) {
        // The authority is the context's package name plus ".fileprovider", so the manifest's
        // provider must declare exactly that string for getUriForFile to resolve the file.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk)
                : Uri.parse("file://" + apk.getAbsolutePath());
    }

    public static String getPackageInfo() {
        String key_package_info = "__package_info__";
        // A stored non-empty string is returned as is, without querying the package manager.
        String packageInfo = PlayerPrefs.getStringForKey(key_package_info, "");
        if (!packageInfo.isEmpty()) {
            return packageInfo;
        }
        final PackageManager pm = mActivity.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(mActivity.getPackageName(), 0);
            JSONObject jo = new JSONObject();
            // The JSON holds top-level install times, name, version and shared user id, with
            // selected ApplicationInfo fields nested under applicationInfo; org.json's put drops a
            // key whose value is null, so a null sharedUserId or permission is simply absent.
            jo.put("firstInstallTime", info.firstInstallTime);
            jo.put("lastUpdateTime", info.lastUpdateTime);
            jo.put("package_name", info.packageName);
            jo.put("version_code", info.versionCode);
            jo.put("version_name", info.versionName);
            jo.put("sharedUserId", info.sharedUserId);

            // application_info
            JSONObject applicationInfoObj = new JSONObject();
            ApplicationInfo applicationInfo = info.applicationInfo;
            applicationInfoObj.put("name", applicationInfo.name);
            applicationInfoObj.put("dataDir", applicationInfo.dataDir);
            applicationInfoObj.put("nativeLibraryDir", applicationInfo.nativeLibraryDir);
            applicationInfoObj.put("targetSdkVersion", applicationInfo.targetSdkVersion);
            applicationInfoObj.put("permission", applicationInfo.permission);
            jo.put("applicationInfo", applicationInfoObj);

            packageInfo = jo.toString();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(AppConstant.PRIRIFEN_TAG, "get package info exception:" + e.getLocalizedMessage());
            // Any failure while building the JSON yields the empty object string rather than null.
            packageInfo = "{}";
        }
        return packageInfo;
    }

    public static boolean startExternalActivity(String packageName, String className, String launchParam) {
        Log.d("cxx", "startExternalActivity111");
        Intent intent = new Intent();
        Log.d("cxx", "startExternalActivity222");
        intent.setClassName(packageName, className);//包名和类名
        Log.d("cxx", "startExternalActivity3333");
        intent.putExtra("launchParam", launchParam);
        Log.d("cxx", "startExternalActivity4444");
        // No try surrounds this call, so an ActivityNotFoundException or other failure propagates
        // to the caller; the launchParam extra is set even when it is null.
        mActivity.startActivity(intent);
        Log.d("cxx", "startExternalActivity5555");
        return true;
    }

    /**
     * The launch runs later on the UI thread, so true means only that it was queued. A missing
     * package, launcher or activity is ignored silently there, and other exceptions thrown inside
     * run() do not reach this try.
     */
    public static boolean startApp(final String packageName, final String activityName, final String launchJsonStr) {

        try {
            // This is the only check that makes the method return false without posting work to
            // the UI thread.
            if (packageName == null || packageName.isEmpty()) {
                return false;
            }

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = null;
                    // A non-empty activity name targets that exact component; otherwise the
                    // package's launcher intent is used.
                    if (activityName != null && !activityName.isEmpty()) {
                        intent = new Intent(Intent.ACTION_VIEW);
                        ComponentName cn = new ComponentName(
                                packageName, activityName);
                        intent.setComponent(cn);
                    } else {

                        PackageManager pm = mActivity.getPackageManager();
                        intent = pm.getLaunchIntentForPackage(packageName);
                    }

                    // package not installed or has no launcher activity
                    if (intent == null) {
                        return;
                    }

                    // Unlike startExternalActivity, the extra is left out entirely when the string
                    // is null or empty.
                    if (launchJsonStr != null && !launchJsonStr.isEmpty()) {
                        intent.putExtra("launchParam", launchJsonStr);
                    }

                    try {
                        mActivity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // activity not installed: ignored, like a missing package
                    }
                }
            });
            return true;
        } catch (Exception e) {
            // Only exceptions raised while posting the Runnable reach this handler, after which
            // the method returns false.
            Log.d("yaojitag", e.getLocalizedMessage());
        }
        return false;
    }

    /**
     * 获取所有 PlayerPrefs keys
     * @return JSON 对象字符串, 值为类型: 0 int, 1 float, 2 其他
     */
    public static String getAllPlayerPrefsKeys() {
        // Reads the preferences file named after the host package plus ".v2.playerprefs", in
        // private mode.
        String MY_PREFERENCE_NAME = AppUtil.getHostPackageName() + ".v2.playerprefs";
        SharedPreferences preferences = mActivity.getSharedPreferences(MY_PREFERENCE_NAME, Context.MODE_PRIVATE);
        try {
            Map<String, ?> map = preferences.getAll();
            Map<String, Integer> keyTypes = new HashMap<>();
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                Object value = entry.getValue();
                // Integer maps to 0 and Float to 1; every other stored type, including String,
                // Boolean, Long and string sets, maps to 2, and any exception makes the method
                // return null.
                if (value instanceof Integer) {
                    keyTypes.put(entry.getKey(), 0);
                } else if (value instanceof Float) {
                    keyTypes.put(entry.getKey(), 1);
                } else {
                    keyTypes.put(entry.getKey(), 2);
                }
            }
            return (new JSONObject(keyTypes)).toString();
        }catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private static void showDialog() {
    }

    private static void canceledDialog() {
    }
}
