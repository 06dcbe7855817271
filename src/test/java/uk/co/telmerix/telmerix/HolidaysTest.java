/*
 * Exercises the holiday pages against the ApiStandIn store: the employee's allowance and period
 * tables, the date check and request flow, and a line manager's approve, decline and cancel
 * actions. Static helpers flatten view text, pick dates through the DatePickerDialog, run the date
 * check and read its five counters, and find list pages by the fragment tag PAGE. Expected values
 * are recomputed from the store's JSON. Tests that edit the store (offDays, removing holidays or
 * years) therefore do so before the page loads its data. The assertions pair confirmed 0 with
 * Pending, 1 with Approved, 2 with Denied and 3 with Cancelled.
 */
package uk.co.telmerix.telmerix;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DecimalFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import standin.ApiStandIn;
import uk.co.telmerix.telmerix.pages.HolidayApproveRequestsListPage;
import uk.co.telmerix.telmerix.pages.HolidayApproveUsersListPage;
import uk.co.telmerix.telmerix.pages.HolidayListPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Holidays, requesting one and approving them. Dates are relative to this week's Monday, as in the seed. */
public class HolidaysTest extends AppTest {
    /**
     * Zero-padded day/month/year, the form the rows use for start dates.
     */
    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    /**
     * Set when each test instance is made, so offsets always land on the same weekdays: mon+7 is
     * next Monday, mon+11 next Friday, mon+12 and mon+13 that weekend, mon+35 a Monday five weeks
     * on.
     */
    final LocalDate mon = LocalDate.now().with(DayOfWeek.MONDAY);

    /**
     * Walks the view tree depth first and returns each TextView's text followed by |, so a row
     * with a name and a count gives e.g. Alex Smith|4|. Buttons are TextViews and are included; a
     * TextView's own children are not visited, and a tree with no TextView gives "".
     */
    static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        String s = "";
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += text(((ViewGroup) v).getChildAt(i));
        return s;
    }

    /**
     * Reads one TextView of the activity by id; an id not in the layout gives a
     * NullPointerException rather than "".
     */
    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The text of the first row of a table or list that contains s, or "". */
    static String row(View table, String s) {
        ViewGroup t = (ViewGroup) table;
        // Only direct children count as rows, but each is flattened whole, so a match anywhere
        // inside a row selects it.
        for (int i = 0; i < t.getChildCount(); i++) if (text(t.getChildAt(i)).contains(s)) return text(t.getChildAt(i));
        return "";
    }

    /**
     * Asks the adapter for fresh views rather than laid-out children, so rows scrolled out of
     * sight are found too; returns -1 when no row matches.
     */
    static int find(ListView list, String s) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) if (text(list.getAdapter().getView(i, null, list)).contains(s)) return i;
        return -1;
    }

    /**
     * Uses the default locale's number format, which drops a zero fraction and keeps up to three
     * decimals: 22.0 prints as 22 and 4.5 as 4.5 in an English locale.
     */
    static String days(double d) {
        return DecimalFormat.getInstance().format(d);
    }

    /** Allocated (pending and approved) and pending days of a user's current-year holidays in the stand-in. */
    static double[] allocated(long user) throws Exception {
        // a[0] sums totaldays for confirmed 0 or 1, and a[1] for 0 only, so pending days count in
        // both totals.
        double[] a = new double[2];
        JSONArray hs = ApiStandIn.store().getJSONArray("holidays");
        for (int i = 0; i < hs.length(); i++) {
            JSONObject h = hs.getJSONObject(i);
            // Other users and other holiday years are skipped; asmith is userid 2 in the store.
            if (h.getLong("userid") != user || h.getInt("holyear") != 2) continue;
            if (h.getInt("confirmed") <= 1) a[0] += h.getDouble("totaldays");
            if (h.getInt("confirmed") == 0) a[1] += h.getDouble("totaldays");
        }
        return a;
    }

    /** Leaves the stand-in one bank holiday and one default day, so the counts don't hang on the time of year. */
    static void offDays(LocalDate bank, LocalDate dflt) throws Exception {
        // Each triple names a store array, the date field in it and the yyyy-MM-dd prefix to keep,
        // so every other bank and default day is removed.
        for (String[] k : new String[][] {{"bank", "bholdate", bank.toString()}, {"default", "dholdate", dflt.toString()}}) {
            JSONArray a = ApiStandIn.store().getJSONArray(k[0]);
            // Removing from the end keeps the indexes of entries not yet visited valid; startsWith
            // allows stored dates that carry a time after the date.
            for (int i = a.length() - 1; i >= 0; i--) if (!a.getJSONObject(i).getString(k[1]).startsWith(k[2])) a.remove(i);
        }
    }

    /**
     * Reads the store as it is now, so it reflects status changes made by the page; returns null
     * when no holidayid matches.
     */
    static JSONObject holiday(long id) throws Exception {
        JSONArray hs = ApiStandIn.store().getJSONArray("holidays");
        for (int i = 0; i < hs.length(); i++) if (hs.getJSONObject(i).getLong("holidayid") == id) return hs.getJSONObject(i);
        return null;
    }

    /**
     * The Allocated line contains pending only once the holiday summary has loaded, so every test
     * starts from a filled page.
     */
    MainActivity openHolidays(String user, String password) throws Exception {
        MainActivity main = signInToMain(user, password);
        main.findViewById(R.id.buttonCalendar).performClick();
        waitFor(() -> main.findViewById(R.id.txtHolidays_Allocated_Mobile) != null
                && text(main, R.id.txtHolidays_Allocated_Mobile).contains("pending"));
        return main;
    }

    /**
     * DatePickerDialog months run from 0, hence getMonthValue() - 1; the wait covers the dialog
     * closing after its positive button is clicked.
     */
    static void pick(MainActivity main, int button, LocalDate d) throws Exception {
        main.findViewById(button).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !dialog.isShowing());
    }

    /**
     * Sets the half-day spinners, runs the date check and returns its five big numbers in order:
     * days selected, bank holidays, default days, half days and days to submit. Position 0 reads
     * as AM and 1 as PM, so check(main, 1, 0) is a PM start with an AM end.
     */
    static String check(MainActivity main, int from, int to) {
        ((Spinner) main.findViewById(R.id.dropFrom)).setSelection(from);
        ((Spinner) main.findViewById(R.id.dropTo)).setSelection(to);
        main.findViewById(R.id.btnCheckHolidayDates).performClick();
        String s = "";
        for (int id : new int[] {R.id.cntHoliday_DaysSelected, R.id.cntHoliday_BankHolidays, R.id.cntHoliday_DefaultDays, R.id.cntHoliday_HalfDays, R.id.cntHolidaySubmit})
            s += ((TextView) main.findViewById(id).findViewById(R.id.txtBigNumber)).getText() + " ";
        return s.trim();
    }

    /**
     * Polls until the fragment tagged PAGE is the wanted class, has a view and its list has an
     * adapter, so callers can read rows at once.
     */
    static ListView list(MainActivity main, Class<? extends Fragment> page) throws Exception {
        waitFor(() -> {
            Fragment p = main.getSupportFragmentManager().findFragmentByTag("PAGE");
            return page.isInstance(p) && p.getView() != null && ((ListView) p.getView().findViewById(R.id.listItems)).getAdapter() != null;
        });
        return main.getSupportFragmentManager().findFragmentByTag("PAGE").getView().findViewById(R.id.listItems);
    }

    /**
     * Passes a row built by the adapter, so positions not laid out on screen can still be clicked.
     */
    static void open(ListView list, int i) {
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
    }

    @Test
    public void holidaysPageShowsAllowancePeriodsDefaultDaysAndRequests() throws Exception {
        MainActivity main = openHolidays("asmith", "smith123");
        // For asmith the approve button is gone entirely, not just hidden.
        assertEquals(View.GONE, main.findViewById(R.id.btnApproveHolidays).getVisibility());
        double[] a = allocated(2);
        // Remaining is 22 minus the allocated sum, with pending days included in both.
        assertEquals("Allowance: 22", text(main, R.id.txtHolidays_Allowance_Mobile));
        assertEquals("Allocated: " + days(a[0]) + " (inc " + days(a[1]) + " pending)", text(main, R.id.txtHolidays_Allocated_Mobile));
        assertEquals("Remaining: " + days(22 - a[0]), text(main, R.id.txtHolidays_Remaining_Mobile));
        JSONArray years = ApiStandIn.store().getJSONArray("years");
        // years index 1 is shown as the current period and index 2 as the next one.
        assertEquals("Holidays - " + years.getJSONObject(1).getString("holyear"), text(main, R.id.txtCurrentPeriodName));
        assertEquals("Holidays - " + years.getJSONObject(2).getString("holyear"), text(main, R.id.txtNextPeriodName));
        String current = text(main.findViewById(R.id.listRecords_CurrentPeriod));
        for (String s : new String[] {"Approved", "Pending", "Denied", "Cancelled"}) assertTrue(s, current.contains(s));
        assertTrue(text(main.findViewById(R.id.listRecords_NextPeriod)).contains("Pending"));
        String defaults = text(main.findViewById(R.id.listRecords_CurrentDefaultHolidays));
        JSONArray d = ApiStandIn.store().getJSONArray("default");
        // Only default days with dholyear 2 must appear, each shown as dd/MM/yyyy from the first
        // ten characters of its stored date.
        for (int i = 0; i < d.length(); i++)
            if (d.getJSONObject(i).getInt("dholyear") == 2)
                assertTrue(defaults.contains(LocalDate.parse(d.getJSONObject(i).getString("dholdate").substring(0, 10)).format(DMY)));
    }

    @Test
    public void requestingAHolidayChecksTheDatesAndComesBackPending() throws Exception {
        // Keeps a bank holiday on the Monday two weeks on and a default day on that Wednesday,
        // both inside the Friday-to-Friday range picked below.
        offDays(mon.plusDays(14), mon.plusDays(16));
        // none yet this year, so the current period's table starts hidden
        JSONArray hs = ApiStandIn.store().getJSONArray("holidays");
        for (int i = hs.length() - 1; i >= 0; i--) if (hs.getJSONObject(i).getLong("userid") == 2 && hs.getJSONObject(i).getInt("holyear") == 2) hs.remove(i);
        MainActivity main = openHolidays("asmith", "smith123");
        assertTrue(!main.findViewById(R.id.listRecords_CurrentPeriod).isShown());
        // Read after the removal, so both sums start at 0 here.
        double[] a = allocated(2);
        pick(main, R.id.dateStartdate, mon.plusDays(11));
        pick(main, R.id.dateEndDate, mon.plusDays(18));
        // Friday to the next Friday from PM to AM: 6 weekdays, 1 bank holiday, 1 default day, 2 half days, 3 to take
        assertEquals("6 1 1 2 3", check(main, 1, 0));
        main.findViewById(R.id.btnApply).performClick();
        // The toast is the sign that the request was accepted; the summary and table refresh
        // afterwards.
        waitFor(() -> "Holiday Submitted".equals(ShadowToast.getTextOfLatestToast()));
        // A PM start is shown with its half-day marker in front of the date.
        String start = "(PM) " + mon.plusDays(11).format(DMY);
        waitFor(() -> row(main.findViewById(R.id.listRecords_CurrentPeriod), start).contains("Pending")
                && text(main, R.id.txtHolidays_Allocated_Mobile).equals("Allocated: " + days(a[0] + 3) + " (inc " + days(a[1] + 3) + " pending)"));
        // The table that started hidden while empty shows once it has a row.
        assertTrue(main.findViewById(R.id.listRecords_CurrentPeriod).isShown());
    }

    @Test
    public void withoutANextPeriodTheCurrentOneStillShowsAndWithoutACurrentOneThePageStaysUp() throws Exception {
        JSONArray years = ApiStandIn.store().getJSONArray("years");
        // Dropping index 2 leaves no next period; the current table must still fill.
        years.remove(2);
        MainActivity main = openHolidays("asmith", "smith123");
        waitFor(() -> main.findViewById(R.id.listRecords_CurrentPeriod).isShown() && row(main.findViewById(R.id.listRecords_CurrentPeriod), "Approved").length() > 0);

        // With no year flagged current, openHolidays can't be used, as its pending text may never
        // appear; the test settles and checks only that the holiday page opened.
        years.getJSONObject(1).put("currentyr", 0);
        main.Signout();
        MainActivity again = signInToMain("asmith", "smith123");
        again.findViewById(R.id.buttonCalendar).performClick();
        settle();
        assertTrue(page(again) instanceof HolidayListPage);
    }

    @Test
    public void dateCheckHalfDaysAndTotals() throws Exception {
        // The bank and default days fall the week after the Monday-to-Friday range picked next, so
        // both counters stay 0.
        offDays(mon.plusDays(14), mon.plusDays(16));
        MainActivity main = openHolidays("asmith", "smith123");
        pick(main, R.id.dateStartdate, mon.plusDays(7));
        pick(main, R.id.dateEndDate, mon.plusDays(11));
        // Monday to Friday: AM to PM is whole days; an AM end or a PM start is half a day each
        assertEquals("5 0 0 0 5", check(main, 0, 1));
        // AM to AM makes the last day a half: 5 days, 1 half day, 4.5 to take; PM to PM does the
        // same to the first day.
        assertEquals("5 0 0 1 4.5", check(main, 0, 0));
        assertEquals("5 0 0 1 4.5", check(main, 1, 1));
        // A PM start and an AM end take half a day off each: 5 - 0.5 - 0.5 = 4.
        assertEquals("5 0 0 2 4", check(main, 1, 0));
        pick(main, R.id.dateEndDate, mon.plusDays(7));
        // One day from AM to AM is a single half day, leaving 0.5.
        assertEquals("1 0 0 1 0.5", check(main, 0, 0));
        // An end on the Sunday before the start is rejected with a toast instead of counts.
        pick(main, R.id.dateEndDate, mon.plusDays(6));
        check(main, 0, 1);
        assertEquals("The dates are not valid, please double check them and try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedRequestShowsTheServerMessage() throws Exception {
        MainActivity main = openHolidays("asmith", "smith123");
        int before = ApiStandIn.store().getJSONArray("holidays").length();
        // Saturday to Sunday: the check gives all zeros, and on submit the refusal text is shown
        // as a toast, with the holidays array length unchanged.
        pick(main, R.id.dateStartdate, mon.plusDays(12));
        pick(main, R.id.dateEndDate, mon.plusDays(13));
        assertEquals("0 0 0 0 0", check(main, 0, 1));
        main.findViewById(R.id.btnApply).performClick();
        waitFor(() -> "There are no working days in the dates chosen".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, ApiStandIn.store().getJSONArray("holidays").length());
    }

    @Test
    public void lineManagerApprovesAPendingRequestAndTheEmployeeSeesIt() throws Exception {
        MainActivity main = openHolidays("jmanager", "manager123");
        main.findViewById(R.id.btnApproveHolidays).performClick();
        ListView users = list(main, HolidayApproveUsersListPage.class);
        // Two users appear for jmanager, each row giving a name and a number, 4 for Alex Smith and
        // 2 for Bailey Jones.
        assertEquals(2, users.getAdapter().getCount());
        assertEquals("Alex Smith|4|", text(users.getAdapter().getView(0, null, users)));
        assertEquals("Bailey Jones|2|", text(users.getAdapter().getView(1, null, users)));
        open(users, 0);

        ListView requests = list(main, HolidayApproveRequestsListPage.class);
        assertEquals("Alex Smith", text(main, R.id.litPageHeader));
        // The AM start on the Monday five weeks on.
        String start = "(AM) " + mon.plusDays(35).format(DMY);
        // The position is kept to rebuild the row after each change, since getView returns a new
        // view every time.
        int i = find(requests, start);
        View row = requests.getAdapter().getView(i, null, requests);
        assertTrue(text(row).contains("Pending"));
        // The nested list under the request lists Bailey Jones first.
        ListView overlaps = row.findViewById(R.id.listOverlapping);
        assertTrue(text(overlaps.getAdapter().getView(0, null, overlaps)).startsWith("Bailey Jones|"));
        row.findViewById(R.id.btnApprove).performClick();
        waitFor(() -> text(requests.getAdapter().getView(i, null, requests)).contains("Approved"));
        // Once decided, the row's button grid is gone.
        assertEquals(View.GONE, requests.getAdapter().getView(i, null, requests).findViewById(R.id.gridButtons).getVisibility());
        // Holiday 2 is the request approved here; approval stores confirmed 1.
        assertEquals(1, holiday(2).getInt("confirmed"));

        main.Signout();
        MainActivity alex = openHolidays("asmith", "smith123");
        // After signing back in, the employee's own table shows the same start as Approved.
        assertTrue(row(alex.findViewById(R.id.listRecords_CurrentPeriod), start).contains("Approved"));
    }

    @Test
    public void declineAndCancelSetTheirStatusAndARefusedChangeStaysPending() throws Exception {
        // the users can't load offline; turned once the network is back, the page fetches them
        MainActivity first = openHolidays("jmanager", "manager123");
        network(false);
        first.findViewById(R.id.btnApproveHolidays).performClick();
        settle();
        network(true);
        MainActivity main = mainController.recreate().get();
        // Position 1 is Bailey Jones.
        open(list(main, HolidayApproveUsersListPage.class), 1);
        ListView requests = list(main, HolidayApproveRequestsListPage.class);
        // Bailey's request with an AM start on the Tuesday five weeks on.
        int i = find(requests, "(AM) " + mon.plusDays(36).format(DMY));

        // the stand-in no longer has the request: the change is refused and it stays Pending with its buttons
        JSONArray hs = ApiStandIn.store().getJSONArray("holidays");
        // The object is kept so that the same instance can be put back; removal matches it by
        // identity, not by content.
        JSONObject h5 = holiday(5);
        for (int k = 0; k < hs.length(); k++) if (hs.getJSONObject(k) == h5) hs.remove(k);
        View row = requests.getAdapter().getView(i, null, requests);
        row.findViewById(R.id.btnDecline).performClick();
        // The progress bar going away marks that the refused update has finished.
        waitFor(() -> row.findViewById(R.id.progressUpdateHolidayStatus).getVisibility() == View.GONE);
        // Rebuilt from the adapter to read the row's state after the refusal.
        View again = requests.getAdapter().getView(i, null, requests);
        assertTrue(text(again).contains("Pending"));
        assertEquals(View.VISIBLE, again.findViewById(R.id.btnDecline).getVisibility());

        // With the request back in the store, the same decline succeeds and stores confirmed 2.
        hs.put(h5);
        again.findViewById(R.id.btnDecline).performClick();
        waitFor(() -> text(requests.getAdapter().getView(i, null, requests)).contains("Denied"));
        assertEquals(2, h5.getInt("confirmed"));

        main.onBackPressed();
        // Back returns to the users list, where position 0 is Alex Smith.
        open(list(main, HolidayApproveUsersListPage.class), 0);
        ListView alex = list(main, HolidayApproveRequestsListPage.class);
        int j = find(alex, "(AM) " + mon.plusDays(35).format(DMY));
        alex.getAdapter().getView(j, null, alex).findViewById(R.id.btnCancel).performClick();
        waitFor(() -> text(alex.getAdapter().getView(j, null, alex)).contains("Cancelled"));
        // Cancelling stores confirmed 3 for holiday 2.
        assertEquals(3, holiday(2).getInt("confirmed"));
    }
}
