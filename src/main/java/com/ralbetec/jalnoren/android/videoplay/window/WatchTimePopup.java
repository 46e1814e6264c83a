package com.ralbetec.jalnoren.android.videoplay.window;

import com.ralbetec.jalnoren.android.videoplay.param.PopupContentView;
import com.ralbetec.jalnoren.android.videoplay.popup.VideoPopup;

/**
 * Tells that the day's watch time is over: leave, or go on (the page asks the parent).
 */
public class WatchTimePopup extends VideoPopup {

    public WatchTimePopup(PopupContentView content, final WatchTimePopupListener listener) {
        super(content, null);
        onChoice(listener::onExit, listener::onContinue);
    }

    /** The choice made. */
    public interface WatchTimePopupListener {
        void onExit();

        void onContinue();
    }
}
