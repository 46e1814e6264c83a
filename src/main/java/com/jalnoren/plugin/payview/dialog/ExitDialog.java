/*
 * Two-button exit dialog. Builder.create sets a tablet or phone layout and turns off cancelling by
 * outside touch. The listener setters must run after create, because they look up tv_left and
 * tv_right in that content view, and findViewById returns null before it is set.
 */
package com.jalnoren.plugin.payview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.jalnoren.plugin.payview.R.IdRes;
import com.jalnoren.plugin.payview.R.LayoutRes;
import com.jalnoren.plugin.payview.R.StyleRes;
import com.jalnoren.util.DeviceState;

/**
 * 退出弹框
 */
public class ExitDialog extends Dialog {

    public ExitDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Returns this so that both setters and show can be chained onto the result of create.
     */
    public ExitDialog setLeftClickListener(View.OnClickListener leftClickListener) {
        findViewById(IdRes.tv_left).setOnClickListener(leftClickListener);
        return this;
    }

    public ExitDialog setRightClickListener(View.OnClickListener rightClickListener) {
        findViewById(IdRes.tv_right).setOnClickListener(rightClickListener);
        return this;
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public static class Builder {
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public ExitDialog create() {
            ExitDialog dialog = new ExitDialog(context, StyleRes.Dialog);
            dialog.setCanceledOnTouchOutside(false);
            if (DeviceState.isTablet()) {
                // 平板布局
                dialog.setContentView(LayoutRes.dialog_exit_pad);
            } else {
                // 手机布局
                dialog.setContentView(LayoutRes.dialog_exit2);
            }
            return dialog;
        }
    }
}
