package com.elnoto.whatsappstatusaver.fcmservices;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.List;

/**
 * Builds and posts status notifications, and tells whether the app is in the background.
 */
public class NotificationHelper {

    private static final String CHANNEL_ID = "status_notifications";
    private static final String CHANNEL_NAME = "Status notifications";
    /**
     * One fixed id, so a new notification replaces the previous one instead of stacking.
     */
    private static final int NOTIFICATION_ID = 1001;

    private final Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    /**
     * Posts a notification with the given title and message. When intent is not null, tapping the
     * notification starts it. isRun and notificationType are currently unused.
     */
    public void createNotification(String title, String message, boolean isRun, String notificationType, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_more)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true);

        if (intent != null) {
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                    : PendingIntent.FLAG_UPDATE_CURRENT;
            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, flags));
        }

        manager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Returns true when no process of this app is running in the foreground.
     */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return true;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return true;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    || process.pkgList == null) {
                continue;
            }
            for (String pkg : process.pkgList) {
                if (packageName.equals(pkg)) {
                    return false;
                }
            }
        }
        return true;
    }
}
