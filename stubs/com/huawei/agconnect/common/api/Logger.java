package com.huawei.agconnect.common.api;

import android.util.Log;

/**
 * Stand-in for Huawei AGConnect, which is not served: only what GoogleAuth, GoogleAuthRegistrar
 * and the README's example call.
 */
public class Logger {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
