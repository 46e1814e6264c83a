package com.ralbetec.jalnoren.android.videorecord;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ralbetec.jalnoren.android.main.LaunchTest;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The home tab's history button, on the main screen that the launcher opens: it routes
 * "/videorecord/main".
 */
final class HistoryButton {

    private HistoryButton() {
    }

    /** Taps the button and opens the page it started. */
    static ActivityController<VideoRecordActivity> tap() {
        try {
            Activity main = LaunchTest.openMain();
            while (shadowOf(main).getNextStartedActivity() != null) {
                continue;
            }
            main.findViewById(com.ralbetec.jalnoren.core.R.id.core_title_left).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            return Robolectric.buildActivity(VideoRecordActivity.class, intent).setup();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
