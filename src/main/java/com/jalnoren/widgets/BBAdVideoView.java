/*
 * A VideoView with only the context constructor, so it can be created in code but not inflated
 * from XML.
 */
package com.jalnoren.widgets;

import android.content.Context;
import android.widget.VideoView;

/**
 * 播放广告视频的视图
 */
public class BBAdVideoView extends VideoView {

    public BBAdVideoView(Context context) {
        super(context);
    }
}
