/*
 * Exercises PluginProxy, which forwards share and pay requests as Bundles to a separate plugin
 * app's bound service. When that app is missing or too old, PluginProxy offers an install prompt
 * instead. installPlugin registers the package at a version and answers the bind intent with a
 * real PluginService, whose received requests appear in the log tagged CxxPlugin. Setup clears
 * PluginProxy's static connection so that each test binds anew.
 */
package com.pririfen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.albelio.aidl.PluginInterface;
import com.pririfen.base.plugin.PluginProxy;

import cxx.com.yybrnn.PluginService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Share and pay through the plugin app's service, and its install prompt. */
@RunWith(RobolectricTestRunner.class)
public class PluginTest {
    private GameActivity activity;

    @Before
    public void start() {
        ReflectionHelpers.setStaticField(PluginProxy.class, "connection", null);
        activity = Game.start().get();
    }

    /** Android: the plugin package at a version, and its service answering the bind. */
    private void installPlugin(int versionCode) {
        PackageInfo plugin = new PackageInfo();
        plugin.packageName = "cxx.com.yybrnn";
        // Compared with the version 5 passed to init: 5 connects, and 4 brings the update prompt.
        plugin.versionCode = versionCode;
        shadowOf(activity.getPackageManager()).installPackage(plugin);
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.albelio.plugin.service").setPackage("cxx.com.yybrnn"),
                new ComponentName("cxx.com.yybrnn", PluginService.class.getName()),
                Robolectric.setupService(PluginService.class).onBind(null));
    }

    private void init() {
        // The arguments give the required plugin version 5, the wx and qq app ids, the merchant id
        // and api key, and the share link, title, description and host package that the requests
        // carry.
        PluginProxy.init(activity, 5, "wx-app", "mch-1", "api-key", "qq-app", "https://fish.example/share",
                "Fish", "Come fish", "com.fishingparty.android.gf");
    }

    /** What the plugin received, waiting up to some seconds for the count. */
    private static List<String> received(int count) throws InterruptedException {
        List<String> got = new ArrayList<>();
        // Up to 250 rounds of 20 ms looper time plus a 20 ms sleep. Each round rereads the whole
        // log, so the list is always the full history, and the loop stops once count entries are
        // there.
        for (int i = 0; i < 250 && got.size() < count; i++) {
            Game.idle(20);
            Thread.sleep(20);
            got.clear();
            ShadowLog.getLogsForTag("CxxPlugin").forEach(l -> got.add(l.msg));
        }
        return got;
    }

    @Test
    public void sharesAndPayReachTheInstalledPlugin() throws Exception {
        installPlugin(5);
        init();
        // asked before the service has connected: sent once it connects
        PluginProxy.shareWebPageToWX("/img/a.png", "false");
        // The held request arrives as the first entry. Each entry lists the request Bundle's keys
        // in alphabetical order; request 2 is the wx web page share.
        assertEquals("{app_id=wx-app, description=Come fish, host=com.fishingparty.android.gf, img_path=/img/a.png, "
                + "isTimeline=false, request=2, title=Fish, webpageUrl=https://fish.example/share}", received(1).get(0));

        PluginProxy.shareWebPageToWX("/img/a.png", "true");
        PluginProxy.shareImgToWX("/img/b.png", "true");
        PluginProxy.shareWebPageToQQ("https://fish.example/q.png", "false");
        PluginProxy.shareImgToQQ("/img/c.png", "true");
        PluginProxy.shareImgToQQ("/img/d.png", "false");
        PluginProxy.on_click_wx("item", "6", "trade-9", "att", "Gems", "https://fish.example/notify");
        List<String> got = received(7);
        // With isTimeline true, the title and description come swapped compared with the first
        // share.
        assertEquals("{app_id=wx-app, description=Fish, host=com.fishingparty.android.gf, img_path=/img/a.png, "
                + "isTimeline=true, request=2, title=Come fish, webpageUrl=https://fish.example/share}", got.get(1));
        assertEquals("{app_id=wx-app, host=com.fishingparty.android.gf, img_path=/img/b.png, isTimeline=true, "
                + "request=1}", got.get(2));
        // shareWebPageToQQ sends its argument as imageUrl, with request 4.
        assertEquals("{app_id=qq-app, host=com.fishingparty.android.gf, imageUrl=https://fish.example/q.png, "
                + "isQzone=false, request=4, summary=Come fish, targetUrl=https://fish.example/share, title=Fish}",
                got.get(3));
        // shareImgToQQ with "true" is sent as a request 4 page share with the share link; with
        // "false" it is sent as request 3 with the image alone.
        assertEquals("{app_id=qq-app, host=com.fishingparty.android.gf, imageUrl=/img/c.png, isQzone=true, "
                + "request=4, summary=Come fish, targetUrl=https://fish.example/share, title=Fish}", got.get(4));
        assertEquals("{app_id=qq-app, host=com.fishingparty.android.gf, imageUrl=/img/d.png, isQzone=false, "
                + "request=3}", got.get(5));
        // total_fee is the amount times 100, so "6" becomes 600; the first argument, item, is not
        // sent.
        assertEquals("{api_key=api-key, app_id=wx-app, attach=att, body=Gems, mch_id=mch-1, "
                + "notify_url=https://fish.example/notify, out_trade_no=trade-9, request=5, total_fee=600}", got.get(6));
    }

    @Test
    public void aMissingPluginIsOfferedForInstallThenUsed() throws Exception {
        init();
        PluginProxy.shareImgToWX("/img/b.png", "false");
        // No plugin is installed, so the share brings up an install prompt instead of sending.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("为了更好地游戏体验，请安装游戏功能插件", shadowOf(prompt).getMessage().toString());
        // Accepting copies the bundled CxxPlugin.apk asset into the files directory and starts an
        // install intent for the copy.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Game.idle(1);

        File copied = new File(activity.getFilesDir(), "CxxPlugin.apk");
        assertEquals(new String(activity.getAssets().open("CxxPlugin.apk").readAllBytes()),
                new String(Files.readAllBytes(copied.toPath())));
        Intent installer = shadowOf(activity).getNextStartedActivity();
        // The copy is handed over as a FileProvider content URI under the files path, with read
        // permission granted and the APK MIME type.
        assertEquals("content://com.fishingparty.android.gf.fileprovider/files/CxxPlugin.apk", installer.getDataString());
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue(received(0).isEmpty());

        installPlugin(5);
        // A PACKAGE_ADDED broadcast for the plugin's package lets the next share bind to it and
        // reach it.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:cxx.com.yybrnn")));
        Game.idle(1);
        PluginProxy.shareImgToWX("/img/b.png", "false");
        assertEquals(1, received(1).size());
    }

    @Test
    public void anOlderPluginIsOfferedForUpdate() {
        installPlugin(4);
        init();
        PluginProxy.shareImgToQQ("/img/d.png", "false");
        // Version 4 is below the required 5, so the prompt shows the update text, which differs
        // from the install prompt.
        assertEquals("为了更好地游戏体验，请更新游戏功能插件",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void shareResultsGoToTheScripts() {
        installPlugin(5);
        init();
        PluginProxy.setShareResultCallback(21);
        // The type extra of a share result broadcast goes unchanged to the scripts as the Lua
        // args.
        activity.sendBroadcast(new Intent("com.albelio.share").putExtra("type", "wx_timeline_ok"));
        Game.idle(1);
        assertEquals("wx_timeline_ok", Game.lastLuaArgs());
    }

    @Test
    public void requestsCrossANonLocalBinder() throws RemoteException {
        List<Bundle> got = new ArrayList<>();
        PluginInterface.Stub plugin = new PluginInterface.Stub() {
            @Override
            public void sendRequest(Bundle input) {
                got.add(input);
            }
        };
        IBinder remote = new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Passes the parcel to the stub, which reads the Bundle back out and calls
                // sendRequest.
                return plugin.transact(code, data, reply, flags);
            }
        };
        PluginInterface proxy = PluginInterface.Stub.asInterface(remote);
        assertNotSame(plugin, proxy);
        Bundle request = new Bundle();
        request.putInt("request", 5);
        request.putString("total_fee", "600");
        proxy.sendRequest(request);
        // A null Bundle crosses as null.
        proxy.sendRequest(null);
        assertEquals(2, got.size());
        assertEquals(5, got.get(0).getInt("request"));
        assertEquals("600", got.get(0).getString("total_fee"));
        assertNull(got.get(1));

        // a remote that handles nothing: the default implementation gets the request
        PluginInterface.Stub.setDefaultImpl(plugin);
        // This binder's default onTransact handles no request code, so the proxy's transact
        // returns false and the call goes straight to the default implementation.
        PluginInterface.Stub.asInterface(new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }
        }).sendRequest(request);
        assertEquals(3, got.size());
        // Equal only because the default implementation received the very same Bundle object,
        // since nothing was parcelled.
        assertEquals(request, got.get(2));
    }
}
