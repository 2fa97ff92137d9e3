package com.huawei.agconnect.api;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.AGConnectOptions;

/**
 * Stand-in for Huawei AGConnect, which is not served: only what GoogleAuth, GoogleAuthRegistrar
 * and the README's example call.
 */
public class AGConnectApi {
    private static final AGConnectApi INSTANCE = new AGConnectApi();

    public static AGConnectApi getInstance() {
        return INSTANCE;
    }

    public AGConnectOptions getOptions() {
        return AGConnectInstance.getInstance().getOptions();
    }
}
