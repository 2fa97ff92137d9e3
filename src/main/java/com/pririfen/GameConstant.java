/*
 * Holds one shared log tag constant.
 */
package com.pririfen;

// 游戏的一些常量
public class GameConstant {

    public static final String PRIRIFEN_TAG = "PririFen";
}
