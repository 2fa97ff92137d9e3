/*
 * Base Unity activity that keeps the screen on, initializes the shared utility classes, and
 * exposes static entry points for script calls. It runs a permission flow: subclasses add
 * permissions, initPermission requests those still undecided, each result is saved per permission
 * in PlayerPrefs, and both outcomes end in onRequestPermissionFinished. The static mActivity and
 * mContext hold the most recently created instance. The pay, web view and exit helpers use that
 * instance, and most of them post their work onto its UI thread.
 */
package com.pririfen.base;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.pririfen.base.util.AppUtil;
import com.pririfen.base.util.Cocos2dxHelper;
import com.pririfen.base.util.DeviceAdapter;
import com.pririfen.base.util.DeviceUtil;
import com.pririfen.base.util.HttpUtil;
import com.pririfen.base.util.ParseParamString;
import com.pririfen.base.util.PlayerPrefs;
import com.pririfen.base.util.UnityWebView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends UnityPlayerActivity {
    /**
     * The static helpers below reach the activity through this field, so they only work after
     * onCreate has run.
     */
    public static Activity mActivity;
    public static Context mContext;
    private static UnityPlayer unityPlayer;
    private static final int PERMISSION_REQUEST_CODE = 100;
    protected List<String> mRequestPermissions = new ArrayList<>();
    protected static final String YAO_JI_TAG = "yao_ji_tag";
    private List<String> mPermissionDismissList = new ArrayList<>();
    public static UnityWebView unityWebView;

    private static int mWebViewCallback = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // READ_PHONE_STATE is requested only on API 23 through 28, that is from M up to but not
        // including Q.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            mRequestPermissions.add(Manifest.permission.READ_PHONE_STATE);
        }

        mActivity = this;
        mContext = this;

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Every utility class gets this activity before any static helper can use them.
        DeviceAdapter.init(this);
        DeviceUtil.init(this);
        AppUtil.init(this);
        PlayerPrefs.init(this);
        Cocos2dxHelper.init(this);
        HttpUtil.init(this);

        // mUnityPlayer comes from UnityPlayerActivity. It is kept statically so the web view
        // helpers can add and remove views.
        unityPlayer = mUnityPlayer;
    }

    /**
     * Below API 23 the permission is not added, because install-time grants apply there.
     * Subclasses call this before initPermission.
     */
    protected void addPermission(String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mRequestPermissions.add(permission);
        }
    }

    /**
     * Static entry point that casts the current activity to BaseActivity and starts the request
     * flow with no delay.
     */
    public static void tryInitPermission() {
        ((BaseActivity)mActivity).initPermission(0);
    }

    /**
     * Uses a fixed 1000 ms delay before the request.
     */
    protected void initPermission() {
        initPermission(1000);
    }

    /**
     * When the stored install tag differs from the package's lastUpdateTime, permissions that were
     * denied without "don't ask again" are cleared so they get prompted once more. Forever-denied
     * ones keep their state. An empty tag skips the reset. The current lastUpdateTime is then
     * stored as the tag.
     */
    protected void tryResetDeniedPermissionState() {
        try {
            String lastTag = PlayerPrefs.getStringForKey("application_install_tag","");
            // getPackageInfo can throw for an unknown package. The catch below then skips both the
            // reset and the tag update.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(AppUtil.getHostPackageName(), 0);
            Log.d(AppConstant.PRIRIFEN_TAG, "application_install_tag:" + lastTag);
            Log.d(AppConstant.PRIRIFEN_TAG, "lastUpdateTime:" + Long.toString(packageInfo.lastUpdateTime));

            if (!lastTag.isEmpty() && !lastTag.equals(Long.toString(packageInfo.lastUpdateTime))) {
                //覆盖安装后重置被拒绝权限的弹窗
                for (int i = 0; i < mRequestPermissions.size(); i++) {
                    if (PlayerPrefs.getIntForKey(mRequestPermissions.get(i), AppConstant.PERMISSION_UNKNOWN) == AppConstant.PERMISSION_NORMAL_DENIED)
                        PlayerPrefs.deleteValueForKey(mRequestPermissions.get(i));
                }
            }
            PlayerPrefs.setStringForKey("application_install_tag", Long.toString(packageInfo.lastUpdateTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * new Handler() binds to the calling thread's looper, so the delayed request runs on that
     * thread. Below API 23 the flow reports success at once.
     */
    protected void initPermission(long delay) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (delay > 0) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestPermission();
                    }
                }, delay);
            } else {
                requestPermission();
            }
        } else {
            onRequestPermissionSucc();
        }
    }

    protected void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mPermissionDismissList.clear();
            for (int i = 0; i < mRequestPermissions.size(); i++) {
                // A permission counts as pending only when its stored state is still
                // PERMISSION_UNKNOWN and it is not granted. Stored granted, normally denied and
                // forever-denied permissions are never prompted from here; only
                // tryResetDeniedPermissionState can bring a normally denied one back to unknown.
                if (PlayerPrefs.getIntForKey(mRequestPermissions.get(i), AppConstant.PERMISSION_UNKNOWN) == AppConstant.PERMISSION_UNKNOWN
                    && mActivity.checkSelfPermission(mRequestPermissions.get(i)) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionDismissList.add(mRequestPermissions.get(i));
                }
            }

            // If at least one permission is pending, the whole mRequestPermissions list is passed
            // to the system. For example, with [READ_PHONE_STATE, CAMERA], CAMERA stored as 2 and
            // READ_PHONE_STATE unknown and ungranted, both names are requested.
            if (mPermissionDismissList.size() > 0) {
                String[] permissions = new String[mRequestPermissions.size()];
                mRequestPermissions.toArray(permissions);
                mActivity.requestPermissions(permissions, PERMISSION_REQUEST_CODE);
            } else {
                onRequestPermissionSucc();
            }
        } else {
            onRequestPermissionSucc();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch(requestCode) {
            case PERMISSION_REQUEST_CODE: {
                 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                     boolean isGrantAllOk = true;
                     // An empty grantResults array, as when the request is interrupted, leaves
                     // isGrantAllOk true, so the flow reports success.
                     for (int i = 0; i < grantResults.length; i++) {
                         switch (grantResults[i]) {
                             case PackageManager.PERMISSION_GRANTED:
                                 PlayerPrefs.setIntForKey(permissions[i], AppConstant.PERMISSION_GRANTED);
                                 break;
                             case PackageManager.PERMISSION_DENIED:
                                 isGrantAllOk = false;
                                 // After a denial, the rationale flag is true when the system may
                                 // still prompt again. False is taken to mean "don't ask again",
                                 // which is stored as PERMISSION_FOREVER_DENIED.
                                 boolean isShouldShowRequestPermissionRationale = mActivity.shouldShowRequestPermissionRationale(permissions[i]);
                                 PlayerPrefs.setIntForKey(permissions[i], isShouldShowRequestPermissionRationale ? AppConstant.PERMISSION_NORMAL_DENIED : AppConstant.PERMISSION_FOREVER_DENIED);
                                 break;
                         }
                     }

                     if (!isGrantAllOk) {
                         // The guide dialog appears on any denial, and the failure hook runs at
                         // once without waiting for the user's choice.
                         showPermissionGuideDialog();
                         onRequestPermissionFail();
                     } else {
                         onRequestPermissionSucc();
                     }
                 } else {
                     onRequestPermissionSucc();
                 }
            }
            break;
        }
    }

    /**
     * The positive button opens the app's system settings page. The negative button only dismisses
     * the dialog.
     */
    protected void showPermissionGuideDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(mActivity)
                .setMessage("为获得最佳的游戏体验,请前往:设置->应用管理->权限管理，开启所需权限的使用许可")
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToAppSetting();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();
        alertDialog.show();
    }

    protected void goToAppSetting() {
        // The settings page opened is the host package's page, not necessarily this process's
        // package.
        Uri packageURI = Uri.parse("package:" + AppUtil.getHostPackageName());
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        startActivity(intent);
    }

    /**
     * Success and failure both end in onRequestPermissionFinished. Subclasses override one of them
     * to tell the two apart.
     */
    protected void onRequestPermissionSucc() {
        onRequestPermissionFinished();
    }

    protected void onRequestPermissionFail() {
        onRequestPermissionFinished();
    }

    protected void onRequestPermissionFinished() {
        Log.i("cxx", "onRequestPermissionFinished");

        // The return value is discarded here.
        DeviceUtil.getIMEI();

        if (AppConstant.USE_BUGLY) {
            // Bugly is not initialized here
        }

    }

    /**
     * Splits the string on ';' into a key-to-value table through ParseParamString, and returns
     * null for null input or a null parse.
     */
    private static Hashtable<String, String> parsePayParam(String payParam)
    {
        if(payParam==null)
            return null;

        Hashtable<String, String> params = ParseParamString.parse(payParam, ";");
        if (null==params)
            return null;

        return params;
    }

    /**
     * Parsing happens on the calling thread. The captured values are final so the UI-thread
     * runnable can use them.
     */
    public static void pluginPay(String strParams) {
        final String NAME_HTML_STR 	         = "htmlStr";
        final String NAME_PAYTYPE 	         = "paytype";

        final String EXT_KEY_PACKAGE_NAME    = "PluginPackageName";		//插件包名
        final String EXT_KEY_PLUGIN_ACTIVITY = "PluginActivity";		//插件入口类名
        final String EXT_KEY_FROM_ACT        = "fromActivity";		    //来源类（宿主）名

        final String EXT_KEY_PLUGIN_VER      = "pluginVersion";

        Log.i("cxx", "sdkpay strParams="+strParams);

        final String htmlStr;
        final String paytype;
        final String PluginPackageName;		//插件包名
        final String PluginActivity;		//插件入口类名
        final String fromActivity;		    //来源类（宿主）名

        String pluginVersion;

        Hashtable<String, String> ext = parsePayParam(strParams);	 //扩展参数
        htmlStr         = ext.get(NAME_HTML_STR);
        paytype         = ext.get(NAME_PAYTYPE);
        PluginPackageName = ext.get(EXT_KEY_PACKAGE_NAME);
        PluginActivity    = ext.get(EXT_KEY_PLUGIN_ACTIVITY);
        fromActivity      = ext.get(EXT_KEY_FROM_ACT);

        // pluginVersion is read here but is not passed on.
        pluginVersion     = ext.get(EXT_KEY_PLUGIN_VER);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toJumpPluginAppDoPay(paytype, htmlStr, PluginPackageName, PluginActivity, fromActivity);
            }
        });
    }

    /**
     * Only paytype "wx" does anything. It builds a JSON launch payload with the key spelled
     * "lauchEvent" as shown and starts PluginActivity in PluginPackageName with it. Any other
     * paytype returns silently.
     */
    private static void toJumpPluginAppDoPay(String paytype, String htmlStr, String PluginPackageName, String PluginActivity, String fromActivity) {
        if(paytype.equals("wx")) {
            Log.d("cxx", "sdkPay1111");
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("lauchEvent", "QMFWXPay");   ///事件
                jsonObject.put("params", htmlStr);
                jsonObject.put("fromPackageName", AppUtil.getNameOfPackage());
                jsonObject.put("fromActivityName", fromActivity);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.i("cxx", "toJumpP===="+jsonObject.toString());
            AppUtil.startExternalActivity(PluginPackageName,PluginActivity,jsonObject.toString());
        }
    }

    public static void NativeExit() {
        Log.i("cxx", "NativeExit");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                exitGameProcess(mActivity);
            }
        });
    }

    /**
     * Process ids are collected before the activity finishes. Each process whose name equals the
     * package name exactly is then killed, which excludes processes with a ":suffix" name, and
     * System.exit follows. Any exception is swallowed.
     */
    public static void exitGameProcess(Context context) {
        try {
            List<Integer> exitPid = getGameProcessId(context);

            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }

            for (int pid : exitPid) {
                if (pid != 0) {
                    Process.killProcess(pid);
                }
            }

            System.exit(0);
        } catch (Exception e)
        {

        }
    }

    /**
     * Returns an empty list when the activity manager reports no running processes.
     */
    private static List<Integer> getGameProcessId(Context context) {
        List<Integer> result = new ArrayList<>();
        Iterator<ActivityManager.RunningAppProcessInfo> it = getRunningAppProcessInfos(context);
        if (it != null) {
            String packageName = context.getPackageName();
            while (it.hasNext()) {
                ActivityManager.RunningAppProcessInfo appProcess = it.next();
                if (appProcess.processName.equals(packageName)) {
                    result.add(appProcess.pid);
                }
            }
        }
        return result;
    }

    /**
     * Returns null instead of an empty iterator when the list is null or empty, which is why the
     * caller checks for null.
     */
    private static Iterator<ActivityManager.RunningAppProcessInfo> getRunningAppProcessInfos(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses != null && !appProcesses.isEmpty()) {
            return appProcesses.iterator();
        }
        return null;
    }

    /**
     * Returns "succ" or "fail" as a string to the script caller. A failure covers any exception,
     * such as no app being able to open the link.
     */
    public static String openH5PayUrlIntent(String paylink){
        Log.i("cxx", "openH5PayUrlIntent");
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(paylink));
            mActivity.startActivity(intent);
            return "succ";
        } catch (Exception e) {
            Log.i("cxx", "openH5PayUrlIntent  fail");
            return "fail";
        }
    }

    public static void openPayUrlByWebview(String url) {
        Log.i("cxx", "openPayUrlByWebview");
        // The null check is repeated inside the runnable, because removeNativeWebview may clear
        // the field before the posted task runs.
        if (unityWebView != null) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
                public void run() {
                     if (unityWebView != null) unityWebView.loadWebViewUrl(url);
                }
            });
        }
    }

    /**
     * The id is forwarded to LuaFunction.call, which ignores ids of zero or less, so messages are
     * dropped until a positive id is set.
     */
    public static void setWebviewCallback(int id) {
        mWebViewCallback = id;
    }

    public static void onWebviewCallback(String message) {
        LuaFunction.call(mWebViewCallback, message);
    }

    /**
     * Does nothing until onCreate has set unityPlayer. The view is created only once, so later
     * calls with other sizes do not resize it.
     */
    public static void initNativeWebview(final int width, final int height) {
        Log.i("cxx", "initNativeWebview w= " + width + "  h=" + height);
        if (unityPlayer != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (unityWebView == null) {
                        unityWebView = new UnityWebView(mActivity);
                        unityPlayer.addView(unityWebView, width, height);
                    }
                }
            });
        }
    }

    /**
     * Clearing the field lets a later initNativeWebview create a fresh view.
     */
    public static void removeNativeWebview() {
        if (unityPlayer != null && unityWebView != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    unityPlayer.removeView(unityWebView);
                    unityWebView = null;
                }
            });
        }
    }
}
