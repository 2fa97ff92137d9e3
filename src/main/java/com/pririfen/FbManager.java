/*
 * Connects the game's Lua side to Facebook login, link sharing, fan-page navigation and event
 * logging, and reports each outcome as a semicolon-separated key=value string through
 * LuaFunction.call with a callback id the game registers. The constructor creates one
 * CallbackManager and registers both the login and the share callbacks on it, so the host activity
 * must forward its activity results to onActivityResult for either to fire. Callback ids, fan
 * URLs, the share dialog, the logger and the login flag are static, so every instance shares them
 * and the last constructed instance's dialog and logger are the ones used.
 */
package com.pririfen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.pririfen.base.LuaFunction;
import com.pririfen.base.util.ParseParamString;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;
import java.util.Hashtable;

public class FbManager {
    /**
     * The single CallbackManager that both the login and the share registrations use;
     * onActivityResult feeds it.
     */
    private CallbackManager callbackManager;
    public static Context mContext;
    public static Activity mActivity;
    static final int RC_REQUEST = 10001;

    /**
     * Each callback id starts at -1 and is passed to LuaFunction.call unchanged until its setter
     * runs.
     */
    private static int thirdLoginCallback = -1; // 登录后的回调
    private static int fbShareCallback = -1; // 分享后的回调
    private static int mThirdLogoutCallback = -1; // 登出后的回调
  private static String fb_app_fan_url = ""; // Facebook粉丝页面的URL App
    private static String fb_http_fan_url = ""; // Facebook粉丝页面的URL Http
    private static ShareDialog shareDialog;
    /**
     * Set on either successful login path and cleared by sdkExit; it tracks only Facebook.
     */
    private static boolean isSdkLogined = false; // 是否在sdk中登陆成功

    private static AppEventsLogger fb_logger; // FB事件Logger

    public FbManager(Context context, Activity activity){
        mContext = context;
        // The context itself is cast here, so it must be an Activity or the cast throws
        // ClassCastException.
        mActivity = (Activity) mContext;
        init_fb();
    }

    /**
     * The CallbackManager must exist before both registrations, and the ShareDialog must be built
     * before regist_share_callback, which registers on it.
     */
    public void init_fb() {
        callbackManager = CallbackManager.Factory.create();
        regist_login_manager_callback();
        fb_logger = AppEventsLogger.newLogger(mActivity);
        shareDialog = new ShareDialog(mActivity);
        regist_share_callback();
    }

    /**
     * Share results come back through the same CallbackManager as login results, in the login
     * callback's words.
     */
    public void regist_share_callback() {
        // Success maps to event=succ, while cancel and error both map to event=fail, so Lua cannot
        // tell those two apart.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                LuaFunction.call(fbShareCallback, "event=succ");
            }

            @Override
            public void onCancel() {
                LuaFunction.call(fbShareCallback, "event=fail");
            }

            @Override
            public void onError(FacebookException exception) {
                LuaFunction.call(fbShareCallback, "event=fail");
            }
        });
    }

    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Hands every result to the SDK's CallbackManager, which dispatches it to whichever login
        // or share callback was registered on it.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public  void regist_login_manager_callback(){
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The token is read back from the SDK's current token rather than from
                        // loginResult.
                        AccessToken accessToken = AccessToken.getCurrentAccessToken();

                        isSdkLogined = true;
                        // For example, user id 42 and token abc give
                        // "event=succ;loginType=facebook;openuid=42;token=abc", which getLoginInfo
                        // then extends.
                        String loginParams = "event=succ" + ";loginType="
                                + "facebook" + ";openuid="
                                + accessToken.getUserId() + ";token="
                                + accessToken.getToken();

                        getLoginInfo(accessToken, loginParams);
                    }

                    @Override
                    public void onCancel() {
                        // Cancel and error send the same event=fail string, with no openuid or
                        // token.
                        String loginParams = "event=fail"
                                + ";loginType=" + "facebook";
                        LuaFunction.call(thirdLoginCallback, loginParams);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        String loginParams = "event=fail"
                                + ";loginType=" + "facebook";
                        LuaFunction.call(thirdLoginCallback, loginParams);
                    }
                }
        );
    }

    public void fb_login(){

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A cached, unexpired token skips the login UI and reports success at once; otherwise a
        // login asking for public_profile starts, and its result arrives through
        // regist_login_manager_callback once onActivityResult forwards it.
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        if (isLoggedIn) {
            isSdkLogined = true;
                String loginParams = "event=succ" + ";loginType="
                        + "facebook" + ";openuid="
                        + accessToken.getUserId() + ";token="
                        + accessToken.getToken();
            getLoginInfo(accessToken,loginParams);
        }else{
            LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile"));
        }
    }
    /**
     *  获得登录信息
     */
    public void getLoginInfo(AccessToken accessToken,String loginParams){

        // Both login success paths end here, so Lua always gets a nick field, for example
        // "...;token=abc;nick=".
        loginParams += ";nick=";

        // 调回游戏
        LuaFunction.call(thirdLoginCallback, loginParams);
    }

    /**
     * 分享连接到FB
     */
    public void share_to_facebook(String params){

        // When the dialog cannot show link content, nothing is shown and no share callback fires.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.golden.fishing.android.avidly"))
                    .build();
            shareDialog.show(content);

        }
    }

    /**
     *  跳转到FB粉丝页面
     */
    public void facebook_jump(){

        try {
            // getPackageInfo throws NameNotFoundException when the Facebook app is not installed,
            // which sends the user to fb_http_fan_url in a browser through the catch.
            int versionCode = mContext.getPackageManager().
                    getPackageInfo("com.facebook.katana", 0).versionCode;
            // Version codes at or above 3002850 open the web fan URL inside the app through a
            // facewebmodal URI, and lower ones open fb_app_fan_url directly; both URLs stay empty
            // until set_fb_urls runs, which initSDK does.
            if (versionCode >= 3002850) { //newer versions of fb app
                Uri uri = Uri.parse("fb://facewebmodal/f?href=" + fb_http_fan_url);
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } else { //older versions of fb app
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fb_app_fan_url)));
            }
        } catch (PackageManager.NameNotFoundException e) {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fb_http_fan_url)));
        }
    }
    /**
     *  设置fb粉丝页面的连接
     */
    public void set_fb_urls(final String fb_app_fan_url, final String fb_http_fan_url){
        FbManager.fb_app_fan_url = fb_app_fan_url;
        FbManager.fb_http_fan_url = fb_http_fan_url;
    }

    /**
     *  设置登录回调函数
     */
    public void setThirdLoginCallback(int callback) {
        thirdLoginCallback = callback;
    }

    /**
     *  设置登出回调函数
     */
    public void setThirdLogoutCallBack(int callback) {
        mThirdLogoutCallback = callback;
    }

    public void setFbShareCallBack(int callBack) {
        fbShareCallback = callBack;
    }

    /**
     *  FB事件日志上报。
     */
    public void FBLogEvent(String params) {

        // params is semicolon-separated key=value pairs, and its eventName value picks one of
        // three branches.
        Hashtable<String, String> parameters = parsePayParam(params);
        Bundle bundle = new Bundle();
        String eventName = parameters.get("eventName");


        // game_recharge logs a purchase: an amount of "4.99" becomes Float 4.99 and then
        // BigDecimal 4.99 through its string form, and currency must be an ISO 4217 code such as
        // USD, or Currency.getInstance throws IllegalArgumentException.
        if (eventName.equals("game_recharge")) {
            // FB充值
            Float amount = Float.parseFloat(parameters
                    .get("amount"));
            String currency = parameters.get("currency");
            BigDecimal bigDecimalvar = new BigDecimal(amount.toString());
            Currency myCurrency = Currency.getInstance(currency);
            fb_logger.logPurchase(bigDecimalvar, myCurrency);

        } else if (eventName.equals("fb_mobile_initiated_checkout")){
            // The checkout event carries the currency, a fixed content type of product and the
            // orderid as content id, with a value of 0.0.
            String currency = parameters.get("currency");
            String orderId = parameters.get("orderid");
            bundle.putString("fb_currency", currency);
            bundle.putString("fb_content_type", "product");
            bundle.putString("fb_content_id",orderId);
            fb_logger.logEvent("fb_mobile_initiated_checkout", 0.0, bundle);
        }
        // 自定义事件
        else {
            // Every parsed pair, eventName included, is copied into the custom event's bundle.
            for (String key : parameters.keySet()) {
                bundle.putString(key, parameters.get(key));
            }
            fb_logger.logEvent(eventName, 0.0, bundle);
        }
    }

    // 得到SDK登陆是否成功
    public static boolean hasSdkLogin() {
        return isSdkLogined;
    }

    public static void sdkExit (){
        // Logs out of Facebook, which cannot fail, and reports event=succ to the logout callback.
        LoginManager.getInstance().logOut();
        isSdkLogined = false;
        LuaFunction.call(mThirdLogoutCallback, "event=succ");
    }

    /**
     * 解析参数
     *
     * @param params
     *            参数字符串对像
     * @return 返回参数
     */
    private Hashtable<String, String> parsePayParam(String params) {

        // Returns null when params is null or when ParseParamString.parse returns null; otherwise
        // it returns the parsed table as is.
        Hashtable<String, String> parameters = null;

        // 参数为空时
        if (params == null) {
            return null;
        }

        parameters = ParseParamString.parse(params, ";");

        // 解析参数
        if (parameters == null) {
            return null;
        }

        return parameters;
    }
}
