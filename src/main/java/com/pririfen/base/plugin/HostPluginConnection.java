/*
 * Connects the host Activity to a separately installed plugin app that runs share and pay requests
 * over an AIDL binder. The constructor reads the installed plugin's version. If the plugin is
 * current, the service is bound at once; otherwise a package receiver waits for the plugin to be
 * installed or replaced, and then binds. Each share or pay method packs its arguments into a
 * Bundle tagged with a Request code and passes it to sendRequestToPlugin. That method prompts to
 * install the bundled APK when the plugin is not current, sends at once when bound, or binds and
 * delays the send until onServiceConnected. Share results come back as a broadcast that is
 * forwarded to a Lua callback id.
 */
package com.pririfen.base.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.albelio.aidl.PluginInterface;
import com.pririfen.base.LuaFunction;
import com.pririfen.base.util.AppUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HostPluginConnection {
    private static final String TAG = "HostPluginConnection";
    //插件service相关常量
    private static final String PLUGIN_PACKAGE_NAME = "cxx.com.yybrnn";
    private static final String SERVICE_FILTER = "com.albelio.plugin.service";
    private static final int PLUGIN_SERVICE_STATE_UNAVAILABLE = 0;
    private static final int PLUGIN_SERVICE_STATE_OLD = 1;
    private static final int PLUGIN_SERVICE_STATE_LATEST = 2;
    private final static String PLUGIN_FILE_NAME = "CxxPlugin.apk";
    //插件分享结果相关常量
    private static final String SHARE_ACTION = "com.albelio.share";
    //插件service状态
    private int pluginServiceState = PLUGIN_SERVICE_STATE_UNAVAILABLE;
    //插件service版本
    private int pluginServiceVersion;
    //插件service代理
    private PluginInterface mService;
    //插件service连接
    private PluginServiceConnection connection = new PluginServiceConnection();
    //宿主activity
    private Activity context;
    private Timer timer = new Timer();
    /**
     * Holds at most one delayed send between a bind and onServiceConnected; a second unbound
     * request before the connection replaces it, so only the last one is sent.
     */
    private TimerTask timerTask;
    //分享结果回调
    private static int shareResultCallBackId = -1;
    /**
     * Created once, so repeated registerShareResultReceiver calls never register a second
     * receiver.
     */
    private ShareResultReceiver shareResultReceiver;

    public HostPluginConnection(Activity context, int pluginServiceVersion) {
        this.pluginServiceVersion = pluginServiceVersion;
        this.context = context;
        // Connection starts inside the constructor, so the Activity must be usable for package
        // queries and binding when the object is built.
        connectToPlugin();
    }

    /**
     * 检查connection状态或者提示安装插件
     */
    private void connectToPlugin() {
        //检查插件状态
        pluginServiceState = readPluginServiceState();
        // UNAVAILABLE and OLD are handled alike here: no prompt is shown yet, and the install
        // dialog appears only when a request is first sent.
        switch (pluginServiceState) {
            //注册插件apk安装的广播
            case PLUGIN_SERVICE_STATE_UNAVAILABLE:
            case PLUGIN_SERVICE_STATE_OLD:
                registerPluginInstallReceiver();
                break;
            //直接启动service
            case PLUGIN_SERVICE_STATE_LATEST:
                startPluginService();
                break;
        }
    }

    /**
     * 提示更新或安装插件
     */
    private void alertToInstallPlugin(final int state) {
        // The dialog is built on the UI thread because sendRequestToPlugin can be reached from a
        // non-UI thread, such as the Timer thread.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String message = null;
                // The state only picks the wording: UNAVAILABLE asks for an install and OLD asks
                // for an update. Confirm copies and installs the same bundled APK in both cases.
                if (state == PLUGIN_SERVICE_STATE_UNAVAILABLE)
                    message = "为了更好地游戏体验，请安装游戏功能插件";
                else
                    message = "为了更好地游戏体验，请更新游戏功能插件";

                new AlertDialog.Builder(context).setTitle("提示")
                        .setMessage(message)
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                installPluginApk();
                            }
                        })
                        .setNegativeButton("取消", null).create().show();
            }
        });
    }

    /**
     * 启动插件service
     */
    private void startPluginService() {
        Intent intent = new Intent(SERVICE_FILTER);
        // setPackage restricts the action-based intent to the plugin package; BIND_AUTO_CREATE
        // starts the service if needed, and the binder arrives later in PluginServiceConnection.
        intent.setPackage(PLUGIN_PACKAGE_NAME);
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public void shareWebPageToWX(String app_id, String img_path, String webpageUrl,
                                 String title, String description, boolean isTimeline,
                                 String host) {
        Bundle request = new Bundle();
        request.putInt("request", Request.REQUEST_WX_WEBPAGE_SHARE);
        request.putString("app_id", app_id);
        request.putBoolean("isTimeline", isTimeline);
        request.putString("img_path", img_path);
        request.putString("webpageUrl", webpageUrl);
        //Host包名
        request.putString("host", host);
        // For timeline shares, title and description are swapped: title "A" and description "B"
        // with isTimeline true send title "B" and description "A".
        if (!isTimeline) {
            request.putString("title", title);
            request.putString("description", description);
        } else {
            request.putString("title", description);
            request.putString("description", title);
        }
        sendRequestToPlugin(request);
    }

    public void shareImgToWX(String app_id, String img_path, boolean isTimeline, String host) {
        Bundle request = new Bundle();
        request.putInt("request", Request.REQUEST_WX_IMG_SHARE);
        request.putString("app_id", app_id);
        request.putBoolean("isTimeline", isTimeline);
        request.putString("img_path", img_path);
        request.putString("host", host);
        sendRequestToPlugin(request);
    }

    public void shareWebPageToQQ(String app_id, String title, String targetUrl,
                                 String summary, String imageUrl, boolean isQzone, String host) {
        Bundle request = new Bundle();
        request.putString("app_id", app_id);
        request.putString("title", title);
        request.putString("targetUrl", targetUrl);
        request.putString("summary", summary);
        request.putString("imageUrl", imageUrl);
        request.putInt("request", Request.REQUEST_QQ_WEBPAGE_SHARE);
        request.putBoolean("isQzone", isQzone);
        request.putString("host", host);
        sendRequestToPlugin(request);
    }

    public void shareImgToQQ(String app_id, String imageUrl, boolean isQzone, String host) {
        Bundle request = new Bundle();
        request.putString("app_id", app_id);
        request.putString("imageUrl", imageUrl);
        request.putInt("request", Request.REQUEST_QQ_IMG_SHARE);
        request.putBoolean("isQzone", isQzone);
        request.putString("host", host);
        sendRequestToPlugin(request);
    }

    public void payByWX(String app_id, String mch_id, String api_key, String notify_url,
                        String body, String attach, String out_trade_no, String total_fee) {
        Bundle request = new Bundle();
        request.putString("app_id", app_id);
        request.putString("mch_id", mch_id);
        request.putString("api_key", api_key);
        request.putString("notify_url", notify_url);
        request.putString("body", body);
        request.putString("attach", attach);
        request.putString("out_trade_no", out_trade_no);
        request.putString("total_fee", total_fee);
        request.putInt("request", Request.REQUEST_WX_PAY);
        sendRequestToPlugin(request);
    }

    /**
     * 发送请求到插件
     *
     * @param request Bundle中需要包含一项"request"-int表明是哪种请求
     */
    public void sendRequestToPlugin(final Bundle request) {
        // This check comes first, so while the plugin is missing or old a request is never queued:
        // the user sees the prompt and the request is dropped.
        if (pluginServiceState != PLUGIN_SERVICE_STATE_LATEST) {
            alertToInstallPlugin(pluginServiceState);
            return;
        }

        if (mService != null) {
            try {
                mService.sendRequest(request);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            // Binding is asynchronous, so the request is wrapped in a task that onServiceConnected
            // schedules. The task calls this method again, and by then mService is set.
            startPluginService();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    sendRequestToPlugin(request);
                }
            };
        }
    }

    /**
     * 检查插件是否存在
     */
    private int readPluginServiceState() {
        // Scans all installed packages for a case-insensitive name match. The first match compares
        // versionCode with pluginServiceVersion: with version 4 required, an installed 3 gives OLD
        // and 4 or 5 gives LATEST. No match, or any exception, gives UNAVAILABLE.
        try {
            PackageManager pm = context.getPackageManager();
            List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
            for (int i = 0; i < packageInfos.size(); i++) {
                PackageInfo info = packageInfos.get(i);
                if (info.packageName.equalsIgnoreCase(PLUGIN_PACKAGE_NAME)) {
                    if (info.versionCode < pluginServiceVersion) {
                        return PLUGIN_SERVICE_STATE_OLD;
                    } else {
                        return PLUGIN_SERVICE_STATE_LATEST;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return PLUGIN_SERVICE_STATE_UNAVAILABLE;
    }

    /**
     * 安装插件
     */
    private boolean installPluginApk() {
        try {
            // Copies the bundled asset into the app's private files directory in 1024-byte chunks,
            // then passes that path to AppUtil.installApk.
            InputStream inputStream = context.getAssets().open(PLUGIN_FILE_NAME);
            // 获取到安装文件
            File file = new File(context.getFilesDir(), PLUGIN_FILE_NAME);
            // openFileOutput writes into getFilesDir under the same name, so it fills the same
            // path that file points to.
            FileOutputStream fos = context.openFileOutput(PLUGIN_FILE_NAME, Context.MODE_PRIVATE);
            byte[] buffer = new byte[1024];
            int byteCount = 0;
            while ((byteCount = inputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, byteCount);
            }
            fos.flush();
            fos.close();
            inputStream.close();
            //修改apk权限，跳转到新版本安装页面
            AppUtil.installApk(file.getAbsolutePath());
            // true means only that the copy finished and installApk returned; PluginStateReceiver
            // reports the actual install later.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 监听插件apk安装的广播
     */
    private void registerPluginInstallReceiver() {
        IntentFilter filter = new IntentFilter();
        // PACKAGE_ADDED and PACKAGE_REPLACED broadcasts match only a filter that also declares the
        // package data scheme.
        filter.addAction("android.intent.action.PACKAGE_ADDED");
        filter.addAction("android.intent.action.PACKAGE_REPLACED");
        filter.addDataScheme("package");
        PluginStateReceiver receiver = new PluginStateReceiver();
        context.registerReceiver(receiver, filter);
    }

    /**
     * 监听插件APK安装或替换
     */
    private class PluginStateReceiver extends BroadcastReceiver {
        // "package:"的长度
        private static final int PACKAGE_NAME_START_INDEX = 8;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts to any package being added or replaced, then narrows to the plugin by name.
            if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED") ||
                    intent.getAction().equals("android.intent.action.PACKAGE_REPLACED")) {
                String packageName = intent.getDataString();
                // The data string has the form "package:<name>", so dropping the first 8
                // characters leaves the package name.
                packageName = packageName.substring(PACKAGE_NAME_START_INDEX);
                if (packageName.equals(PLUGIN_PACKAGE_NAME)) {
                    // The state is set to LATEST without reading the version again, and the
                    // service is bound right away.
                    pluginServiceState = PLUGIN_SERVICE_STATE_LATEST;
                    startPluginService();
                }
            }
        }
    }

    private class PluginServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the binder in the AIDL interface, so later sendRequest calls go to the plugin
            // service.
            mService = PluginInterface.Stub.asInterface(service);
            Log.w(TAG, "onServiceConnected");
            if (timerTask != null) {
                // The waiting request runs 18 ms later on the Timer's background thread; clearing
                // the field makes sure it runs only once.
                timer.schedule(timerTask, 18);
                timerTask = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With mService null again, the next request binds again before it is sent.
            mService = null;
            Log.w(TAG, "onServiceDisconnected");
        }
    }

    /**
     * 注册一个lua的callback，用于获取插件分享的结果
     *
     * @param shareResultCallBackId lua的callback
     */
    public void registerShareResultReceiver(int shareResultCallBackId) {
        // The id is replaced on every call while the receiver is registered only once, so later
        // calls only change which Lua function gets results.
        HostPluginConnection.shareResultCallBackId = shareResultCallBackId;
        IntentFilter filter = new IntentFilter();
        filter.addAction(SHARE_ACTION);
        if (shareResultReceiver == null) {
            shareResultReceiver = new ShareResultReceiver();
            context.registerReceiver(shareResultReceiver, filter);
        }
    }

    /**
     * 分享结果的广播接收器
     */
    private class ShareResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(SHARE_ACTION)) {
                // The "type" extra goes to Lua unchanged and is null if the broadcast lacks it.
                String shareType = intent.getStringExtra("type");
                LuaFunction.call(shareResultCallBackId, shareType);
            }
        }
    }
}
