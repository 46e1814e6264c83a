package com.qq.e.ads.banner;

/**
 * Stand-in for the GDT (Tencent ad network) SDK's banner sizes.
 */
public enum ADSize {
    BANNER
}
