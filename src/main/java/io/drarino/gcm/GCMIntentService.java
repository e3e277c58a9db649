/*
 * Handles incoming push intents on the IntentService worker thread. An intent with a non-empty
 * extras bundle and message type "gcm" has its extras logged to analytics. If it also has a
 * non-empty "message" extra, a notification is posted that opens MainActivity when tapped. The
 * receiver is then told the intent is done.
 */
package io.drarino.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.kenmore.airconditioner.R;

import io.drarino.sdk.utils.Analytics;
import io.drarino.tokui.activities.MainActivity;

public class GCMIntentService extends IntentService {
    private NotificationManager notificationManager;
    /**
     * Static counter used as the notification id. It is pre-incremented, so ids start at 1 and
     * each message gets a separate notification instead of replacing the previous one. It returns
     * to 0 when the process restarts.
     */
    public static int notificationCount = 0;

    public GCMIntentService() {
        super("GCMIntentService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        com.google.android.gms.gcm.GoogleCloudMessaging gcm = com.google.android.gms.gcm.GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {
            if ("gcm".equals(messageType)) {
                String message = extras.getString("message");

                // A null or empty message skips the notification, but the extras are still logged
                // below.
                if (message != null && !message.isEmpty()) {
                    showNotification(message);
                }
                Analytics.info("GCMIntentService Received: " + extras.toString());
            }
        }

        // Tell the receiver that this intent has been handled.
        GCMBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void showNotification(String message) {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Request code 0 and flags 0 are used, so tapping any of these notifications launches
        // MainActivity with no extras.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.android_launcher_icon)
                .setContentTitle(getResources().getString(R.string.notification_title))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message))
                .setContentText(message)
                .setContentIntent(contentIntent);

        // For example, the first message posts id 1 and the second id 2, so both stay visible.
        notificationManager.notify(++notificationCount, builder.build());

    }
}
