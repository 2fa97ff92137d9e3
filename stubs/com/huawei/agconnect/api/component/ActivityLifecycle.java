package com.huawei.agconnect.api.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * Stand-in for Huawei AGConnect, which is not served: only what GoogleAuth, GoogleAuthRegistrar
 * and the README's example call. The host activity hands its
 * lifecycle calls to a component through this.
 */
public interface ActivityLifecycle {
    void attachBaseContext(Context context);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void onCreate(Activity activity);

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onBackPressed();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onConfigurationChanged(Configuration newConfig);
}
