/*
 * Covers the push side of the app: token registration in ApiStandIn's "registrations" store,
 * MyFirebaseMessagingService handling of notification and data messages, and the badge service.
 * Services are created with Robolectric.setupService and their callbacks are called directly, so
 * each message is handled on the test thread. Posted notifications are read back through the
 * shadowed NotificationManager.
 */
package uk.co.telmerix.telmerix;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import standin.ApiStandIn;
import uk.co.telmerix.telmerix.core.BadgeIntentService;
import uk.co.telmerix.telmerix.core.FireBaseIIDService;
import uk.co.telmerix.telmerix.core.MyFirebaseMessagingService;
import uk.co.telmerix.telmerix.pages.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTest {

    private NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void tokenIsRegisteredAtStartAndOnRefreshUnderItsStoredId() throws Exception {
        // Signing in registers the Firebase token under the registration ID kept in the current
        // settings.
        signInToMain("asmith", "smith123");
        JSONObject regs = ApiStandIn.store().getJSONObject("registrations");
        String id = app().getCurrentSettings().get_currentRegistrationID();
        // The store holds one registration, keyed by that stored ID, whose Handle is the current
        // token and whose UserID is asmith's "2".
        assertEquals(1, regs.length());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), regs.getJSONObject(id).getString("Handle"));
        assertEquals("2", regs.getJSONObject(id).getString("UserID"));
        // marking the undelivered notifications delivered also tells the hub the unread count
        waitFor(() -> ApiStandIn.store().getJSONObject("unread").optInt("2") == 3);

        // On a token refresh the registration ID must stay the same and the store must still hold
        // one entry, so the existing registration is updated rather than a second one added.
        Robolectric.setupService(FireBaseIIDService.class).onTokenRefresh();
        assertEquals(1, regs.length());
        assertEquals(id, app().getCurrentSettings().get_currentRegistrationID());
    }

    @Test
    public void notificationMessagePostsOneThatOpensLoginWithItsExtras() throws Exception {
        Map<String, String> data = new HashMap<>();
        // Data values arrive as strings; the assertions below expect the id and link as long
        // extras, so the service has to parse them.
        data.put("notificationid", "2");
        data.put("notificationtype", "Toolbox Talks");
        data.put("notificationlink", "1");
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage("m1", data, "Working at Height", "A new toolbox talk is ready to read."));
        // The message id "m1" is the notification's tag and 1 its id.
        Notification n = shadowOf(notifications()).getNotification("m1", 1);
        assertEquals("Working at Height", n.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        // The content intent goes to LoginActivity, so tapping the notification passes through
        // sign-in and carries the notification's id, type and link as extras.
        assertEquals(LoginActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2L, open.getLongExtra("notificationid", 0));
        assertEquals("Toolbox Talks", open.getStringExtra("notificationtype"));
        assertEquals(1L, open.getLongExtra("notificationlink", 0));
    }

    @Test
    public void dataMessageRereadsNotificationsIntoTheTopBarBadge() throws Exception {
        MainActivity main = signInToMain("asmith", "smith123");
        TextView badge = main.findViewById(R.id.badge_UnreadNotifications);
        waitFor(() -> badge.getText().toString().equals("3"));
        // the server adds a fourth unread notification for asmith and pushes the new total
        JSONArray all = ApiStandIn.store().getJSONArray("notifications");
        // A copy of the first record under id 10 keeps all its other fields, giving asmith a
        // fourth unread notification.
        all.put(new JSONObject(all.getJSONObject(0).toString()).put("notificationid", 10));
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage("m2", Collections.singletonMap("unreadtotal", "4"), null, null));
        // Asserted without waiting, so the badge already shows 4 when onMessageReceived returns.
        assertEquals("4", badge.getText().toString());
    }

    @Test
    public void pushStartsBadgeServiceWhenLauncherHasNoBadgeAndItKeepsOneNotificationWithTheCount() throws Exception {
        // One service controller is created and reused for both pushes, so the second round tests
        // how an existing notification is handled.
        ServiceController<BadgeIntentService> service = Robolectric.buildService(BadgeIntentService.class).create();
        // Runs with totals 3 and then 5.
        for (int total = 3; total <= 5; total += 2) {
            Robolectric.setupService(MyFirebaseMessagingService.class)
                    .onMessageReceived(new RemoteMessage("m" + total, Collections.singletonMap("unreadtotal", "" + total), null, null));
            // the system runs the service with the intent the push started it with
            Intent started = shadowOf(app()).getNextStartedService();
            assertEquals(BadgeIntentService.class.getName(), started.getComponent().getClassName());
            // Runs the started intent by hand, with the total as the start id.
            service.withIntent(started).startCommand(0, total);
            final int number = total;
            // After each round exactly one notification exists and its number equals that round's
            // total, so the count replaces the old notification rather than adding a second.
            waitFor(() -> shadowOf(notifications()).size() == 1 && shadowOf(notifications()).getAllNotifications().get(0).number == number);
        }
        // The surviving notification is posted on the application's channel.
        assertEquals(TelmeRixApplication.CHANNEL_ID, shadowOf(notifications()).getAllNotifications().get(0).getChannelId());
    }
}
