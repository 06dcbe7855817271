/*
 * Signs in as asmith at xhdpi density and checks the home page. It covers the time-of-day greeting
 * and the holiday figures, which are recomputed from the ApiStandIn store. It also checks the main
 * image and tile layout, that each tile opens its page and that the Home button returns from it.
 * Finally it checks the photo chooser dialog and the PPE form link.
 */
package uk.co.telmerix.telmerix;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.DecimalFormat;
import java.util.Calendar;

import standin.ApiStandIn;
import uk.co.telmerix.telmerix.pages.DepotListPage;
import uk.co.telmerix.telmerix.pages.HolidayListPage;
import uk.co.telmerix.telmerix.pages.HomePage;
import uk.co.telmerix.telmerix.pages.NewsListPage;
import uk.co.telmerix.telmerix.pages.ToolboxTalkTypeListPage;
import uk.co.telmerix.telmerix.pages.WhereaboutsListPage;
import uk.co.telmerix.telmerix.pages.WhosWhoListPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomePageTest extends AppTest {

    @Test
    @Config(qualifiers = "xhdpi")
    public void homeShowsGreetingAllowanceAndTilesOpenTheirPages() throws Exception {
        MainActivity main = signInToMain("asmith", "smith123");
        View home = page(main).getView();
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Before 12 reads morning, before 18 afternoon, otherwise evening.
        String period = hour < 12 ? "morning" : hour < 18 ? "afternoon" : "evening";
        assertEquals("Good " + period + " Alex Smith", text(home, R.id.litPageHeader));

        // allocated: the user's approved and pending days in the current holiday year
        long year = 0;
        JSONArray years = ApiStandIn.store().getJSONArray("years");
        for (int i = 0; i < years.length(); i++)
            if (years.getJSONObject(i).getInt("currentyr") == 1) year = years.getJSONObject(i).getLong("holyrid");
        double allocated = 0;
        JSONArray holidays = ApiStandIn.store().getJSONArray("holidays");
        for (int i = 0; i < holidays.length(); i++) {
            JSONObject h = holidays.getJSONObject(i);
            // Only asmith's (userid 2) pending and approved holidays, confirmed 0 or 1, count as
            // allocated.
            if (h.getLong("userid") == 2 && h.getLong("holyear") == year && h.getInt("confirmed") <= 1)
                allocated += h.getDouble("totaldays");
        }
        DecimalFormat f = (DecimalFormat) DecimalFormat.getInstance();
        // Formatted with the default locale format, so a whole number like 22.0 reads 22.
        String remaining = "Remaining: " + f.format(22 - allocated);
        // The figures fill in after the page shows, so the wait is on the last line and the others
        // are then asserted directly.
        waitFor(() -> remaining.equals(text(home, R.id.txtHolidays_Remaining_Mobile)));
        assertEquals("Allowance: 22", text(home, R.id.txtHolidays_Allowance_Mobile));
        assertEquals("Allocated: " + f.format(allocated), text(home, R.id.txtHolidays_Allocated_Mobile));
        waitFor(() -> ((ImageView) home.findViewById(R.id.imgMain)).getDrawable() != null);
        // a tile's description fits inside the tile at a density above 1
        View tile = home.findViewById(R.id.buttonNews);
        // At xhdpi the description's maximum width must come out below the tile's laid-out width.
        assertTrue(((TextView) tile.findViewById(R.id.txtDescription)).getMaxWidth() < tile.getWidth());

        int[] tiles = {R.id.buttonWhereabouts, R.id.buttonNews, R.id.buttonCalendar, R.id.buttonClipboard,
                R.id.buttonWhosWho, R.id.buttonDepots};
        Class<?>[] pages = {WhereaboutsListPage.class, NewsListPage.class, HolidayListPage.class,
                ToolboxTalkTypeListPage.class, WhosWhoListPage.class, DepotListPage.class};
        for (int i = 0; i < tiles.length; i++) {
            page(main).getView().findViewById(tiles[i]).performClick();
            // settle lets the page change finish before its class is checked.
            settle();
            assertTrue(pages[i].isInstance(page(main)));
            main.findViewById(R.id.topMenuHome).performClick();
            // Idling the main looper runs the pending fragment change back to HomePage.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(page(main) instanceof HomePage);
        }

        page(main).getView().findViewById(R.id.buttonUploadPhoto).performClick();
        // The photo tile asks in a dialog whether to take a new photo or choose one from the
        // library, rather than opening either straight away.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Take new photo or choose from library", shadowOf(dialog).getMessage().toString());
        dialog.dismiss();

        page(main).getView().findViewById(R.id.buttonPPE).performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The PPE form URL carries the signed-in username in its du parameter.
        assertEquals("http://ppeform.company.example/index.aspx?du=asmith", browser.getDataString());
    }
}
