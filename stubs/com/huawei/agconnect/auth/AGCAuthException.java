package com.huawei.agconnect.auth;

/**
 * Stand-in for Huawei AGConnect, which is not served: only what GoogleAuth, GoogleAuthRegistrar
 * and the README's example call. A sign-in error with its code.
 */
public class AGCAuthException extends Exception {
    public AGCAuthException(String message, int code) {
        super(message + " (" + code + ")");
    }
}
