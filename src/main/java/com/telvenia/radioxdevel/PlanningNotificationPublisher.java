/*
 * Posts a notification handed over in a broadcast. The Notification comes in EXTRA_NOTIFICATION
 * and its id in EXTRA_NOTIFICATION_ID, and a missing id becomes 0.
 */
package com.telvenia.radioxdevel;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PlanningNotificationPublisher extends BroadcastReceiver {

    private static final String TAG = PlanningNotificationPublisher.class.getSimpleName();
    public static final String EXTRA_NOTIFICATION = "notification";
    public static final String EXTRA_NOTIFICATION_ID = "notification-id";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            Notification notification = intent.getParcelableExtra(EXTRA_NOTIFICATION);
            int notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0);
            notificationManager.notify(notificationId, notification);
        } catch (NullPointerException e) {
            Log.e(TAG, e.toString());
        }
    }
}
