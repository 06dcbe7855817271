package uk.co.telmerix.telmerix.core;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import me.leolin.shortcutbadger.ShortcutBadger;

import uk.co.telmerix.telmerix.R;
import uk.co.telmerix.telmerix.TelmeRixApplication;

public class BadgeIntentService extends IntentService {
    private NotificationManager mNotificationManager;
    private int notificationId = 0;

    public BadgeIntentService() {
        super("BadgeIntentService");
    }

    /**
     * The manager is fetched on each start, and onHandleIntent relies on it already being set.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        // create an instance of the Notification Manager
        this.mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        super.onStart(intent, startId);
    }

    /**
     * Each request cancels the previous badge notification and posts a new one under the next id.
     * Only the latest count stays visible.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // extract the badge count from the intent
            int badgeCount = intent.getIntExtra("badgeCount", 0);
            // increment the notification id so a new
            // notification is shown every time we receive
            // a different count.
            mNotificationManager.cancel(notificationId);
            notificationId++;
            // Title and text are empty because the notification exists only to carry the badge.
            // applyNotification must run before notify so the posted notification holds the count.
            Notification notif = new NotificationCompat.Builder(getApplicationContext(), TelmeRixApplication.CHANNEL_ID).setNumber(badgeCount)
                    .setContentTitle("")
                    .setContentText("")
                    .setSmallIcon(R.drawable.notification_badge).build();
            // Initialize badge for any launcher
            ShortcutBadger.applyNotification(getApplicationContext(), notif, badgeCount);
            // Show Notification in device priority bar
            mNotificationManager.notify(notificationId, notif);
        }
    }
}
