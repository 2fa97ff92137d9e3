package com.huawei.agconnect.auth.api;

import com.huawei.agconnect.auth.AGConnectAuthCredential;

/**
 * Stand-in for Huawei AGConnect, which is not served: only what GoogleAuth, GoogleAuthRegistrar
 * and the README's example call.
 */
public interface AuthLoginListener {
    void loginSuccess(AGConnectAuthCredential credential);

    void loginFailure(Exception e);
}
