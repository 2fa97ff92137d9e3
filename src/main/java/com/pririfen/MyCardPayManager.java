package com.pririfen;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class MyCardPayManager {

    public static Activity mActivity;
    private static WebView webView;
    public MyCardPayManager(Context context){
        mActivity = (Activity) context;
        // The WebView is static, so each construction replaces the view that webPay loads into.
        webView = new WebView(context);
        initSdkHandler();

    }

    public static void initSdkHandler(){
        // 设置webview
        webView.getSettings().setAllowFileAccess(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                Log.e(mActivity.getPackageName(), "" + url);
                // Returning false lets the WebView load http and https pages itself, and returning
                // true means the URL was handled here.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }
                handleIntent(url);
                return true;
            }

            private String packageName;

            private void handleIntent(String url) {
                // Reset for each URL so that a package from an earlier intent is not reused by
                // handleCatch.
                packageName = null;
                try {
                    Intent intent;
                    if ( url.startsWith("intent://") ) {
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Clearing the component and selector leaves the intent to resolve by its
                        // action, data and categories alone.
                        intent.setComponent(null);
                        intent.setSelector(null);
                        packageName = intent.getPackage();
                    } else {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    }
                    mActivity.startActivity(intent);
                } catch (Exception e) {
                    handleCatch(e);
                }
            }

            private void handleCatch(Exception e) {
                if ( packageName != null ) {
                    toGooglePlay(packageName);
                } else {
                    Toast.makeText(mActivity, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            private void toGooglePlay(String packageName) {
                try {
                    // The market URI is tried first; if no app handles it,
                    // ActivityNotFoundException falls back to the web store page.
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException e) {
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        });
    }

    public static void webPay(final String url){
        // run() is called directly, so the page loads on the thread that called webPay and no new
        // thread is started.
        new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        }.run();
    }

    private static void showLog(String desc) {
        Log.i("cxx", desc);
    }
}
