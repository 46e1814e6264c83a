package com.ralbetec.jalnoren.android.videoplay.util;

import android.content.Context;

import com.ralbetec.jalnoren.core.service.analysis.AnalysisManager;

/**
 * Counts the errors of the play policies: the policy and what went wrong.
 */
public final class PlayErrorReporter {

    private PlayErrorReporter() {
    }

    public static void report(Context context, Throwable error, String policyId) {
        AnalysisManager.getInstance().recordEvent(context, "p014", "play_error", policyId + "_" + error.getMessage());
    }
}
