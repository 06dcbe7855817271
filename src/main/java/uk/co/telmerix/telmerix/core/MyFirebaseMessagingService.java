/*
 * Handles incoming push messages in two independent passes. A message with a notification part is
 * shown as a system notification, and tapping it opens LoginActivity with the parsed payload as
 * extras. A message with a data payload sets the launcher badge to UnreadTotal and reloads
 * notifications through the application's settings. It then tells the main screen, if there is
 * one, that they changed.
 */
package uk.co.telmerix.telmerix.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import me.leolin.shortcutbadger.ShortcutBadger;

import uk.co.telmerix.telmerix.TelmeRixApplication;
import uk.co.telmerix.telmerix.R;
import uk.co.telmerix.telmerix.pages.LoginActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        //when app is in background and user tap the notification, onMessageReceived wont
        // work, if app is in foreground then it will work
        if (remoteMessage.getNotification() != null)
        {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());

            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);

            // The payload is parsed into CustomParams and re-packed under the same keys, with
            // numeric fields stored as Longs, which the Bundle constructor of CustomParams
            // accepts.
            if(remoteMessage.getData() != null)
            {
                CustomParams params = new CustomParams(remoteMessage.getData());

                Bundle b = new Bundle();
                b.putLong("notificationid", params.NotificationID);
                b.putString("notificationtype",params.NotificationType);
                b.putLong("notificationlink", params.NotificationLink);
                b.putString("launch",params.Launch);
                intent.putExtras(b);
            }

            // The request code comes from the current time, truncated to int, so each notification
            // gets its own PendingIntent instead of reusing an earlier one with stale extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), (int)System.currentTimeMillis(), intent, 0);

            NotificationCompat.Builder notificationBuilder;

            // The LED blinks 1000 ms on and 300 ms off; vibration waits 0 ms, buzzes 200, pauses
            // 300, then buzzes 200.
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), TelmeRixApplication.CHANNEL_ID).setSmallIcon(R.drawable.ic_stat_name)
                    .setLights(ContextCompat.getColor(getApplicationContext(),R.color.colorAccent), 1000, 300).setVibrate(new long[] {0, 200, 300, 200});

            notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setContentTitle(remoteMessage.getNotification().getTitle());
            notificationBuilder.setContentText(remoteMessage.getNotification().getBody());

            NotificationManager notificationManager = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // The tag is the message ID and the id is fixed at 1, so messages with different IDs
            // each keep their own notification.
            notificationManager.notify(remoteMessage.getMessageId(), 1, notificationBuilder.build());
        }

        // Runs whether or not the notification block above ran; the payload is parsed again here.
        if (remoteMessage.getData().size() > 0)
        {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            CustomParams params = new CustomParams(remoteMessage.getData());

            if(params.ValidNotification)
            {
                if (ShortcutBadger.isBadgeCounterSupported(getApplicationContext())) {

                    // UnreadTotal is cast to int; a value of 0 or less clears the badge.
                    if (params.UnreadTotal > 0)
                        ShortcutBadger.applyCount(getApplicationContext(), (int) params.UnreadTotal);
                    else
                        ShortcutBadger.removeCount(getApplicationContext());
                } else {
                    // The launcher can't show a badge: BadgeIntentService posts a notification carrying the count.
                    startService(new Intent(getApplicationContext(), BadgeIntentService.class).putExtra("badgeCount", (int) params.UnreadTotal));
                }

                TelmeRixApplication app = (TelmeRixApplication) getApplication();

                if(app == null)
                    return;

                app.getCurrentSettings().PopulateNotifications(false,false);

                // Without app.main, only the reload above takes effect.
                if(app.main != null)
                {
                    // onMessageReceived runs off the main thread, so the screen update is posted
                    // to the UI thread.
                    app.main.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        app.main.NotificationsChanged();
                        }
                    });
                }
            }
        }
    }

}
