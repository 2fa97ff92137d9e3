/*
 * Integer codes for kinds of shared media, from 1 for text to 5 for a web page, as listed in the
 * comment on the constants.
 */
package com.pririfen.base.plugin;

public class MediaType {
    /**
     * mediaType<br/>
     * 1-text<br/>
     * 2-本地图片<br/>
     * 3-网络图片<br/>
     * 4-图片数据<br/>
     * 5-web页面<br/>
     */
    public final static int TYPE_TEXT = 1;
    public final static int TYPE_IMG_LOCAL = 2;
    public final static int TYPE_IMG_WEB = 3;
    public final static int TYPE_IMG_DATA = 4;
    public final static int TYPE_WEBPAGE = 5;
}
