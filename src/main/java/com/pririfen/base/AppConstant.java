/*
 * Holds the shared log tag, the USE_BUGLY switch, and the four permission states that BaseActivity
 * stores per permission name in PlayerPrefs.
 */
package com.pririfen.base;

public class AppConstant {

    public static final String PRIRIFEN_TAG = "yao_ji_tag";
    public static boolean USE_BUGLY = true;

    public static final int PERMISSION_UNKNOWN = 0;          //未知
    public static final int PERMISSION_GRANTED = 1;          //权限允许
    public static final int PERMISSION_NORMAL_DENIED = 2;    //普通拒绝
    public static final int PERMISSION_FOREVER_DENIED = 3;   //永久拒绝

}
