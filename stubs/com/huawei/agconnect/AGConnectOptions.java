package com.huawei.agconnect;

/**
 * Stand-in for Huawei AGConnect, which is not served: only what GoogleAuth, GoogleAuthRegistrar
 * and the README's example call. AGConnect reads its options from
 * the app's agconnect-services configuration; there is none here, so they hold no values.
 */
public class AGConnectOptions {
    private final AGCRoutePolicy routePolicy = new AGCRoutePolicy();

    public AGCRoutePolicy getRoutePolicy() {
        return routePolicy;
    }

    /**
     * The configured value at a path such as "/google/clientId", or null when it is not set.
     */
    public String getString(String path) {
        return null;
    }
}
