/*
 * Calls the static entry points the scripts use for payment and the in-game web view, then
 * inspects what Robolectric saw: loaded URLs, started intents, toasts and messages sent to Lua.
 * Setup clears BaseActivity.unityWebView before starting, because that static view would otherwise
 * carry over from an earlier test. With checkActivities(true), starting an intent that nothing
 * resolves throws, as on a device, and resolvable registers a handler for one URL. Tests switch
 * these to choose which branch the URL rules take.
 */
package com.pririfen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pririfen.base.BaseActivity;
import com.pririfen.base.util.UnityWebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Web pay, pay links, plugin pay and the native web view, called as the scripts call them. */
@RunWith(RobolectricTestRunner.class)
public class PayAndWebViewTest {
    private GameActivity activity;
    private ShadowActivity shadow;

    @Before
    public void start() {
        BaseActivity.unityWebView = null;
        activity = Game.start().get();
        shadow = shadowOf(activity);
    }

    /** Android answers only intents that some activity resolves, as on a device. */
    private void resolvable(String url) {
        // A bare ResolveInfo for a VIEW intent on exactly this URL; every other URL stays
        // unresolved.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "some.app";
        info.activityInfo.name = "some.app.Main";
        shadowOf(activity.getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), info);
    }

    @Test
    public void myCardPayLoadsInItsWebViewAndFollowsItsUrlRules() {
        // MyCardPayManager keeps its web view in a static field, which the test reads once the
        // game has started.
        WebView webView = ReflectionHelpers.getStaticField(MyCardPayManager.class, "webView");
        GameActivity.h5Pay("https://pay.mycard.example/order?id=1");
        assertEquals("https://pay.mycard.example/order?id=1", shadowOf(webView).getLastLoadedUrl());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // another scheme that nothing opens, with no package named: a toast tells the error
        assertTrue(client.shouldOverrideUrlLoading(webView, "mycardwallet://pay"));
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivity());

        // An http URL is left to the web view itself, so the client returns false and starts no
        // intent.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://pay.mycard.example/next"));
        assertNull(shadow.getNextStartedActivity());

        resolvable("mycardwallet://pay");
        // Once a viewer resolves, the same URL is consumed and started as ACTION_VIEW with the URL
        // as its data.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mycardwallet://pay"));
        Intent view = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("mycardwallet://pay", view.getDataString());

        // an intent:// URL whose app is missing: its store page, market:// else https
        String intentUrl = "intent://pay#Intent;scheme=mycard;package=tw.mycard.wallet;"
                + "component=tw.mycard.wallet/.PayActivity;end";
        resolvable("https://play.google.com/store/apps/details?id=tw.mycard.wallet");
        assertTrue(client.shouldOverrideUrlLoading(webView, intentUrl));
        assertEquals("https://play.google.com/store/apps/details?id=tw.mycard.wallet",
                shadow.getNextStartedActivity().getDataString());
        resolvable("market://details?id=tw.mycard.wallet");
        assertTrue(client.shouldOverrideUrlLoading(webView, intentUrl));
        assertEquals("market://details?id=tw.mycard.wallet", shadow.getNextStartedActivity().getDataString());

        // an intent:// URL is started browsable, with no component or selector
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        assertTrue(client.shouldOverrideUrlLoading(webView, intentUrl));
        Intent started = shadow.getNextStartedActivity();
        assertEquals("mycard://pay", started.getDataString());
        assertEquals("tw.mycard.wallet", started.getPackage());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertNull(started.getComponent());
        assertNull(started.getSelector());

        // a later link that names no package shows a toast, not the last package's store page
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Counted beforehand, because the latest toast text could still be the one from the first
        // unresolved scheme.
        int toasts = ShadowToast.shownToastCount();
        assertTrue(client.shouldOverrideUrlLoading(webView, "linepay://checkout?tx=55"));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void payLinkOpensInAViewerOrFails() {
        // Any start succeeds while activity checks are off, so this returns "succ" and the VIEW
        // intent carries the link.
        assertEquals("succ", BaseActivity.openH5PayUrlIntent("https://pay.example/h5?o=2"));
        Intent view = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://pay.example/h5?o=2", view.getDataString());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals("fail", BaseActivity.openH5PayUrlIntent("nopay://h5"));
    }

    @Test
    public void pluginPayStartsThePluginWithTheWeChatPayJson() throws Exception {
        // Pairs are split on ";" and then on the first "=" only, so htmlStr keeps its inner "=" as
        // <form id=1/>.
        BaseActivity.pluginPay("paytype=wx;htmlStr=<form id=1/>;PluginPackageName=cxx.com.yybrnn;"
                + "PluginActivity=cxx.com.yybrnn.PayActivity;fromActivity=com.pririfen.GameActivity");

        Intent started = shadow.getNextStartedActivity();
        assertEquals("cxx.com.yybrnn", started.getComponent().getPackageName());
        assertEquals("cxx.com.yybrnn.PayActivity", started.getComponent().getClassName());
        // launchParam carries the request as JSON: the event name, htmlStr as params, and the app
        // package and fromActivity as the caller.
        JSONObject launch = new JSONObject(started.getStringExtra("launchParam"));
        assertEquals("QMFWXPay", launch.getString("lauchEvent"));
        assertEquals("<form id=1/>", launch.getString("params"));
        assertEquals("com.fishingparty.android.gf", launch.getString("fromPackageName"));
        assertEquals("com.pririfen.GameActivity", launch.getString("fromActivityName"));

        // Only paytype wx starts the plugin; an ali request starts nothing.
        BaseActivity.pluginPay("paytype=ali;htmlStr=x;PluginPackageName=cxx.com.yybrnn;PluginActivity=A");
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void nativeWebViewLoadsReportsAndGoesAway() throws Exception {
        BaseActivity.setWebviewCallback(11);
        // The Unity player is the first child of the content view, and the web view is added to
        // it.
        android.view.ViewGroup player = (android.view.ViewGroup)
                ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        int children = player.getChildCount();
        BaseActivity.initNativeWebview(800, 600);
        // A second call while a view exists adds nothing and keeps the first size, giving one new
        // child 800 wide.
        BaseActivity.initNativeWebview(400, 300);
        assertEquals(children + 1, player.getChildCount());
        UnityWebView webView = BaseActivity.unityWebView;
        assertSame(webView, player.getChildAt(children));
        assertEquals(800, webView.getLayoutParams().width);
        // a file:// page reads no other file or origin
        assertFalse(webView.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());

        // The JSON gives the page to load and the schemes that the client passes to Lua instead of
        // loading.
        BaseActivity.openPayUrlByWebview("{\"url\":\"https://pay.example/w\",\"SchemeList\":[\"yjpay\"]}");
        assertEquals("https://pay.example/w", shadowOf(webView).getLastLoadedUrl());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, "yjpay://result?code=0"));
        assertEquals("yjpay://result?code=0", Game.lastLuaArgs());
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://pay.example/next"));
        assertEquals("yjpay://result?code=0", Game.lastLuaArgs());
        client.onPageFinished(webView, "https://pay.example/next");
        assertEquals("lua://onPageFinished", Game.lastLuaArgs());
        client.onReceivedError(webView, -2, "host lookup", "https://pay.example/next");
        assertEquals("lua://onReceivedError", Game.lastLuaArgs());

        // The page's JavaScript reaches the game through the interface named yjby; its methods are
        // called here by reflection, as a page script would call them.
        Object yjby = shadowOf(webView).getJavascriptInterface("yjby");
        ReflectionHelpers.callInstanceMethod(yjby, "closeWindow");
        assertEquals("lua://web_game_exit", Game.lastLuaArgs());
        ReflectionHelpers.callInstanceMethod(yjby, "openBrowser",
                ReflectionHelpers.ClassParameter.from(String.class, "https://news.example"));
        assertEquals("lua://openBrowser?url=https://news.example", Game.lastLuaArgs());

        // Removal must also clear the static reference: the init after it creates a new view,
        // whereas the second init before it did not.
        BaseActivity.removeNativeWebview();
        assertEquals(children, player.getChildCount());
        BaseActivity.initNativeWebview(800, 600);
        assertNotSame(webView, BaseActivity.unityWebView);
        assertEquals(children + 1, player.getChildCount());
    }

    @Test
    public void webViewJsonNeedsAUrlAndNoSchemeList() {
        BaseActivity.initNativeWebview(800, 600);
        // Without url nothing loads. Without SchemeList the url still loads, so the list is
        // optional.
        BaseActivity.openPayUrlByWebview("{\"SchemeList\":[\"yjpay\"]}");
        assertNull(shadowOf(BaseActivity.unityWebView).getLastLoadedUrl());
        BaseActivity.openPayUrlByWebview("{\"url\":\"https://pay.example/plain\"}");
        assertEquals("https://pay.example/plain", shadowOf(BaseActivity.unityWebView).getLastLoadedUrl());
    }
}
