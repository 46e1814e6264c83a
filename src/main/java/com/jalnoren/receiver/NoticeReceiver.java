/*
 * Starts this package's launch activity from the broadcast, then toasts the shared static
 * NotificationHelper.message, skipping null or empty text.
 */
package com.jalnoren.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jalnoren.util.NotificationHelper;
import com.jalnoren.util.ToastUtil;

/**
 * 点击本地通知：打开游戏，并提示通知带的消息（NotificationHelper.message）
 */
public class NoticeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // A receiver's context is not an activity, so starting one from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launch);
        if (!TextUtils.isEmpty(NotificationHelper.message)) {
            ToastUtil.showToast(NotificationHelper.message);
        }
    }
}
