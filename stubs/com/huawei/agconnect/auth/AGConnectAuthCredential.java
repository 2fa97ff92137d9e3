package com.huawei.agconnect.auth;

/**
 * Stand-in for Huawei AGConnect, which is not served: only what GoogleAuth, GoogleAuthRegistrar
 * and the README's example call. What a provider's sign-in gives:
 * the provider's token, for the host to sign in to AGConnect with.
 */
public class AGConnectAuthCredential {
    private final String token;

    AGConnectAuthCredential(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
