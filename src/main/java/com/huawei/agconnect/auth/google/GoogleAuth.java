/*
 * Signs a user in with a Google account and turns the Google ID token into an AGConnect auth
 * credential. login finds a client ID, builds a sign-in client that requests an ID token and
 * profile, and tries silent sign-in first. If silent sign-in fails, login starts the interactive
 * sign-in activity, whose result comes back through onActivityResult under RC_SIGN_IN. Both paths
 * report to the listener that login stored, so login must come before any result. logout signs out
 * and drops that listener, after which results are ignored. Of the lifecycle callbacks, only
 * onActivityResult does any work.
 */
package com.huawei.agconnect.auth.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.api.AGConnectApi;
import com.huawei.agconnect.api.component.ActivityLifecycle;
import com.huawei.agconnect.auth.AGCAuthException;
import com.huawei.agconnect.auth.AGConnectAuthCredential;
import com.huawei.agconnect.auth.GoogleAuthProvider;
import com.huawei.agconnect.auth.api.AuthApi;
import com.huawei.agconnect.auth.api.AuthLoginListener;
import com.huawei.agconnect.common.api.Logger;

public class GoogleAuth implements ActivityLifecycle, AuthApi {

    // request code of the interactive Google sign-in activity
    private static final int RC_SIGN_IN = 9908;

    /**
     * The registrar gives out this one object both as the auth API and as the lifecycle hook, so
     * the state set by login is the same state that onActivityResult and logout see.
     */
    private static final GoogleAuth INSTANCE = new GoogleAuth();

    /**
     * Set by login and cleared by logout; while it is null, onActivityResult drops sign-in
     * results.
     */
    private AuthLoginListener listener;

    /**
     * Built again on each login and kept so the failure callback and logout use the same client.
     */
    private GoogleSignInClient googleSignInClient;

    private static final String TAG = "GoogleAuth";

    /**
     * getInstance
     *
     * @return the shared instance
     */
    public static GoogleAuth getInstance() {
        return INSTANCE;
    }

    @Override
    public int providerId() {
        return 8;
    }

    /**
     * Tries three sources in turn and keeps the first non-null value: a google_client_id string
     * resource in the app package, then an option key for the current route, then
     * "/google/clientId". A missing resource gives id 0 and is skipped.
     */
    private String getClientId(final Activity activity, AGConnectInstance instance) {
        String clientId = null;
        if (!TextUtils.isEmpty(activity.getPackageName())) {
            int clientIdResId = activity.getResources()
                    .getIdentifier("google_client_id", "string", activity.getPackageName());
            if (clientIdResId != 0) {
                try {
                    clientId = activity.getResources().getString(clientIdResId);
                } catch (Resources.NotFoundException e) {
                    Logger.d(TAG, "resources of google_client_id not found");
                }
            }
        }
        // A resource holding an empty string is not null, so it stops the fallback here, and login
        // then rejects it as empty.
        if (clientId == null) {
            String routeName = instance.getOptions().getRoutePolicy().getRouteName();
            if (!TextUtils.isEmpty(routeName)) {
                // For example, route name "eu" gives the key
                // "/channel/authModes/Google/eu/thirdClientId".
                String key = "/channel/authModes/Google/" + routeName + "/thirdClientId";
                clientId = AGConnectApi.getInstance().getOptions().getString(key);
            }
        }
        if (clientId == null) {
            clientId = AGConnectApi.getInstance().getOptions().getString("/google/clientId");
        }
        return clientId;
    }

    @Override
    public void attachBaseContext(Context context) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes belong to other flows on the same activity.
        if (requestCode != RC_SIGN_IN) {
            return;
        }
        if (this.listener == null) {
            return;
        }
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        // The task's own exception is passed to the listener.
        if (!task.isSuccessful()) {
            if (this.listener != null) {
                this.listener.loginFailure(task.getException());
            }
            return;
        }
        GoogleSignInAccount account = task.getResult();
        if (account == null) {
            // A successful task with no account is reported as an AGCAuthException with code 104.
            AGCAuthException e = new AGCAuthException("google account null", 104);
            if (this.listener != null) {
                this.listener.loginFailure(e);
            }
            return;
        }
        // The ID token exists because login requested it with requestIdToken.
        AGConnectAuthCredential credential = GoogleAuthProvider.credentialWithToken(account.getIdToken());
        if (this.listener != null) {
            this.listener.loginSuccess(credential);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void login(final Activity activity, AGConnectInstance instance, AuthLoginListener listener) {
        // The listener is stored first, so the missing-ID error below, the silent path and the
        // interactive path all report to it.
        this.listener = listener;
        String googleClientId = getClientId(activity, instance);
        // A null or empty client ID fails with code 103 before any Google client is created.
        if (TextUtils.isEmpty(googleClientId)) {
            Exception e = new AGCAuthException("init googleSignInClient error", 103);
            this.listener.loginFailure(e);
            return;
        }
        GoogleSignInOptions googleSignInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(googleClientId)
                        .requestProfile()
                        .build();
        this.googleSignInClient = GoogleSignIn.getClient(activity, googleSignInOptions);

        // Silent sign-in reuses an earlier Google session and shows no UI.
        Task<GoogleSignInAccount> silentSignInTask = googleSignInClient.silentSignIn();
        silentSignInTask.addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
            @Override
            public void onSuccess(GoogleSignInAccount account) {
                Logger.d(TAG, "google unite login silent success");
                AGConnectAuthCredential credential =
                        GoogleAuthProvider.credentialWithToken(account.getIdToken());
                if (GoogleAuth.this.listener != null) {
                    GoogleAuth.this.listener.loginSuccess(credential);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Any silent failure falls back to the interactive sign-in. Its result returns
                // through onActivityResult under RC_SIGN_IN.
                activity.startActivityForResult(googleSignInClient.getSignInIntent(), RC_SIGN_IN);
            }
        });
    }

    @Override
    public void logout() {
        // The client is still null if login never ran or stopped at the client ID check; signOut
        // is started and its result is not awaited.
        if (this.googleSignInClient != null) {
            this.googleSignInClient.signOut();
        }
        // Clearing the listener means a sign-in result that arrives later is ignored.
        this.listener = null;
    }
}
