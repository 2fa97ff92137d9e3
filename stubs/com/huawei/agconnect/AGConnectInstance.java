package com.huawei.agconnect;

/**
 * Stand-in for Huawei AGConnect, which is not served: only what GoogleAuth, GoogleAuthRegistrar
 * and the README's example call. The one instance that a host hands to AuthApi.login.
 */
public class AGConnectInstance {
    private static final AGConnectInstance INSTANCE = new AGConnectInstance();
    private final AGConnectOptions options = new AGConnectOptions();

    public static AGConnectInstance getInstance() {
        return INSTANCE;
    }

    public AGConnectOptions getOptions() {
        return options;
    }
}
