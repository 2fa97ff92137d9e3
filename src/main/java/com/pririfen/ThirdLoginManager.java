/*
 * Bridges Google Sign-In to Lua scripts through static state that every caller shares. The
 * constructor stores the activity and builds the sign-in client, and the static login and logout
 * methods then use that client, so the constructor must run first. A login starts the sign-in
 * activity. The completed task goes to handleGoogleSignInResult, which sets the logged-in flag and
 * sends a semicolon-separated result string to the registered login callback id. Sign-out reports
 * its outcome to a separate logout callback id.
 */
package com.pririfen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.pririfen.base.LuaFunction;

public class ThirdLoginManager {
    private static final String TAG = "pririfen_buyu";
    public static Context mContext;
    public static Activity mActivity;

    /**
     * Both callback ids stay -1 until the setters run. LuaFunction.call ignores ids of zero or
     * less, so any results produced before registration are dropped.
     */
    private static int mThirdLoginCallback = -1;
    private static int mThirdLogoutCallback = -1;
    /**
     * Set only by a successful sign-in result and cleared only by a successful sign-out;
     * hasSdkLogin reads it.
     */
    private static boolean isSdkLogined = false;

    private static Handler mSdkHandler;

    // Google

    private static String ClientId = "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com";
    private static GoogleSignInClient mGoogleSignInClient;


    /**
     * The context must be an Activity, because the cast fails otherwise. The sign-in client is
     * created here, so no static login or logout call may come before this constructor.
     */
    public ThirdLoginManager(Context context) {
        mActivity = (Activity) context;

        initGoogleLogin();
    }

    /**
     * loginType is compared with equals, so it must not be null. Any value other than "Google" is
     * only logged and produces no callback.
     */
    public static void thirdsdkLogin(String loginType) {
        if (loginType.equals("Google")) {
            GoogleLogin();
        } else {
            Log.d(TAG, "don't support login type!");
        }
    }

    /**
     * The ID token request makes account.getIdToken return a token for ClientId when sign-in
     * succeeds.
     */
    public void initGoogleLogin() {
        //默认登录时请求用户的email address, 和基础的profile信息(email除外)
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .requestIdToken(ClientId)
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(mActivity, gso);
    }

    public static void GoogleLogin() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The outcome arrives in the activity's onActivityResult under the request code
        // GameActivity.SIGN_IN_GOOGLE, not in this method.
        mActivity.startActivityForResult(signInIntent, GameActivity.SIGN_IN_GOOGLE);
    }

    public void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult rethrows a failed sign-in as ApiException, so success and failure each
            // report through the same callback id.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            String email = account.getEmail();
            String openuid = account.getId();
            String token = account.getIdToken();
            isSdkLogined = true;
            String callbackstr = "event=succ" +";" + "loginType=Google" + ";" +"openuid="+ openuid + ";" + "token=" + token + ";" +  "email=" + email;
            LuaFunction.call(mThirdLoginCallback, callbackstr);
        } catch (ApiException e) {
            //登录失败
            Log.e("TAG", "signInResult:failed code=" + e.getStatusCode());
            Log.e("TAG", "signInResult:failed msg="+ e.getStatusMessage());
            // A failure carries only the event and loginType keys, so the Lua side has to check
            // event before it reads openuid or token.
            String callbackstr = "event=fail" + ";" + "loginType=Google";
            LuaFunction.call(mThirdLoginCallback, callbackstr);
        }
    }

    public static void setThirdLoginCallback(int id) {
        mThirdLoginCallback = id;
    }

    public static void setThirdLogoutCallBack(int id) {
        mThirdLogoutCallback = id;
    }

    public static boolean hasSdkLogin() {
        return isSdkLogined;
    }

    /**
     * The flag is cleared only when sign-out succeeds. The logout callback receives "event=succ"
     * or "event=fail" either way.
     */
    public static void sdkExit() {
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            isSdkLogined = false;
                        }
                        LuaFunction.call(mThirdLogoutCallback, task.isSuccessful() ? "event=succ" : "event=fail");
                    }
                });
    }

    private static void showLog(String text) {
        Log.i("cxx", text);
    }
}
