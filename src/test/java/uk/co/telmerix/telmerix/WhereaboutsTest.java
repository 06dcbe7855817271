/*
 * Tests the whereabouts grid and the My whereabouts editor with dates taken from LocalDate.now, so
 * every expected cell is worked out from the current day. where adds a record for user 2 to the
 * store before sign-in, and stored(LocalDate) finds user 2's record for a date. openGrid, row and
 * names read the TableLayout, whose row 0 holds the column headers and whose later rows each begin
 * with a person's name. choose picks spinner entries and openMine opens the editor. The tests
 * check both the cells shown and the records saved back to the store.
 */
package uk.co.telmerix.telmerix;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.ApiStandIn;
import uk.co.telmerix.telmerix.controls.MyWhereaboutRowView;
import uk.co.telmerix.telmerix.core.api.data.record.whereabout_location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Whereabouts grid and My whereabouts, on a screen wide enough for the grid's 8 date columns. */
@Config(qualifiers = "w1200dp-h800dp")
public class WhereaboutsTest extends AppTest {
    /**
     * Format of the date headers after "Today" and "Tomorrow".
     */
    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    /**
     * next() is strict, so on a Monday the value is the following Monday, 7 days on.
     */
    final LocalDate today = LocalDate.now(), monday = today.with(TemporalAdjusters.next(DayOfWeek.MONDAY));
    // next Monday's column in the grid (1 to 7 days ahead, so always on the first page)
    final int col = (int) ChronoUnit.DAYS.between(today, monday) + 1;

    /**
     * A null "other" is stored as JSONObject.NULL so the key stays present (put with a Java null
     * would drop it). The date is LocalDate's ISO text followed by a midnight time. The live
     * object is returned, so a test can see later changes the app saves into it.
     */
    static JSONObject where(long id, LocalDate day, String am, String pm, String other) throws Exception {
        JSONObject w = new JSONObject().put("whereamiid", id).put("userid", 2).put("wheredate", day + " 00:00:00.0")
                .put("wheream", am).put("wherepm", pm).put("other", other == null ? JSONObject.NULL : other);
        ApiStandIn.store().getJSONArray("whereabouts").put(w);
        return w;
    }

    /**
     * Matches user 2 and the date's ISO prefix and returns the first such record, or null.
     */
    static JSONObject stored(LocalDate day) throws Exception {
        for (int i = 0; i < ApiStandIn.store().getJSONArray("whereabouts").length(); i++) {
            JSONObject w = ApiStandIn.store().getJSONArray("whereabouts").getJSONObject(i);
            if (w.getLong("userid") == 2 && w.getString("wheredate").startsWith(day.toString())) return w;
        }
        return null;
    }

    static TableLayout openGrid(MainActivity main) throws Exception {
        main.findViewById(R.id.buttonWhereabouts).performClick();
        // More than one child means at least one person row has loaded below the header row.
        waitFor(() -> main.findViewById(R.id.listWhereabouts) != null
                && ((TableLayout) main.findViewById(R.id.listWhereabouts)).getChildCount() > 1);
        return main.findViewById(R.id.listWhereabouts);
    }

    static List<String> row(TableLayout grid, int i) {
        List<String> l = new ArrayList<>();
        TableRow r = (TableRow) grid.getChildAt(i);
        // Every cell in a row is read as a TextView, name column included.
        for (int j = 0; j < r.getChildCount(); j++) l.add(((TextView) r.getChildAt(j)).getText().toString());
        return l;
    }

    static List<String> row(TableLayout grid, String name) {
        // Skips header row 0 and returns null when no row starts with that name, which the later
        // wait relies on.
        for (int i = 1; i < grid.getChildCount(); i++) if (row(grid, i).get(0).equals(name)) return row(grid, i);
        return null;
    }

    static List<String> names(TableLayout grid) {
        List<String> l = new ArrayList<>();
        for (int i = 1; i < grid.getChildCount(); i++) l.add(row(grid, i).get(0));
        return l;
    }

    static void choose(Spinner s, String location) {
        // Selects every entry whose location matches, so with duplicates the last one wins; with
        // no match the selection is left as it was.
        for (int i = 0; i < s.getAdapter().getCount(); i++)
            if (((whereabout_location) s.getAdapter().getItem(i)).wherelocation.equals(location)) s.setSelection(i);
    }

    static MyWhereaboutRowView openMine(MainActivity main) throws Exception {
        openGrid(main);
        main.findViewById(R.id.btnMyWhereabouts).performClick();
        // this week's Monday carries the seed's Other text once the saved days are loaded
        waitFor(() -> main.findViewById(R.id.Week1_Mon) != null && "Client visit".equals(((MyWhereaboutRowView) main.findViewById(R.id.Week1_Mon)).getOther()));
        return main.findViewById(R.id.Week1_Mon);
    }

    @Test
    public void gridShowsPeopleByDayRefetchesByGroupAndPages() throws Exception {
        where(50, monday, "Head Office", "Other", "Client visit");
        MainActivity main = signInToMain("asmith", "smith123");
        TableLayout grid = openGrid(main);
        // Column 1 is today; for example, if today is Wednesday, Monday is 5 days on, so col is 6.
        assertEquals(Arrays.asList("Name", "Today", "Tomorrow", today.plusDays(2).format(DMY)), row(grid, 0).subList(0, 4));
        // Nine cells: the name plus 8 date columns.
        assertEquals(9, row(grid, 0).size());
        List<String> alex = row(grid, "Alex Smith");
        // An AM location with an Other text shows both on two lines; the PM value "Other" is not
        // shown separately.
        assertEquals("Head Office\nClient visit", alex.get(col));
        // The day before Monday is a Sunday and shows "Weekend"; col is at least 2, so col - 1 is
        // always a date column.
        assertEquals("Weekend", alex.get(col - 1));
        // A day with no record shows " - ".
        assertEquals(" - ", row(grid, "Bailey Jones").get(col));

        ((Spinner) main.findViewById(R.id.dropPosition)).setSelection(1);
        // Choosing the second position refetches, and the grid then lists only that group's two
        // people.
        waitFor(() -> names(grid).equals(Arrays.asList("Casey Hart", "Robin Quinn")));

        main.findViewById(R.id.btnNext).performClick();
        // Next moves forward 8 days, one full page of date columns.
        waitFor(() -> row(grid, 0).get(1).equals(today.plusDays(8).format(DMY)));
        main.findViewById(R.id.btnPrev).performClick();
        waitFor(() -> row(grid, 0).get(1).equals("Today"));
    }

    @Test
    public void pagingStaysBetweenTodayAndThreeWeeksAhead() throws Exception {
        // a day past the first fetch's 27 days, on the last page
        LocalDate late = today.plusDays(27);
        while (late.getDayOfWeek().getValue() > 5) late = late.plusDays(1);
        where(70, late, "Head Office", "Head Office", null);
        // After three Next clicks the page starts 24 days ahead, so a record d days ahead sits in
        // column d - 24 + 1; day 27 gives column 4. The weekday shift keeps d between 27 and 29,
        // within the 8 columns.
        int lateCol = (int) ChronoUnit.DAYS.between(today, late) - 24 + 1;
        MainActivity main = signInToMain("asmith", "smith123");
        TableLayout grid = openGrid(main);
        View prev = main.findViewById(R.id.btnPrev), next = main.findViewById(R.id.btnNext);
        // Prev is hidden on the first page.
        assertNotEquals(View.VISIBLE, prev.getVisibility());
        for (int page = 1; page <= 3; page++) {
            assertEquals(View.VISIBLE, next.getVisibility());
            next.performClick();
            // Page p starts 8 × p days after today.
            String first = today.plusDays(8 * page).format(DMY);
            waitFor(() -> row(grid, 0).get(1).equals(first) && prev.getVisibility() == View.VISIBLE);
        }
        // the start is now 24 days ahead, past the 21 days Next allows
        waitFor(() -> row(grid, "Alex Smith").get(lateCol).startsWith("Head Office"));
        // With the start at 24 days, Next is hidden.
        assertNotEquals(View.VISIBLE, next.getVisibility());
        // a fetch that fails offline leaves the buttons to try again
        network(false);
        prev.performClick();
        settle();
        // The failed fetch leaves Prev visible.
        assertEquals(View.VISIBLE, prev.getVisibility());
        network(true);
        // Three Prev clicks get back to Today, which shows the offline click did not move the
        // start.
        for (int page = 1; page <= 3; page++) prev.performClick();
        waitFor(() -> row(grid, 0).get(1).equals("Today"));
        assertNotEquals(View.VISIBLE, prev.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());
    }

    @Test
    public void myWhereaboutsOnlyWhenRequired() throws Exception {
        MainActivity main = signInToMain("bjones", "jones123");
        openGrid(main);
        // For bjones the My whereabouts button is not shown.
        assertNotEquals(View.VISIBLE, main.findViewById(R.id.btnMyWhereabouts).getVisibility());
    }

    @Test
    public void savingNextWeekAddsAndUpdatesDaysAndTheGridShowsThem() throws Exception {
        JSONObject tue = where(60, monday.plusDays(1), "Head Office", "Head Office", null);
        JSONObject wed = where(61, monday.plusDays(2), "Head Office", "Head Office", null);
        MainActivity main = signInToMain("asmith", "smith123");
        openMine(main);
        // Moving to next week shows the second week's container, whose Monday has no saved record.
        main.findViewById(R.id.btnNextWeek).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.cntWeek2).getVisibility());

        MyWhereaboutRowView mon = main.findViewById(R.id.Week2_Mon);
        EditText other = mon.findViewById(R.id.txtOther);
        // The Other box stays hidden until Other is chosen, and it appears after that choice.
        assertNotEquals(View.VISIBLE, other.getVisibility());
        choose(mon.findViewById(R.id.dropAM), "Other");
        waitFor(() -> other.getVisibility() == View.VISIBLE);
        other.setText("Training day");
        // Wednesday of next week already has a record, so this change should update it.
        choose(main.findViewById(R.id.Week2_Wed).findViewById(R.id.dropAM), "Working From Home");
        main.findViewById(R.id.btnUpdate_Week2).performClick();
        waitFor(() -> "Whereabouts is updated".equals(ShadowToast.getTextOfLatestToast()));

        JSONObject added = stored(monday);
        // The new Monday record has PM "Other" although only AM was set, since an untouched PM
        // follows the AM.
        assertEquals(Arrays.asList("Other", "Other", "Training day"), Arrays.asList(added.get("wheream"), added.get("wherepm"), added.get("other")));
        // Days with no record are added too; Friday's PM is saved as "Riverside Depot".
        assertEquals("Riverside Depot", stored(monday.plusDays(4)).get("wherepm"));
        // wed is the live stored object, so the update shows here; its PM follows the new AM.
        assertEquals("Working From Home", wed.get("wherepm"));
        // Tuesday was left as seeded and gains no "lastupdated" key, so an unchanged day is not
        // updated.
        assertFalse(tue.has("lastupdated"));

        main.onBackPressed();
        waitFor(() -> main.findViewById(R.id.listWhereabouts) != null && row(main.findViewById(R.id.listWhereabouts), "Alex Smith") != null);
        // With AM set to Other, the grid cell for next Monday shows only the Other text.
        assertEquals("Training day", row(main.findViewById(R.id.listWhereabouts), "Alex Smith").get(col));
    }

    @Test
    public void asPerAmAndOtherRules() throws Exception {
        MainActivity main = signInToMain("asmith", "smith123");
        MyWhereaboutRowView mon = openMine(main);
        MyWhereaboutRowView wed = main.findViewById(R.id.Week1_Wed), fri = main.findViewById(R.id.Week1_Fri);
        // a saved PM equal to its AM shows as "As Per AM" with the PM spinner hidden; a different PM shows
        assertEquals("As Per AM", mon.getPM().wherelocation);
        // As Per AM hides the PM spinner, while Wednesday's different PM keeps it shown.
        assertFalse(mon.PMIsVisible());
        assertEquals("Riverside Depot", wed.getPM().wherelocation);
        assertTrue(wed.PMIsVisible());
        // Monday's saved Other text keeps its box visible.
        assertEquals(View.VISIBLE, mon.findViewById(R.id.txtOther).getVisibility());

        // Other chosen for PM alone shows the box; leaving Other hides it
        fri.findViewById(R.id.btnPM).performClick();
        choose(fri.findViewById(R.id.dropPM), "Other");
        // Other chosen for PM alone still shows Friday's box.
        waitFor(() -> fri.findViewById(R.id.txtOther).getVisibility() == View.VISIBLE);
        ((EditText) fri.findViewById(R.id.txtOther)).setText("Dentist");
        choose(wed.findViewById(R.id.dropAM), "Other");
        waitFor(() -> wed.findViewById(R.id.txtOther).getVisibility() == View.VISIBLE);
        choose(wed.findViewById(R.id.dropAM), "Head Office");
        // Leaving Other hides Wednesday's box again.
        waitFor(() -> wed.findViewById(R.id.txtOther).getVisibility() != View.VISIBLE);
        ((EditText) mon.findViewById(R.id.txtOther)).setText("Site survey");
        main.findViewById(R.id.btnUpdate_Week1).performClick();
        waitFor(() -> "Whereabouts is updated".equals(ShadowToast.getTextOfLatestToast()));

        // with(DayOfWeek.MONDAY) gives the Monday of the current week, on or before today, which
        // is the editor's Week1_Mon.
        LocalDate thisMonday = today.with(DayOfWeek.MONDAY);
        // a changed Other text alone is an update
        assertEquals("Site survey", stored(thisMonday).get("other"));
        JSONObject f = stored(thisMonday.plusDays(4));
        // Friday keeps its AM and saves PM "Other" with the text typed for it.
        assertEquals(Arrays.asList("Riverside Depot", "Other", "Dentist"), Arrays.asList(f.get("wheream"), f.get("wherepm"), f.get("other")));
        // "As Per AM" is saved as the AM; text is kept only with Other
        JSONObject tue = stored(thisMonday.plusDays(1));
        // Tuesday's As Per AM is saved as the AM value, with no Other text.
        assertEquals(Arrays.asList("Riverside Depot", "Riverside Depot", true), Arrays.asList(tue.get("wheream"), tue.get("wherepm"), tue.isNull("other")));
        // Wednesday went to Other and back, so no Other text is saved.
        assertTrue(stored(thisMonday.plusDays(2)).isNull("other"));
    }
}
