/*
 * Checks MainActivity's drawer and unread badge for asmith: the header name and version line, each
 * drawer item opening its page, the upload-photo item's dialog, and the badge hiding once the
 * store marks all of asmith's notifications read. Drawer items are fed straight to
 * onNavigationItemSelected, and pages are checked after settle.
 */
package uk.co.telmerix.telmerix;

import android.app.AlertDialog;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.ApiStandIn;
import uk.co.telmerix.telmerix.pages.DepotListPage;
import uk.co.telmerix.telmerix.pages.HolidayListPage;
import uk.co.telmerix.telmerix.pages.HomePage;
import uk.co.telmerix.telmerix.pages.NewsListPage;
import uk.co.telmerix.telmerix.pages.NotificationListPage;
import uk.co.telmerix.telmerix.pages.ToolboxTalkTypeListPage;
import uk.co.telmerix.telmerix.pages.WhereaboutsListPage;
import uk.co.telmerix.telmerix.pages.WhosWhoListPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTest {

    @Test
    public void drawerOpensPagesHeaderShowsUserAndBadgeCountsUnread() throws Exception {
        MainActivity main = signInToMain("asmith", "smith123");
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertEquals("Alex Smith", text(nav.getHeaderView(0), R.id.sideMenuFullName));
        // The version text follows the package's versionName, so the expected label tracks the
        // build.
        String version = app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName;
        assertNotNull(version);
        assertEquals("AFI World - v " + version, text(nav, R.id.sideMenuVersion));
        TextView badge = main.findViewById(R.id.badge_UnreadNotifications);
        // asmith starts with 3 unread notifications in the store.
        waitFor(() -> badge.getVisibility() == View.VISIBLE && "3".equals(badge.getText().toString()));

        int[] items = {R.id.nav_holidays, R.id.nav_news, R.id.nav_toolboxtalks, R.id.nav_whereabouts,
                R.id.nav_whoswho, R.id.nav_depots, R.id.nav_dashboard};
        Class<?>[] pages = {HolidayListPage.class, NewsListPage.class, ToolboxTalkTypeListPage.class,
                WhereaboutsListPage.class, WhosWhoListPage.class, DepotListPage.class, HomePage.class};
        for (int i = 0; i < items.length; i++) {
            main.onNavigationItemSelected(nav.getMenu().findItem(items[i]));
            settle();
            assertTrue(pages[i].isInstance(page(main)));
        }
        // Upload photo shows a dialog rather than changing page.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_uploadphoto));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();

        // Everything read on the server: the bell's list refetches and the badge hides.
        synchronized (ApiStandIn.class) {
            JSONArray all = ApiStandIn.store().getJSONArray("notifications");
            for (int i = 0; i < all.length(); i++) {
                JSONObject n = all.getJSONObject(i);
                // Only asmith's unread ones, with notificationread null, get a value; any non-null
                // time makes isNull false.
                if (n.getLong("userid") == 2 && n.isNull("notificationread")) n.put("notificationread", "2020-01-01 00:00:00.0");
            }
        }
        main.findViewById(R.id.topMenuNotifications).performClick();
        // Opening the bell's list refetches, and with nothing unread the badge goes to GONE.
        waitFor(() -> page(main) instanceof NotificationListPage && badge.getVisibility() == View.GONE);
    }
}
