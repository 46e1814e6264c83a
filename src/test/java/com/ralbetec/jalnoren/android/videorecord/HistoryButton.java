package com.ralbetec.jalnoren.android.videorecord;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralbetec.jalnoren.core.service.RouterManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The home tab's history button: it routes "/videorecord/main" (TopRecommendFragment). Until the
 * home tab is in the build, the tests take the same route themselves.
 */
final class HistoryButton {

    private HistoryButton() {
    }

    /** Taps the button and opens the page it started. */
    static ActivityController<VideoRecordActivity> tap() {
        RouterManager.getInstance().build("/videorecord/main").navigation();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(VideoRecordActivity.class, intent).setup();
    }
}
