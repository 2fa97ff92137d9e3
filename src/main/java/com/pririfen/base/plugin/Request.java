/*
 * Codes stored under the Bundle key "request" so the plugin can tell which share or pay action to
 * perform.
 */
package com.pririfen.base.plugin;

public class Request {
    public static final int REQUEST_WX_IMG_SHARE = 1;
    public static final int REQUEST_WX_WEBPAGE_SHARE = 2;
    public static final int REQUEST_QQ_IMG_SHARE = 3;
    public static final int REQUEST_QQ_WEBPAGE_SHARE = 4;
    public static final int REQUEST_WX_PAY = 5;
}
