/*
 * Groups the numeric and string codes the ad layer shares: platform, placement, style and
 * click-action ids, position tags, an analytics key and two countdown formats. The banner manager
 * reports its events with values from PLATFORM, PLACE and STYLE, so listeners can tell which
 * platform and format produced each event.
 */
package com.ralbetec.jalnoren.android.ad.base;

public class AdConstant {

    //广告平台
    public static final class PLATFORM {
        public static final int OWN=0;//自有广告
        public static final int GDT=1;//广点通
        public static final int BAIDU=2;//百度
        public static final int PEAR=3;
        public static final int TT=4;//头条
        public static final int XM=5;//小米
    }

    //广告场景
    public static final class PLACE {
        public static final int NATIVE=0;
        public static final int SPLASH=1;
        public static final int BANNER=2;
        public static final int INTERSTITIAL=3;
    }

    //广告样式
    public static final class STYLE {
        public static final int NATIVE=1;//信息流
        public static final int SPLASH=2;//开屏
        public static final int BANNER=3;//banner
        public static final int NATIVE_SPLASH=4;//信息流开屏
        public static final int NATIVE_INTERSTITIAL=5;//信息流插屏
        public static final int NATIVE_EXPRESS=6;//信息流模板广告
        public static final int NATIVE_EXPRESS_INTERSTITIAL=7;//信息流模板广告插屏
    }

    //广告类型
    public static final class TYPE {
        public static final int INNER_WEB_VIEW=0;//应用内网页打开
        public static final int OUTER_WEB_VIEW=1;//应用跳转外部浏览器打开
        public static final int APK=2;//应用内下载
        public static final int SHOW=3;
        public static final int NULL=4;
    }

    //开发者自定义广告出现位置标识
    public static final class POSITION {
        public static final String BANNER1="banner1";
        public static final String BANNER2="banner2";
        public static final String BANNER3="banner3";
        public static final String INTERSTITIAL1="corner1";
        public static final String INTERSTITIAL2="corner2";
        public static final String INTERSTITIAL3="ant1";
        public static final String INTERSTITIAL4="ant2";
    }

    //广告效果
    public static final class ANALYSE {
        public static final String SKIP="skip";
    }

    /**
     * Patterns for String.format with one integer: with 5, TEXT gives "5s" and SKIP_TEXT gives
     * "5".
     */
    public static final String TEXT="%ds";//特殊文字格式
    public static final String SKIP_TEXT="%d";//特殊文字格式
}
