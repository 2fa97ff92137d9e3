/*
 * Static front end for the plugin calls. init creates one shared HostPluginConnection and stores
 * the WX and QQ ids, pay keys, share link, title and summary. Each later call adds these stored
 * values to its own arguments and passes them to the connection. Flag arguments arrive as strings
 * and are read with Boolean.parseBoolean, so only "true" in any letter case counts as true. init
 * must run before any other method, because they all use connection.
 */
package com.pririfen.base.plugin;

import android.app.Activity;
import android.util.Log;

public class PluginProxy {
    public static String hostPackageName;
    private static HostPluginConnection connection;
    private static String wx_app_id;
    private static String wx_mch_id;
    private static String wx_api_key;
    private static String qq_app_id;
    private static String webpage_url;
    private static String shareTitle;
    private static String shareSummary;

    public static void init(Activity activity, int pluginServiceVersion, String wx_app_id,
                            String wx_mch_id, String wx_api_key, String qq_app_id,
                            String webpage_url, String shareTitle, String shareSummary,
                            String hostPackageName) {
        // Only the first init takes effect; later calls are ignored, even when they pass different
        // ids or texts.
        if (connection == null) {
            connection = new HostPluginConnection(activity, pluginServiceVersion);
            PluginProxy.wx_app_id = wx_app_id;
            PluginProxy.wx_mch_id = wx_mch_id;
            PluginProxy.wx_api_key = wx_api_key;
            PluginProxy.qq_app_id = qq_app_id;
            PluginProxy.webpage_url = webpage_url;
            PluginProxy.shareTitle = shareTitle;
            PluginProxy.shareSummary = shareSummary;
            PluginProxy.hostPackageName = hostPackageName;
        }
    }

    public static void setShareResultCallback(int shareResultCallBackId) {
        connection.registerShareResultReceiver(shareResultCallBackId);
    }

    public static void shareWebPageToWX(String img_data, String isTimeline) {
        // img_data is sent as the plugin's img_path, together with the stored link, title and
        // summary.
        connection.shareWebPageToWX(wx_app_id, img_data, webpage_url, shareTitle, shareSummary,
                Boolean.parseBoolean(isTimeline), hostPackageName);
    }

    public static void shareImgToWX(String img_data, String isTimeline) {
        connection.shareImgToWX(wx_app_id, img_data,
                Boolean.parseBoolean(isTimeline), hostPackageName);
    }

    public static void shareWebPageToQQ(String imageUrl, String isQzone) {
        connection.shareWebPageToQQ(qq_app_id, shareTitle, webpage_url, shareSummary,
                imageUrl, Boolean.parseBoolean(isQzone), hostPackageName);
    }

    public static void shareImgToQQ(String image_data, String isQzone) {
        boolean isQzoneBool = Boolean.parseBoolean(isQzone);
        // For Qzone the call becomes a web page share that uses the stored link and texts, with
        // image_data as the imageUrl. Otherwise it is a plain image share.
        if (isQzoneBool) {
            //只支持web页面分享
            connection.shareWebPageToQQ(qq_app_id, shareTitle, webpage_url, shareSummary,
                    image_data, isQzoneBool, hostPackageName);
        } else {
            //支持本地图片分享
            connection.shareImgToQQ(qq_app_id, image_data, isQzoneBool, hostPackageName);
        }
    }

    public static void on_click_wx(String item, String price_total_fee, String out_trade_no, String attach, String body, String notify_url) {
        // Reorders the arguments into payByWX's parameter order; the amount is converted there.
        payByWX(body, attach, out_trade_no, price_total_fee, notify_url);
        Log.i("WXPayWrapper", price_total_fee);
    }

    private static void payByWX(String body, String attach, String out_trade_no, String total_fee,
                                String notify_url) {
        // total_fee must be a whole-number string and is multiplied by 100, so "12" is sent as
        // "1200". A value such as "12.5" throws NumberFormatException.
        connection.payByWX(wx_app_id, wx_mch_id, wx_api_key, notify_url, body,
                attach, out_trade_no, String.valueOf(Integer.parseInt(total_fee) * 100));
    }
}
