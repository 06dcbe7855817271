/*
 * Covers toolbox talk navigation, first from the home tile as a manager, then from notification
 * extras passed to LoginActivity. It reuses stored, tap and badge from NotificationListPageTest;
 * row reads a row's title and listOn waits for a given page with a list of a given size. The first
 * test walks type list, talk list and article, checks that the talk's notification is stamped read
 * and actioned, then goes back up one page at a time. The second starts from an id that is not in
 * the store.
 */
package uk.co.telmerix.telmerix;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import standin.ApiStandIn;
import uk.co.telmerix.telmerix.pages.LoginActivity;

import uk.co.telmerix.telmerix.pages.HomePage;
import uk.co.telmerix.telmerix.pages.ToolboxTalkArticlePage;
import uk.co.telmerix.telmerix.pages.ToolboxTalkListPage;
import uk.co.telmerix.telmerix.pages.ToolboxTalkTypeListPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.telmerix.telmerix.NotificationListPageTest.badge;
import static uk.co.telmerix.telmerix.NotificationListPageTest.stored;
import static uk.co.telmerix.telmerix.NotificationListPageTest.tap;

public class ToolboxTalkTest extends AppTest {

    /**
     * Reads the txtTitle text of a freshly built row view for position i.
     */
    static String row(ListView list, int i) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtTitle)).getText().toString();
    }

    /** Waits for the page of that class with a list of n rows. */
    static ListView listOn(MainActivity main, Class<?> pageClass, int n) throws Exception {
        // The class check matters because listItems is shared with other pages, so the old page's
        // list can be found before navigation finishes. The count check waits for the page's data
        // to load.
        waitFor(() -> pageClass.isInstance(page(main)) && main.findViewById(R.id.listItems) != null
                && ((ListView) main.findViewById(R.id.listItems)).getCount() == n);
        return main.findViewById(R.id.listItems);
    }

    @Test
    public void tileToTypesToTalkShowsArticleMarksItsNotificationAndBackGoesUp() throws Exception {
        // a read toolbox talk notification without a link
        ApiStandIn.store().getJSONArray("notifications").put(new JSONObject(stored(8).toString()).put("notificationid", 11)
                .put("notificationlink", JSONObject.NULL).put("notificationread", stored(7).get("notificationread")).put("notificationactioned", stored(7).get("notificationread")));
        // jmanager's home page shows the clipboard tile that opens the toolbox talk types.
        MainActivity home = signInToMain("jmanager", "manager123");
        waitFor(() -> home.findViewById(R.id.buttonClipboard) != null);
        home.findViewById(R.id.buttonClipboard).performClick();

        ListView types = listOn(home, ToolboxTalkTypeListPage.class, 3);
        assertEquals("Environment", row(types, 0));
        assertEquals("Safety", row(types, 1));
        assertEquals("Vehicles", row(types, 2));
        // offline the talks can't load; turned while its list is empty, the page keeps its type
        network(false);
        // Taps "Environment" while offline, so its talk list fails to load and stays empty.
        tap(types, 0);
        settle();
        network(true);
        // Recreating the activity back online has to restore the talk list for that type and fetch
        // its single talk.
        MainActivity main = mainController.recreate().get();
        ListView talks = listOn(main, ToolboxTalkListPage.class, 1);
        assertEquals("Spill Response", row(talks, 0));
        tap(talks, 0);

        waitFor(() -> page(main) instanceof ToolboxTalkArticlePage
                && ((TextView) main.findViewById(R.id.litPageHeader)).getText().toString().equals("Spill Response"));
        WebView web = main.findViewById(R.id.txtWebView);
        assertTrue(shadowOf(web).getLastLoadData().data.contains("<p>Contain the spill, then report it.</p>"));
        // Opening the talk stamps its notification, record 8, as both read and actioned, and the
        // badge falls to 1.
        waitFor(() -> !stored(8).isNull("notificationread") && !stored(8).isNull("notificationactioned"));
        assertEquals("1", badge(main));

        // Each back press moves up one level: article, then talk list, then type list, then the
        // home page.
        main.onBackPressed();
        assertEquals("Spill Response", row(listOn(main, ToolboxTalkListPage.class, 1), 0));
        main.onBackPressed();
        listOn(main, ToolboxTalkTypeListPage.class, 3);
        main.onBackPressed();
        waitFor(() -> page(main) instanceof HomePage);
    }

    @Test
    public void aTalkNotificationNoLongerListedStillOpensItsTalk() throws Exception {
        // Id 999 is in no stored record, yet link 1 with type "Toolbox Talks" must still open the
        // talk titled "Working at Height".
        Intent start = new Intent(app(), LoginActivity.class)
                .putExtra("notificationid", 999L).putExtra("notificationtype", "Toolbox Talks").putExtra("notificationlink", 1L);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, start).setup().get();
        // The MainActivity is built from the intent that signIn returns, so the login's
        // notification extras reach the main page.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, signIn(login, "asmith", "smith123")).setup().get();
        waitFor(() -> page(main) instanceof ToolboxTalkArticlePage
                && "Working at Height".equals(text(page(main).getView(), R.id.litPageHeader)));
    }
}
