/*
 * Checks that each push-message type, once its notification is tapped, passes through the login
 * screen to the matching page in MainActivity. pushOpens builds the message data and hands it to
 * MyFirebaseMessagingService. It then takes the intent behind the posted notification, launches
 * LoginActivity with it and follows the activity that LoginActivity starts. The test signs in
 * first, and each LoginActivity launched here is expected to finish by itself, with no typing.
 */
package uk.co.telmerix.telmerix;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

import uk.co.telmerix.telmerix.core.MyFirebaseMessagingService;
import uk.co.telmerix.telmerix.pages.HolidayListPage;
import uk.co.telmerix.telmerix.pages.LoginActivity;
import uk.co.telmerix.telmerix.pages.NewsArticlePage;
import uk.co.telmerix.telmerix.pages.ToolboxTalkArticlePage;
import uk.co.telmerix.telmerix.pages.WhereaboutsListPage;

import static org.robolectric.Shadows.shadowOf;

public class CustomParamsTest extends AppTest {

    /** Pushes a message, opens its system notification and waits for MainActivity to show the page. */
    void pushOpens(String id, String type, String link, Class<?> expected) throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("notificationid", id);
        data.put("notificationtype", type);
        // The link is optional: a null leaves the key out of the data altogether, as for the
        // whereabouts reminder.
        if (link != null) data.put("notificationlink", link);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing earlier notifications leaves only the one posted below, so get(0) reads this
        // message's intent and not the previous push's.
        nm.cancelAll();
        // setupService runs the service's creation lifecycle, and the message is then delivered by
        // a direct call; prefixing the id with m gives each push its own message id.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("m" + id, data, type, "body"));
        // The saved Intent is what tapping the notification would start, and it becomes
        // LoginActivity's launch intent below.
        Intent opened = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, opened).setup().get();
        waitFor(login::isFinishing);
        // MainActivity is built from whatever intent LoginActivity started, so the page reached
        // depends on what LoginActivity passes on.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // The page loads after the activity is set up, so the check is polled.
        waitFor(() -> expected.isInstance(page(main)));
    }

    @Test
    public void pushedNotificationOpensThePageOfItsTypeAndLink() throws Exception {
        signInToMain("asmith", "smith123");
        // Holiday Approved and Holiday Response both land on the holiday list, whatever their
        // link, and the whereabouts reminder needs no link.
        pushOpens("1", "News Article", "1", NewsArticlePage.class);
        pushOpens("2", "Toolbox Talks", "1", ToolboxTalkArticlePage.class);
        pushOpens("3", "Holiday Approved", "1", HolidayListPage.class);
        pushOpens("4", "Holiday Response", "3", HolidayListPage.class);
        pushOpens("5", "Whereabouts Reminder", null, WhereaboutsListPage.class);
    }
}
