package com.huawei.agconnect.auth;

/**
 * Stand-in for Huawei AGConnect, which is not served: only what GoogleAuth, GoogleAuthRegistrar
 * and the README's example call.
 */
public class GoogleAuthProvider {
    public static AGConnectAuthCredential credentialWithToken(String idToken) {
        return new AGConnectAuthCredential(idToken);
    }
}
