package com.huawei.agconnect;

/**
 * Stand-in for Huawei AGConnect, which is not served: only what GoogleAuth, GoogleAuthRegistrar
 * and the README's example call. The data centre route; with no
 * configuration it has no name.
 */
public class AGCRoutePolicy {
    public String getRouteName() {
        return null;
    }
}
