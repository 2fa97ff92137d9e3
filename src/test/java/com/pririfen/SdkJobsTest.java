/*
 * Drives the game's SDK entry points on GameActivity as the scripts call them, then checks what
 * reaches the scripts through Game.lastLuaArgs, Game.sent or started intents. Each login test
 * registers a callback id, starts a provider screen, feeds Robolectric a crafted result for that
 * started intent and reads back the "event=..." string. The logout tests share logOutOfBoth, whose
 * outcome turns on whether the Google sign-out shadow is active. The login flags are static and
 * reset before each test. initSDK honours only its first call, so tests that need its parameters
 * clear its guard fields first.
 */
package com.pririfen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.internal.NativeProtocol;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/** Login, logout, share, fan page, events and mail, called as the game's scripts call them. */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {
    private GameActivity activity;
    private ShadowActivity shadow;

    @Before
    public void start() {
        // The login flags are static and can outlive a test, so each test starts with both marked
        // logged out, which the assertFalse on hasLogin relies on.
        ReflectionHelpers.setStaticField(FbManager.class, "isSdkLogined", false);
        ReflectionHelpers.setStaticField(ThirdLoginManager.class, "isSdkLogined", false);
        activity = Game.start().get();
        shadow = shadowOf(activity);
    }

    /**
     * Builds a Facebook token for the current app id, granting only public_profile and expiring
     * one hour ahead (3,600,000 ms), so the SDK treats a cached one as still valid.
     */
    private static AccessToken token(String token, String userId) {
        return new AccessToken(token, FacebookSdk.getApplicationId(), userId,
                Arrays.asList("public_profile"), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                new Date(System.currentTimeMillis() + 3_600_000), null, null);
    }

    @Test
    public void facebookLoginReportsTheScreensAnswer() {
        GameActivity.setThirdLoginCallback(7);
        assertFalse(GameActivity.hasLogin());

        // The type parameter picks the provider; Facebook opens FacebookActivity for a result with
        // request code 64206, which the next lines expect.
        GameActivity.sdkLogin("type=Facebook");
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(64206, started.requestCode);
        assertEquals("com.facebook.FacebookActivity", started.intent.getComponent().getClassName());
        // The reply must carry the same LoginClient.Request the SDK packed into the started
        // intent, so it is read back from there and wrapped with a token result.
        LoginClient.Request request = started.intent.getBundleExtra(LoginFragment.REQUEST_KEY)
                .getParcelable(LoginFragment.EXTRA_REQUEST);
        Intent answer = new Intent().putExtra(LoginFragment.RESULT_KEY,
                LoginClient.Result.createTokenResult(request, token("tok-1", "uid-1")));
        shadow.receiveResult(started.intent, Activity.RESULT_OK, answer);

        // A Facebook success reports the token's user id as openuid and its string as token, with
        // an empty nick here.
        assertEquals("event=succ;loginType=facebook;openuid=uid-1;token=tok-1;nick=", Game.lastLuaArgs());
        assertTrue(GameActivity.hasLogin());

        // cancel
        AccessToken.setCurrentAccessToken(null);
        // Called with no parameter, sdkLogin still takes Facebook, as the loginType in the failure
        // below shows; the token is cleared first so that the cached-token path does not answer.
        GameActivity.sdkLogin();
        started = shadow.getNextStartedActivityForResult();
        // A canceled result with no data is reported as a bare failure, with no uid or token.
        shadow.receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals("event=fail;loginType=facebook", Game.lastLuaArgs());
    }

    @Test
    public void facebookLoginWithACachedTokenAnswersAtOnce() {
        GameActivity.setThirdLoginCallback(7);
        AccessToken.setCurrentAccessToken(token("tok-2", "uid-2"));

        // With an unexpired token already current, the login answers synchronously from it and
        // starts no activity.
        GameActivity.sdkLogin();

        assertNull(shadow.getNextStartedActivity());
        assertEquals("event=succ;loginType=facebook;openuid=uid-2;token=tok-2;nick=", Game.lastLuaArgs());
        assertTrue(GameActivity.hasLogin());
    }

    @Test
    public void googleLoginReportsTheSignInScreensAnswer() {
        GameActivity.setThirdLoginCallback(8);

        // Google sign-in opens Play services' SignInHubActivity with request code 1000.
        GameActivity.sdkLogin("type=Google");
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(1000, started.requestCode);
        assertTrue(started.intent.getComponent().getClassName().endsWith("SignInHubActivity"));
        // Game.googleSignInResult builds the reply intent from an account (id, id token, email)
        // and a status code, here 0 with an account.
        shadow.receiveResult(started.intent, Activity.RESULT_OK,
                Game.googleSignInResult(Game.googleAccount("g-1", "id-token-1", "a@b.example"), 0));

        // Google reports the id token as token and adds email where Facebook has nick; the
        // loginType text keeps each provider's own casing.
        assertEquals("event=succ;loginType=Google;openuid=g-1;token=id-token-1;email=a@b.example",
                Game.lastLuaArgs());
        assertTrue(GameActivity.hasLogin());

        GameActivity.sdkLogin("type=Google");
        started = shadow.getNextStartedActivityForResult();
        // A canceled result with no account and status 12501 is reported as a failure.
        shadow.receiveResult(started.intent, Activity.RESULT_CANCELED, Game.googleSignInResult(null, 12501));
        assertEquals("event=fail;loginType=Google", Game.lastLuaArgs());
    }

    /** Play services answering a sign-out; Robolectric's Android has none. */
    @Implements(value = GoogleSignInClient.class, isInAndroidSdk = false)
    public static class SignOutAnswered {
        /**
         * Replaces GoogleSignInClient.signOut with an already-completed successful task, so the
         * sign-out listener can fire; isInAndroidSdk=false because the class is not part of the
         * Android framework.
         */
        @Implementation
        protected Task<Void> signOut() {
            return Tasks.forResult(null);
        }
    }

    /** Logged in with Google and Facebook's token, then logged out; answers hasLogin. */
    private boolean logOutOfBoth() throws InterruptedException {
        // Sets up both logins: a current Facebook token, and the third-party manager's static flag
        // in place of a real Google sign-in.
        AccessToken.setCurrentAccessToken(token("tok-3", "uid-3"));
        ReflectionHelpers.setStaticField(ThirdLoginManager.class, "isSdkLogined", true);
        GameActivity.setThirdLogoutCallBack(5);

        // sdkExit clears the Facebook token at once and sends one answer synchronously; the Google
        // answer arrives later from its sign-out task.
        GameActivity.sdkExit();

        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals(1, Game.sent().size());
        assertEquals("event=succ", Game.lastLuaArgs());
        // Polls for the second message, for up to 250 rounds of a 20 ms real sleep plus 20 ms of
        // looper idling, so the task's completion can post back to the main thread.
        for (int i = 0; i < 250 && Game.sent().size() < 2; i++) {
            Thread.sleep(20);
            Game.idle(20);
        }
        assertEquals(2, Game.sent().size());
        // Returns whether any login remains, which depends on whether the Google sign-out
        // succeeded.
        return GameActivity.hasLogin();
    }

    /**
     * The shadow only applies when the Play services sign-in package is instrumented, so both
     * settings are needed together.
     */
    @Test
    @Config(shadows = SignOutAnswered.class, instrumentedPackages = "com.google.android.gms.auth.api.signin")
    public void logoutReportsBothProviders() throws InterruptedException {
        // With sign-out answered, the second message is also a success and no login remains.
        assertFalse(logOutOfBoth());
        assertEquals("event=succ", Game.lastLuaArgs());
    }

    @Test
    public void aFailedGoogleSignOutKeepsItsLogin() throws InterruptedException {
        // Without the shadow the Google sign-out fails, so the last message is a failure and
        // hasLogin stays true.
        assertTrue(logOutOfBoth());
        assertEquals("event=fail", Game.lastLuaArgs());
    }

    @Test
    public void fanPageOpensTheUrlForTheInstalledFacebookApp() {
        // initSDK acts only on its first call, guarded by these statics, so they are cleared to
        // let this call's fan URLs be parsed.
        ReflectionHelpers.setStaticField(GameActivity.class, "is_initializing_sdk", false);
        ReflectionHelpers.setStaticField(GameActivity.class, "sdk_init_params", null);
        GameActivity.initSDK("FbAppFanUrl=fb://page/42;FbHttpFanUrl=https://www.facebook.com/fans");

        // No Facebook app is installed yet, so the HTTP fan URL opens.
        GameActivity.jump_fb_app("");
        assertEquals("https://www.facebook.com/fans", shadow.getNextStartedActivity().getDataString());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.versionCode = 3002850;
        // With the Facebook app at version 3002850, the HTTP URL is wrapped in the app's
        // facewebmodal link.
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        GameActivity.jump_fb_app("");
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/fans",
                shadow.getNextStartedActivity().getDataString());

        // One version lower, at 3002849, FbAppFanUrl is opened as given, so the switch lies
        // between these two codes.
        facebook.versionCode = 3002849;
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        GameActivity.jump_fb_app("");
        assertEquals("fb://page/42", shadow.getNextStartedActivity().getDataString());
    }

    @Test
    public void shareOpensTheDialogAndReportsItsOutcome() {
        // INTERNET is granted first so the Facebook share dialog can open under Robolectric.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        GameActivity.setFbShareCallBack(9);

        GameActivity.share_to_facebook("");
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        // The share dialog starts for a result with request code 64207, and its answers go to
        // callback 9 as JSON.
        assertEquals(64207, started.requestCode);
        // A protocol result with an empty bundle and no error counts as a completed share.
        shadow.receiveResult(started.intent, Activity.RESULT_OK,
                NativeProtocol.createProtocolResultIntent(started.intent, new Bundle(), null));
        assertEquals("{\"func_id\":9,\"args\":\"event=succ\"}", lastJson());

        GameActivity.share_to_facebook("");
        started = shadow.getNextStartedActivityForResult();
        // A result carrying FacebookOperationCanceledException is reported as event=fail.
        shadow.receiveResult(started.intent, Activity.RESULT_CANCELED, NativeProtocol
                .createProtocolResultIntent(started.intent, null, new FacebookOperationCanceledException()));
        assertEquals("{\"func_id\":9,\"args\":\"event=fail\"}", lastJson());
    }

    private static String lastJson() {
        // Takes the last message sent to the scripts and drops its "object.method: " prefix by
        // cutting at the first brace; with nothing sent, get(-1) throws.
        String last = Game.sent().get(Game.sent().size() - 1);
        return last.substring(last.indexOf('{'));
    }

    @Test
    public void eventsReachTheFacebookLogger() throws Exception {
        // Debug mode plus the APP_EVENTS behavior makes the SDK log each event it creates, which
        // ShadowLog captures for the loop below.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);

        // A game_recharge with an amount is logged as fb_mobile_purchase, with the amount becoming
        // _valueToSum 4.99 beside fb_currency.
        GameActivity.FBReportEvent("eventName=game_recharge;amount=4.99;currency=USD");
        // The initiated-checkout event gains fb_content_type product, and orderid o-17 becomes
        // fb_content_id.
        GameActivity.FBReportEvent("eventName=fb_mobile_initiated_checkout;currency=TWD;orderid=o-17");
        // An unmapped name passes through with every parameter as a string, eventName included.
        GameActivity.FBReportEvent("eventName=level_up;level=12");

        ArrayList<String> created = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith("Created app event")) created.add(item.msg);
        }
        // There are exactly three created events in call order, so the indexes below match the
        // three calls.
        assertEquals(3, created.size());
        assertTrue(created.get(0), created.get(0).contains("\"_eventName\":\"fb_mobile_purchase\""));
        assertTrue(created.get(0), created.get(0).contains("\"fb_currency\":\"USD\",\"_valueToSum\":4.99}"));
        assertTrue(created.get(1), created.get(1).contains("\"fb_content_type\":\"product\",\"fb_currency\":\"TWD\",\"fb_content_id\":\"o-17\""));
        assertTrue(created.get(2), created.get(2).contains("\"_eventName\":\"level_up\""));
        assertTrue(created.get(2), created.get(2).contains("\"level\":\"12\",\"eventName\":\"level_up\""));
    }

    @Test
    public void contactWithEmailOffersMailApps() {
        GameActivity.ContactWithEmail("mailAdress=help@game.example");

        Intent chooser = shadow.getNextStartedActivity();
        // A chooser wraps a SENDTO intent whose data is the mailto URI, so only apps that handle
        // mail are offered.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@game.example", mail.getDataString());
    }

    @Test
    public void onlyKnownLoginTypesAndTheFirstInitSdkAct() {
        // An unknown provider type starts no screen.
        GameActivity.sdkLogin("type=Twitter");
        assertNull(shadow.getNextStartedActivity());

        ReflectionHelpers.setStaticField(GameActivity.class, "is_initializing_sdk", false);
        ReflectionHelpers.setStaticField(GameActivity.class, "sdk_init_params", null);
        GameActivity.initSDK("FbAppFanUrl=fb://page/1;FbHttpFanUrl=https://first.example");
        // The second initSDK is ignored while the first is recorded, so the first HTTP URL opens.
        GameActivity.initSDK("FbAppFanUrl=fb://page/2;FbHttpFanUrl=https://second.example");
        GameActivity.jump_fb_app("");
        assertEquals("https://first.example", shadow.getNextStartedActivity().getDataString());
    }
}
