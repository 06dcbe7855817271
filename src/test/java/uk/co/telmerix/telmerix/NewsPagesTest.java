/*
 * Opens the news list for asmith and checks each row's title and thumbnail against the store's
 * news array. It then opens the first article and checks its HTML body and style block. Reading
 * the article must mark the matching notification read and drop the badge from 3 to 2.
 */
package uk.co.telmerix.telmerix;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;

import standin.ApiStandIn;
import uk.co.telmerix.telmerix.core.constants;
import uk.co.telmerix.telmerix.pages.NewsArticlePage;
import uk.co.telmerix.telmerix.pages.NewsListPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsPagesTest extends AppTest {

    @Test
    public void listShowsEveryArticleAndOpeningOneMarksItsNotificationRead() throws Exception {
        MainActivity main = signInToMain("asmith", "smith123");
        TextView badge = main.findViewById(R.id.badge_UnreadNotifications);
        waitFor(() -> "3".equals(badge.getText().toString()));
        main.onChangePage(constants.APP_PAGE.NEWS_LIST_PAGE, 0, 0);
        waitFor(() -> page(main) instanceof NewsListPage);
        ListView list = page(main).getView().findViewById(R.id.listItems);
        JSONArray news = ApiStandIn.store().getJSONArray("news");
        // Rows arrive after the page shows, so the count is polled until it equals the array
        // length.
        waitFor(() -> list.getAdapter().getCount() == news.length());
        // The list scrolls within the page: bring each row into view; it shows its article and thumbnail.
        for (int i = 0; i < news.length(); i++) {
            // A copy of i that the lambda can capture, as lambdas need effectively final locals.
            int p = i;
            list.setSelection(p);
            waitFor(() -> {
                // Child views exist only for laid-out rows, so the position is offset by the first
                // visible one; null means the row isn't laid out yet.
                View row = list.getChildAt(p - list.getFirstVisiblePosition());
                ImageView thumb = row == null ? null : row.findViewById(R.id.imgThumbnail);
                // A row counts as loaded when its thumbnail shows with a drawable and its progress
                // spinner is gone.
                return thumb != null && thumb.getVisibility() == View.VISIBLE && thumb.getDrawable() != null
                        && row.findViewById(R.id.progressThumbnail).getVisibility() == View.GONE
                        && news.getJSONObject(p).getString("newstitle").equals(text(row, R.id.txtTitle));
            });
        }
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getItemIdAtPosition(0));
        waitFor(() -> page(main) instanceof NewsArticlePage
                && "New depot opens".equals(text(page(main).getView(), R.id.litPageHeader)));
        WebView web = page(main).getView().findViewById(R.id.txtWebView);
        // Robolectric's WebView shadow records the data passed to the last loadData call.
        String html = shadowOf(web).getLastLoadData().data;
        assertTrue(html.contains("The new <b>Millbrook</b> depot opened this week."));
        // every style rule closes once, so the media width rule after the body rule holds
        String style = html.substring(html.indexOf("<style>"), html.indexOf("</style>"));
        // A limit of -1 keeps trailing empty parts, so each array holds one more entry than the
        // count of its brace; equal lengths mean as many { as }.
        assertEquals(style.split("\\{", -1).length, style.split("}", -1).length);
        // Reading article 1 leaves 2 unread.
        waitFor(() -> "2".equals(badge.getText().toString()));
        // The first notification in the store now has a read time.
        assertFalse(ApiStandIn.store().getJSONArray("notifications").getJSONObject(0).isNull("notificationread"));
    }
}
