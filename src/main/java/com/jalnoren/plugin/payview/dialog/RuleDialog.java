/*
 * Rule explanation dialog with no click handlers. Builder.create gives it the dialog_rule layout
 * on every device and turns off cancelling by outside touch.
 */
package com.jalnoren.plugin.payview.dialog;

import android.app.Dialog;
import android.content.Context;

import com.jalnoren.plugin.payview.R.LayoutRes;
import com.jalnoren.plugin.payview.R.StyleRes;

/**
 * 付费规则说明弹框
 */
public class RuleDialog extends Dialog {

    public RuleDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public RuleDialog create() {
            RuleDialog dialog = new RuleDialog(context, StyleRes.Dialog);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(LayoutRes.dialog_rule);
            return dialog;
        }
    }
}
