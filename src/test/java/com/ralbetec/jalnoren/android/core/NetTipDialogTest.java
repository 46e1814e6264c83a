/*
 * Checks NetTipDialog's arithmetic gate. The dialog shows a sum "a + b = ?" with an input field,
 * and its positive button must call onConfirm only when the right answer is typed; the neutral
 * button calls onClose. answer reads both numbers from the shown dialog with a regex, types their
 * sum plus an offset and clicks the positive button. All three dialogs share one callback, so the
 * final list shows the combined result.
 */
package com.ralbetec.jalnoren.android.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbetec.jalnoren.core.service.widget.dialog.NetTipDialog;
import com.ralbetec.jalnoren.core.service.widget.dialog.NetTipDialogCallback;
import com.ralbetec.jalnoren.qa.NetErrorFixActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class NetTipDialogTest {
    /**
     * Shared by the callbacks of all three dialogs, so one assertion covers wrong, right and
     * closed answers.
     */
    private final List<String> calls = new ArrayList<>();

    @Test
    public void onlyTheRightSumConfirmsAndCloseIsItsOwnAnswer() {
        NetErrorFixActivity activity = Robolectric.buildActivity(NetErrorFixActivity.class).setup().get();
        NetTipDialogCallback callback = new NetTipDialogCallback() {
            @Override
            public void onConfirm() {
                calls.add("confirm");
            }

            @Override
            public void onClose() {
                calls.add("close");
            }
        };
        // An answer one too high, which must not confirm.
        answer(new NetTipDialog(activity, callback, false, "输入答案，继续播放", "msg"), 1);
        // The exact sum, which gives the only "confirm".
        answer(new NetTipDialog(activity, callback, false, "输入答案，继续播放", "msg"), 0);
        new NetTipDialog(activity, callback, false, "输入答案，继续播放", "msg").show();
        // The neutral button of the third dialog must report "close" without any answer being
        // typed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Runs what the click posted to the main thread before the log is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[confirm, close]", calls.toString());
    }

    /** Shows the dialog and answers its sum plus the given error. */
    private static void answer(NetTipDialog dialog, int error) {
        dialog.show();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // The custom view's first child is a LinearLayout holding the sum text at index 0 and the
        // input field at index 1; any other layout breaks these casts.
        LinearLayout layout = (LinearLayout) ((ViewGroup) shown.findViewById(android.R.id.custom)).getChildAt(0);
        Matcher sum = Pattern.compile("(\\d+) \\+ (\\d+) = \\?").matcher(((TextView) layout.getChildAt(0)).getText());
        // find must match before group can be read; if the text did not hold the sum, group would
        // throw.
        sum.find();
        // For the text "3 + 4 = ?", right is 7, and an error of 1 types "8".
        int right = Integer.parseInt(sum.group(1)) + Integer.parseInt(sum.group(2));
        ((EditText) layout.getChildAt(1)).setText(String.valueOf(right + error));
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
