/*
 * Holds the Activity, Context and Lua callback id for an ad platform subclass, all in static
 * fields shared by every instance. Callers run init once; it stores the host and then calls the
 * subclass's initAd hook. setCallback can change the Lua function id at any time. The static ready
 * and play entry points default to always ready and doing nothing.
 */
package com.pririfen.base.ad;

import android.app.Activity;
import android.content.Context;

public abstract class AdBaseManager {
    // 广告接口回调函数的event
    protected class AD_EVENT {
        public static final String CLOSE = "close";
        public static final String CLICK = "click";

        public static final String LOAD_SUCC = "load_succ";
        public static final String LOAD_FAIL = "load_fail";

        public static final String PLAY_SUCC = "play_succ";
        public static final String PLAY_ERROR = "play_error";

        public static final String REWARD = "reward";
        public static final String PAUSE = "pause";
    }

    /**
     * -1 means no Lua callback has been registered yet.
     */
    protected static int m_luaCallbackFuncID = -1;
    protected static Context mContext = null;
    // 托管Activity
    static protected Activity mActivity = null;

    /**
     * 初始化广告管理
     *
     * @param act Activity
     * @param ctx Context
     */
    public void init(Activity act, Context ctx) {
        // The host is stored before initAd runs, so the subclass hook can already read mActivity
        // and mContext.
        mActivity = act;
        mContext = ctx;
        initAd();
    }

    /**
     * lua注册的回调函数
     */
    public static void setCallback(int funcId) {
        m_luaCallbackFuncID = funcId;
    }

    /**
     * 初始化广告平台
     * 注意：子类重写不用主动调用，父类会自动调用
     */
    protected void initAd() {
        // must override
    }

    /**
     * 销毁广告平台
     */
    public void destory() {
        // must override
    }

    /**
     * 视频广告是否可播(lua调用)
     */
    public static boolean isRewardVideoAdReady() {
        return true;
    }

    /**
     * 播放视频广告(lua调用)
     */
    public static void playRewardVideoAd(String id) {
    }
}
