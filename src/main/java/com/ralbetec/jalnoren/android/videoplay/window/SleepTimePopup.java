package com.ralbetec.jalnoren.android.videoplay.window;

import android.widget.TextView;

import com.ralbetec.jalnoren.android.videoplay.R;
import com.ralbetec.jalnoren.android.videoplay.param.PopupContentView;
import com.ralbetec.jalnoren.android.videoplay.popup.VideoPopup;

/**
 * Tells that bedtime (type 1) or nap time (type 2) has come: leave, or go on playing.
 */
public class SleepTimePopup extends VideoPopup {

    public SleepTimePopup(PopupContentView content, final SleepTimePopupListener listener) {
        super(content, null);
        onChoice(listener::onExit, listener::onContinue);
    }

    /** Shows the text of the type. */
    public void setType(int type) {
        ((TextView) getContentView().findViewById(R.id.video_tv_popup_message))
                .setText(type == 1 ? R.string.video_sleep_time_night : R.string.video_sleep_time_day);
    }

    /** The choice made. */
    public interface SleepTimePopupListener {
        void onExit();

        void onContinue();
    }
}
