package com.huawei.agconnect.auth.api;

import android.app.Activity;

import com.huawei.agconnect.AGConnectInstance;

/**
 * Stand-in for Huawei AGConnect, which is not served: only what GoogleAuth, GoogleAuthRegistrar
 * and the README's example call. A sign-in provider.
 */
public interface AuthApi {
    int providerId();

    void login(Activity activity, AGConnectInstance instance, AuthLoginListener listener);

    void logout();
}
