package com.torrezo.universal_consultant;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

// builds and shows the alerts of tcp_service.send_notify on the channel that tcp_service creates
public class NotificationHelper extends ContextWrapper {

    public NotificationHelper(Context base) {
        super(base);
    }

    /**
     * Tapping the alert opens body and auto-cancel removes it once tapped. The builder is returned
     * unbuilt so the caller can still change it before notify.
     */
    public Notification.Builder getNotification(String title, String content, Context ct) {
        PendingIntent intent = PendingIntent.getActivity(ct, 0, new Intent(ct, body.class), 0);
        return new Notification.Builder(getApplicationContext(), tcp_service.NOTIFICATION_CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.drawable.notify_icon)
                .setContentIntent(intent)
                .setAutoCancel(true);
    }

    /**
     * An id already shown replaces that alert instead of adding a second one.
     */
    public void notify(int id, Notification.Builder builder) {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
    }
}
