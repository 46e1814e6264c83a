/*
 * Payment prompt dialog with pay, login and close buttons, built by Builder with a tablet or phone
 * layout. Every show call and every back press sends an analytics event. A tap on the close icon
 * only runs the caller's listener and sends nothing here. The setters need create to have set the
 * content view first, because they find their buttons in it.
 */
package com.jalnoren.plugin.payview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.jalnoren.analytics.UmengTracker;
import com.jalnoren.plugin.payview.R.IdRes;
import com.jalnoren.plugin.payview.R.LayoutRes;
import com.jalnoren.plugin.payview.R.StyleRes;
import com.jalnoren.util.DeviceState;

/**
 * 付费弹框
 */
public class PayDialog extends Dialog {

    public PayDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * 埋点
     */
    private void trackEvent(String actionName) {
        // All events of this dialog share one fixed id, so actionName is the only value that tells
        // exposure apart from closing.
        UmengTracker.getInstance().sendEvent("BF4ABBF223452707E8A0CA668E89140F", actionName);
    }

    public PayDialog setPayClickListener(View.OnClickListener payClickListener) {
        findViewById(IdRes.tv_pay).setOnClickListener(payClickListener);
        return this;
    }

    public PayDialog setLoginClickListener(View.OnClickListener loginClickListener) {
        findViewById(IdRes.tv_login).setOnClickListener(loginClickListener);
        return this;
    }

    public PayDialog setCloseClickListener(View.OnClickListener closeClickListener) {
        findViewById(IdRes.iv_close_dialog).setOnClickListener(closeClickListener);
        return this;
    }

    @Override
    public void show() {
        super.show();
        // This runs after super.show on every call, so it is counted again even when show is
        // called on a dialog already showing.
        trackEvent("弹框曝光");//tongji 弹框曝光统计
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        trackEvent("点击关闭");//tongji 点击关闭统计
    }

    public static class Builder {
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public PayDialog create() {
            PayDialog dialog = new PayDialog(context, StyleRes.Dialog);
            dialog.setCanceledOnTouchOutside(false);
            if (DeviceState.isTablet()) {
                // 平板布局
                dialog.setContentView(LayoutRes.dialog_pay_pad);
            } else {
                // 手机布局
                dialog.setContentView(LayoutRes.dialog_pay);
            }
            return dialog;
        }
    }
}
