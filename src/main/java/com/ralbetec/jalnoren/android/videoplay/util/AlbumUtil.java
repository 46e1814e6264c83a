package com.ralbetec.jalnoren.android.videoplay.util;

import android.text.TextUtils;

/**
 * Album rules of the player page.
 */
public final class AlbumUtil {

    private AlbumUtil() {
    }

    /** The page plays an album when it has the album's name; single videos come without one. */
    public static boolean isAlbum(String albumName) {
        return !TextUtils.isEmpty(albumName);
    }
}
