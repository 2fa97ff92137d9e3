/*
 * Drives the Google sign-in auth provider under Robolectric, doing by hand what the AGConnect
 * runtime would do. Setup builds the provider from its registrar's first component and starts
 * login with a listener that records each outcome as a string. The tests then hand activity
 * results straight to the component's lifecycle. Play services is absent here, so the silent
 * sign-in fails and the provider starts its own sign-in screen; signInScreen waits for that screen
 * before any result is delivered.
 */
package com.huawei.agconnect.auth.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.api.component.ActivityLifecycle;
import com.huawei.agconnect.api.component.Component;
import com.huawei.agconnect.auth.AGConnectAuthCredential;
import com.huawei.agconnect.auth.api.AuthApi;
import com.huawei.agconnect.auth.api.AuthLoginListener;
import com.pririfen.Game;
import com.pririfen.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** The README's example: AGConnect's part, done by hand, around the Google sign-in provider. */
@RunWith(RobolectricTestRunner.class)
public class GoogleAuthTest {
    /**
     * Each listener call appends one entry, "success " plus the token or "failure " plus the
     * message, so tests can check both content and count.
     */
    private final List<String> results = new ArrayList<>();
    private GameActivity activity;
    private AuthApi auth;
    private ActivityLifecycle lifecycle;

    @Before
    public void login() throws InterruptedException {
        activity = Game.start().get();
        Component<?> google = new GoogleAuthRegistrar().getComponents().get(0);
        auth = (AuthApi) google.getCreator().create();
        // Tests deliver results to this lifecycle, not to the activity.
        lifecycle = google.getActivityLifecycle();
        auth.login(activity, AGConnectInstance.getInstance(), new AuthLoginListener() {
            @Override
            public void loginSuccess(AGConnectAuthCredential credential) {
                results.add("success " + credential.getToken());
            }

            @Override
            public void loginFailure(Exception e) {
                results.add("failure " + e.getMessage());
            }
        });
    }

    /** The sign-in screen, started once the silent sign-in has failed (no Play services here). */
    private ShadowActivity.IntentForResult signInScreen() throws InterruptedException {
        ShadowActivity.IntentForResult started = null;
        // Up to 250 rounds of a 20 ms sleep plus 20 ms of main-looper time, about five seconds of
        // each. The sleep lets the background sign-in attempt finish, and the idle runs what it
        // posted to the main thread. Returns null if nothing started in that time.
        for (int i = 0; i < 250 && started == null; i++) {
            Thread.sleep(20);
            Game.idle(20);
            started = shadowOf(activity).getNextStartedActivityForResult();
        }
        return started;
    }

    @Test
    public void theSignInScreensAccountGivesACredential() throws InterruptedException {
        ShadowActivity.IntentForResult started = signInScreen();
        assertEquals(9908, started.requestCode);
        assertTrue(started.intent.getComponent().getClassName().endsWith("SignInHubActivity"));
        assertTrue(results.isEmpty());

        lifecycle.onActivityResult(9908, Activity.RESULT_OK,
                Game.googleSignInResult(Game.googleAccount("g-7", "id-token-7", "f@fish.example"), 0));
        assertEquals(List.of("success id-token-7"), results);
    }

    @Test
    public void otherResultsFailuresAndLateResults() throws InterruptedException {
        signInScreen();
        assertEquals(8, auth.providerId());
        // A result for another request code must be ignored, leaving the login pending.
        lifecycle.onActivityResult(1000, Activity.RESULT_OK,
                Game.googleSignInResult(Game.googleAccount("g-7", "id-token-7", "f@fish.example"), 0));
        assertTrue(results.isEmpty());

        lifecycle.onActivityResult(9908, Activity.RESULT_CANCELED, Game.googleSignInResult(null, 12501));
        assertEquals(1, results.size());
        // A cancelled result with no account fails with a message that starts with its status
        // code.
        assertTrue(results.get(0), results.get(0).startsWith("failure 12501"));

        // After logout, a late result for the sign-in request code adds nothing, so the count
        // stays at one.
        auth.logout();
        lifecycle.onActivityResult(9908, Activity.RESULT_OK,
                Game.googleSignInResult(Game.googleAccount("g-7", "id-token-7", "f@fish.example"), 0));
        assertEquals(1, results.size());
    }
}
