/*
 * Extends ConfirmDialog with a Question that is both the dialog's listener and the holder of the
 * sum and the answer field. The public constructor makes the Question and hands it to the private
 * one, which builds the base dialog with it. The private constructor then puts the message, the
 * sum and the input in as the dialog's view and adds a neutral close button. A confirm reaches the
 * caller's callback only when the typed answer equals the sum; cancel, close and dismiss pass
 * straight through.
 */
package com.ralbetec.jalnoren.core.service.widget.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbetec.jalnoren.core.service.util.ToastUtil;

import java.util.Random;

/**
 * The parents' check: before the app goes on (play on mobile data, open the parents' settings,
 * play past the watch limit) it asks a sum that a child cannot answer; only the right answer
 * confirms. "关闭" closes the check.
 */
public class NetTipDialog extends ConfirmDialog {

    public NetTipDialog(Activity activity, NetTipDialogCallback callback, boolean cancelable, String hint, String message) {
        // The Question is made inside the argument of this(...) because no local can be created
        // before a constructor call; that one instance then serves as both listener and view
        // source.
        this(activity, new Question(activity, callback), cancelable, hint, message);
    }

    private NetTipDialog(Activity activity, final Question question, boolean cancelable, String hint, String message) {
        // The message is shown in the custom view above the sum, so the base dialog gets none of
        // its own.
        super(activity, question, cancelable, hint, "");
        dialog.setView(question.view(message));
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // Reaches the same callback as Back or a tap outside, which come to onClose
                // through ConfirmDialog's cancel listener.
                question.callback.onClose();
            }
        });
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /** A sum of two random two-digit numbers and the parent's answer. */
    private static class Question extends ConfirmDialogListener {
        final NetTipDialogCallback callback;
        final int a;
        final int b;
        final EditText input;

        Question(Activity activity, NetTipDialogCallback callback) {
            this.callback = callback;
            Random random = new Random();
            // Each number is 10 to 99, so the sum is 20 to 198; with a = 47 and b = 58 the
            // expected answer is "105".
            a = 10 + random.nextInt(90);
            b = 10 + random.nextInt(90);
            input = new EditText(activity);
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        View view(String message) {
            LinearLayout layout = new LinearLayout(input.getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            TextView question = new TextView(input.getContext());
            question.setText(Html.fromHtml(message + "<br/>" + a + " + " + b + " = ?"));
            layout.addView(question);
            layout.addView(input);
            return layout;
        }

        @Override
        public void onConfirm() {
            // Compares text after trimming spaces: for 47 + 58, typing " 105 " confirms, while
            // "0105" does not.
            if (String.valueOf(a + b).equals(input.getText().toString().trim())) {
                callback.onConfirm();
            } else {
                ToastUtil.show(input.getContext(), "答案错误");
            }
        }

        @Override
        public void onCancel() {
            callback.onCancel();
        }

        @Override
        public void onClose() {
            callback.onClose();
        }

        @Override
        public void onDismiss() {
            callback.onDismiss();
        }
    }
}
