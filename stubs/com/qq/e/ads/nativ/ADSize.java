package com.qq.e.ads.nativ;

/**
 * Stand-in for the GDT (Tencent ad network) SDK's size of a native express ad, in pixels or
 * {@link #FULL_WIDTH} / {@link #AUTO_HEIGHT} (the same values as the layout's match_parent and
 * wrap_content).
 */
public class ADSize {
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    final int width;
    final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
