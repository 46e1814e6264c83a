package com.ralbetec.jalnoren.core.util;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * Text helpers for the pages.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /** A number with at least two digits: 7 gives "07". */
    public static String formatNumber(int number) {
        return String.format("%02d", number);
    }

    /** Shows the text with the characters from start (inclusive) to end (exclusive) in orange. */
    public static void highlight(TextView view, String text, int start, int end) {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#ff7526")), start, Math.min(end, text.length()),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(spannable);
    }
}
