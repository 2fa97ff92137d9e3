/*
 * Serves as the main game activity: onCreate builds the Facebook, other-provider login and web-pay
 * helpers, and static entry points let the game call into them with semicolon-separated key=value
 * strings. Those entry points go through the static fb_manager, login_manager and MyCardPay
 * fields, so they need onCreate to have run first. onActivityResult routes results by request
 * code, sending Google sign-in results to login_manager and any code other than RC_REQUEST or the
 * Google code to fb_manager as well. initSDK parses its parameters once and passes the Facebook
 * fan-page URLs to fb_manager.
 */
package com.pririfen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.pririfen.base.util.ParseParamString;

import java.util.Hashtable;

import org.json.JSONException;

public class GameActivity extends PayActivity {

    private static final String TAG = "pririfen_buyu";

    /**
     * Assigned in onCreate and static so the static entry points can reach it; it is null until
     * the first onCreate.
     */
    public static FbManager fb_manager; // Facebook 相关功能


    // 第三方服务平台登录
    public static ThirdLoginManager login_manager;

    /**
     * Parsed once by initSDK; once non-null, the fan URLs have already been handed to fb_manager.
     */
    private static Hashtable<String, String> sdk_init_params = null;

    public static MyCardPayManager MyCardPay;


    /**
     * Results carrying this request code go only to the superclass and never reach fb_manager.
     */
    static final int RC_REQUEST = 10001;

    // SDK初始化状态
    private static boolean is_initializing_sdk = false;
    private static boolean is_init_sdk_succ = false;

    /**
     * Request code for Google sign-in results, which onActivityResult turns into a GoogleSignIn
     * task.
     */
    static final int SIGN_IN_GOOGLE = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPermission(2000L);
        tryResetDeniedPermissionState();

        // Passing this activity as both arguments satisfies FbManager's cast of its context to an
        // Activity.
        login_manager = new ThirdLoginManager(this);
        // Facebook 登录、分享等操作
        fb_manager = new FbManager(this,this);

        MyCardPay = new MyCardPayManager(this);
    }

    // SDK登陆
    public static void sdkLogin() {
        fb_manager.fb_login();
    }

    // SDK登陆
    public static void sdkLogin(String params) {

        // params must hold a type key, since its value is compared with equals: "type=Facebook"
        // starts Facebook login and "type=Google" starts Google login, the match is
        // case-sensitive, and any other value does nothing.
        Hashtable<String, String> parameters = ParseParamString.parse(params,
                ";");

        // Facebook
        if (parameters.get("type").equals("Facebook")) {
            fb_manager.fb_login();
        }
        // Google
        else if (parameters.get("type").equals("Google")){
            ThirdLoginManager.thirdsdkLogin("Google");
        }
    }

    // 分享到FB
    public static void share_to_facebook(String params) {
        fb_manager.share_to_facebook(params);
    }

    // 跳转到FB应用
    public static void jump_fb_app(String params) {
        fb_manager.facebook_jump();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // SDK Activity返回
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // For example, code 1000 goes to the Google handler, 10001 goes only to super, and any
        // other code, such as one the Facebook SDK uses, also reaches fb_manager.
        if (requestCode == GameActivity.RC_REQUEST)
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
        else if (requestCode == SIGN_IN_GOOGLE){
            super.onActivityResult(requestCode, resultCode, data);
            Task<GoogleSignInAccount> task = GoogleSignIn
                    .getSignedInAccountFromIntent(data);
            login_manager.handleGoogleSignInResult(task);
        }
        else
        {
                super.onActivityResult(requestCode, resultCode, data);
                fb_manager.onActivityResult(requestCode, resultCode,
                        data);
        }
    }

    /**
     *  设置登录回调函数
     */
    public static void setThirdLoginCallback(int callback) {
        // One id is registered with both providers, so either provider's login reports to the same
        // Lua function.
        fb_manager.setThirdLoginCallback(callback);
        ThirdLoginManager.setThirdLoginCallback(callback);
    }

    /**
     *  设置登出回调函数
     */
    public static void setThirdLogoutCallBack(int callback) {
        fb_manager.setThirdLogoutCallBack(callback);
        ThirdLoginManager.setThirdLogoutCallBack(callback);
    }

    /**
     *  设置分享回调函数
     */
    public static void setFbShareCallBack(int callBack) {
        fb_manager.setFbShareCallBack(callBack);
    }
    

    /**
     *  my card 网页充值。
     */
    public static void h5Pay(String params) {
        // The whole params string is used as the URL that MyCardPayManager's WebView loads.
        MyCardPayManager.webPay(params);
    }

    /**
     *  FB事件日志上报。
     */
    public static void FBReportEvent(String params) throws JSONException {
        fb_manager.FBLogEvent(params);
    }

    /**
     * 解析参数
     *
     * @param params
     *            参数字符串对像
     * @return 返回参数
     */
    private static Hashtable<String, String> parsePayParam(String params) {

        // Returns null for null input or a failed parse, and the parsed table otherwise.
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

    /********************** SDK 游戏接口逻辑 ****************************************/
    // sdk初始化
    public static void initSDK(String params) {
        Log.d(TAG, "initSDK start!"+is_init_sdk_succ+is_initializing_sdk);
        // is_initializing_sdk is set before the argument checks and not cleared, so only the
        // first call does any work. This holds even if that call returned early on null, empty or
        // unparsable input.
        if (is_init_sdk_succ || is_initializing_sdk){
            return;
        }
        is_initializing_sdk = true;
        // 参数为空时
        if (params == null) {
            Log.d(TAG, "Init SDK Params is null!");
            return;
        }

        // 类内的初始化数据为空时。
        if (sdk_init_params == null) {
            // 初始化参数为空字符串
            if (params.isEmpty()) {
                Log.d(TAG, "Init SDK Params Can not be empty string!");
                return;
            }

            // For example, "FbAppFanUrl=a;FbHttpFanUrl=b" stores a and b as the fan URLs; a
            // missing key passes null to set_fb_urls.
            sdk_init_params = ParseParamString.parse(params, ";");

            if (sdk_init_params == null) {
                Log.d(TAG, "Parse Init SDK Params Failed!");
                return;
            }

            // 记录 Facebook fan 页面URL;
            String FbAppFanUrl = sdk_init_params.get("FbAppFanUrl");
            String FbHttpFanUrl = sdk_init_params.get("FbHttpFanUrl");
            fb_manager.set_fb_urls(FbAppFanUrl,FbHttpFanUrl);
        }

    }

    public static void ContactWithEmail(String params){
        Hashtable<String, String> parameters = parsePayParam(params);
        // "mailAdress=x" opens a mail-app chooser for mailto:x; a null or unparsable params makes
        // parsePayParam return null, and this get then throws.
        String mailAdress = parameters.get("mailAdress");

        Uri uri = Uri.parse("mailto:"+mailAdress);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        mContext.startActivity(Intent.createChooser(intent, "请选择邮件类应用"));
    }

    public static void launchAppDetail(String packageName) {
    }

    public static void sdkLogout() {
    }

    public static void sdkPay(String params) throws JSONException {
    }

    private static void uploadPayInfo(String refno, String amount, String payCurrencyCode, String productNo){
    }

    public static void FirebaseLogEvent(String params) throws JSONException {
    }

    public static void AFTrackEvent(String params) throws JSONException {
    }

    public static void uploadUserData(String params){

    }


    /**
     * Logs out of Facebook, then the other provider. The Facebook side always reports event=succ
     * to the logout callback.
     */
    public static void sdkExit (){
        FbManager.sdkExit();
        ThirdLoginManager.sdkExit();
    }


    public static void setCheckPriceCallBack(int callBack) {

    }

    public static void check_goods_price(String params)  {

    }

    // 判断用户是否已经登陆
    public static boolean hasLogin(){
        // True when either the Facebook flag or the other provider's flag reports a login.
        return FbManager.hasSdkLogin()||ThirdLoginManager.hasSdkLogin();
    }

    private static void handleError(String errorMsg, int errorCode) {

    }


    public void onSDKInitialized(int status) {

    }

    // 退出应用
    public void onSDKFinish() {
        Log.d(TAG, "用户成功退出应用");
        mActivity.finish();
    }

    // 开机广告弹窗已关闭
    public void onLoginAdDialogClosed(){
        Log.d(TAG, "开机广告弹窗已关闭");
    }

    // 退出SDK界面
    public void onAcitvityFinish(boolean finished) {
        Log.d(TAG, "退出SDK界面");
    }

    public void onChargeStart(int status, String commodityName, String orderNo) {

    }

    public void onChargeFinish(int status, String commodityName, String orderNo) {

    }

    public void onLogout(){

    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");

    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause()");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop()");
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy()");
        super.onDestroy();
    }

}
