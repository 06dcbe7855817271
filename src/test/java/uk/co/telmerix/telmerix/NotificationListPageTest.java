/*
 * Drives the notification list in MainActivity under Robolectric: sign in, open the list from the
 * top-bar bell, tap rows, then check the unread badge, the page that opens and the stamps the app
 * writes back into ApiStandIn's "notifications" array. The helpers are reused by other tests:
 * stored reads a record from that shared store, openList waits until the list is backed by a
 * freshly fetched collection, tap clicks a row without layout, and badge reads the count. Tests
 * that add records do so before signing in, so the app's first fetch includes them.
 */
package uk.co.telmerix.telmerix;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

import standin.ApiStandIn;
import uk.co.telmerix.telmerix.core.MyFirebaseMessagingService;
import uk.co.telmerix.telmerix.core.api.data.collection.notifications;
import uk.co.telmerix.telmerix.pages.HolidayListPage;
import uk.co.telmerix.telmerix.pages.NewsArticlePage;
import uk.co.telmerix.telmerix.pages.NotificationListPage;
import uk.co.telmerix.telmerix.pages.ToolboxTalkArticlePage;
import uk.co.telmerix.telmerix.pages.WhereaboutsAddPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NotificationListPageTest extends AppTest {

    /**
     * Scans the array for the first record with a matching id and returns that same JSONObject,
     * not a copy, so later calls see stamps the app has since written; it returns null when the id
     * is absent.
     */
    static JSONObject stored(long id) throws Exception {
        JSONArray a = ApiStandIn.store().getJSONArray("notifications");
        for (int i = 0; i < a.length(); i++)
            if (a.getJSONObject(i).getLong("notificationid") == id) return a.getJSONObject(i);
        return null;
    }

    /** Opens the list from the bell and waits until it shows the list its own refresh fetched. */
    ListView openList(MainActivity main) throws Exception {
        // Captured before the click so the wait can tell the page's own refresh apart from the
        // collection already held in settings.
        notifications cached = app().getCurrentSettings().Notifications();
        main.findViewById(R.id.topMenuNotifications).performClick();
        waitFor(() -> {
            ListView l = main.findViewById(R.id.listItems);
            notifications now = app().getCurrentSettings().Notifications();
            // Both checks compare identity: the settings must hold a new collection, and the
            // adapter's first row must come from it; otherwise a tap could act on the stale cached
            // list.
            return l != null && l.getAdapter() != null && now != cached && l.getAdapter().getItem(0) == now.get(0);
        });
        return main.findViewById(R.id.listItems);
    }

    static void tap(ListView list, int i) {
        // Builds the row view from the adapter and passes its position and id, so the list's
        // item-click listener runs at once without the list being laid out.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
    }

    static String badge(MainActivity main) {
        TextView b = main.findViewById(R.id.badge_UnreadNotifications);
        // A hidden badge reads as "", so a count of zero compares as the empty string rather than
        // "0".
        return b.getVisibility() == View.VISIBLE ? b.getText().toString() : "";
    }

    @Test
    public void bellListsNewestFirstAndTapMarksReadAndOpensTarget() throws Exception {
        MainActivity main = signInToMain("asmith", "smith123");
        // Waits until sign-in has stamped records 2 and 4 as delivered, after which the badge
        // should settle on 3 unread.
        waitFor(() -> !stored(2).isNull("notificationdelivered") && !stored(4).isNull("notificationdelivered"));
        waitFor(() -> badge(main).equals("3"));

        ListView list = openList(main);
        String[] titles = {"Working at Height", "New depot opens", "Holiday declined", "Holiday approved", "Whereabouts"};
        assertEquals(titles.length, list.getCount());
        for (int i = 0; i < titles.length; i++)
            assertEquals(titles[i], ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtType)).getText().toString());
        // Row 1 must use the unread background and row 3 the read one, which is how read state
        // shows in the list.
        int unread = main.getResources().getColor(R.color.colorNotificationUnReadBackground);
        int read = main.getResources().getColor(R.color.colorNotificationReadBackground);
        assertEquals(unread, ((ColorDrawable) list.getAdapter().getView(1, null, list).getBackground()).getColor());
        assertEquals(read, ((ColorDrawable) list.getAdapter().getView(3, null, list).getBackground()).getColor());

        tap(list, 1);
        // Checked without waiting, so the badge drops from 3 to 2 on the tap itself, before the
        // server call that writes the read stamp completes.
        assertEquals("2", badge(main));
        waitFor(() -> page(main) instanceof NewsArticlePage
                && ((TextView) main.findViewById(R.id.litPageHeader)).getText().toString().equals("New depot opens"));
        waitFor(() -> !stored(1).isNull("notificationread"));
    }

    @Test
    public void tapOpensThePageOfEachType() throws Exception {
        // a read notification with no type, listed last
        ApiStandIn.store().getJSONArray("notifications").put(new JSONObject(stored(5).toString()).put("notificationid", 10).put("notificationtype", JSONObject.NULL));
        MainActivity main = signInToMain("asmith", "smith123");
        // rows: Toolbox Talks, News Article, Holiday Response, Holiday Approved, Whereabouts Reminder;
        // the toolbox page refreshes the notifications after it opens, so it goes last
        Class<?>[] pages = {HolidayListPage.class, HolidayListPage.class, WhereaboutsAddPage.class, NewsArticlePage.class, ToolboxTalkArticlePage.class};
        // Pairs each tapped row with the page at the same index in pages, e.g. row 4 (Whereabouts
        // Reminder) with WhereaboutsAddPage.
        int[] rows = {2, 3, 4, 1, 0};
        for (int i = 0; i < rows.length; i++) {
            // The list is reopened for every tap because each tap navigates away from it.
            tap(openList(main), rows[i]);
            Class<?> expected = pages[i];
            waitFor(() -> expected.isInstance(page(main)));
        }
        // it shows and takes a tap, which opens nothing; the toolbox page's refresh finishes first
        settle();
        // Row 5 is the typeless copy added above; after the tap the app must still be on
        // NotificationListPage.
        tap(openList(main), 5);
        settle();
        assertTrue(page(main) instanceof NotificationListPage);
    }

    @Test
    public void readMarkSendsOnlyForUnreadAndKeepsTheOtherStamps() throws Exception {
        MainActivity main = signInToMain("asmith", "smith123");
        String wasRead = stored(3).getString("notificationread"), delivered = stored(1).getString("notificationdelivered");
        // Row 3 is already read, so tapping it opens its page but leaves the badge at 3 and the
        // stored read stamp unchanged.
        tap(openList(main), 3);
        waitFor(() -> page(main) instanceof HolidayListPage);
        assertEquals("3", badge(main));
        assertEquals(wasRead, stored(3).getString("notificationread"));

        tap(openList(main), 1);
        assertEquals("2", badge(main));
        waitFor(() -> !stored(1).isNull("notificationread"));
        // Marking read changes only notificationread: the delivered stamp is kept and
        // notificationactioned stays null.
        assertEquals(delivered, stored(1).getString("notificationdelivered"));
        assertTrue(stored(1).isNull("notificationactioned"));
        // optInt falls back to -1 so a missing entry never matches; the unread count sent for user
        // "2" must reach 2.
        waitFor(() -> ApiStandIn.store().getJSONObject("unread").optInt("2", -1) == 2);

        // a push refreshes the notifications while the list is open; a tap still marks the one held now
        ListView list = openList(main);
        // The push replaces the settings' collection while this list's adapter still holds the old
        // one; tapping row 2 must still mark record 4 and take the badge to 1.
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage("m1", Collections.singletonMap("unreadtotal", "2"), null, null));
        tap(list, 2);
        assertEquals("1", badge(main));
        waitFor(() -> !stored(4).isNull("notificationread"));
    }
}
