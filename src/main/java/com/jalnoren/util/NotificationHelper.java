/*
 * Posts a single system notification whose tap sends a broadcast to NoticeReceiver, after storing
 * the caller's message in a static field. Each call overwrites that field and reuses notification
 * id 1, so a newer notification replaces the one shown before.
 */
package com.jalnoren.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.jalnoren.app.App;
import com.jalnoren.receiver.NoticeReceiver;

/**
 * 描    述：显示通知工具
 */

public class NotificationHelper {

    public static String message;

    /**
     * 显示通知
     */
    public static void showNotification(String title, String text, String message) {
        // Set before the notification is posted, so the value is already in place when the user
        // taps it.
        NotificationHelper.message = message;
        //1.获取通知管理器
        NotificationManager manager = (NotificationManager) App.get().getSystemService(Context.NOTIFICATION_SERVICE);
        //4.创建一个通知
        NotificationCompat.Builder builder = new NotificationCompat.Builder(App.get().mainActivity);
        builder.setContentTitle(title)
                .setContentText(text)
                .setContentIntent(createBroadcastIntent(16))
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setOngoing(false)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setSmallIcon(AppInfoUtils.getResId("drawable", "icon"));
        //5.指定id，显示通知
        manager.notify(1, builder.build());
    }

    /**
     * Request code 1 with the same explicit intent makes every call produce a matching
     * PendingIntent; the flags argument is passed through unchanged.
     */
    private static PendingIntent createBroadcastIntent(int flags) {
        Intent intent = new Intent(App.get(), NoticeReceiver.class);
        return PendingIntent.getBroadcast(App.get(), 1, intent, flags);
    }
}
