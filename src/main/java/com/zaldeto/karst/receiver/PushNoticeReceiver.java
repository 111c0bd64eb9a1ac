/*
 * Handles the "com.jclock.ble.push" broadcast that BleScannerService sends when a scanned beacon
 * matches a push entry. It posts a notification with the entry's content, and tapping the
 * notification opens HomeActivity with the entry attached. Every post uses the same fixed ID, so
 * each new notification replaces the one before it.
 */
package com.zaldeto.karst.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaldeto.karst.HomeActivity;
import com.zaldeto.karst.R;
import com.zaldeto.karst.bean.PushEntity;

public class PushNoticeReceiver extends BroadcastReceiver {

    /**
     * Because the ID never changes, at most one of these notifications is shown at a time.
     */
    private static final int NOTIFICATION_ID = 123;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (intent.getAction().equals("com.jclock.ble.push")) {
            PushEntity.DataEntity dataEntity = (PushEntity.DataEntity) intent.getSerializableExtra("beacon");
            // Entries that have no POI produce no notification.
            if (dataEntity != null && dataEntity.getPoi() != null) {
                postNotification(context, dataEntity);
            }

        }
    }

    private void postNotification(Context context, PushEntity.DataEntity dataEntity) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notifyIntent = new Intent(context, HomeActivity.class);
        notifyIntent.putExtra("push","push");
        notifyIntent.putExtra("entity", dataEntity);
        // With SINGLE_TOP, if HomeActivity is already on top it receives this intent through
        // onNewIntent instead of a new instance being created.
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so a tap always delivers the most recent entry.
        PendingIntent pendingIntent = PendingIntent.getActivities(context, 0,
                new Intent[]{notifyIntent}, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.drawable.icon_small)
                .setContentTitle("掌上游石山")
                .setContentText(dataEntity.getContent())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();
        notification.defaults |= Notification.DEFAULT_SOUND;
        // The pattern alternates off and on durations in milliseconds: wait 0, vibrate 100, pause
        // 200, vibrate 300.
        notification.vibrate = new long[]{0, 100, 200, 300};
        notificationManager.notify(NOTIFICATION_ID, notification);
    }
}
