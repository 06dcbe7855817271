/*
 * Tests of the Who's who page. Each test signs in, opens the page from the navigation drawer and
 * works through the helpers below: select sets a filter spinner, and search types the text,
 * presses Search, waits for the progress indicator and reads back the full names in the result
 * list. The tests check the spinner sizes, that the filters combine, the empty-result label, the
 * mail and dial intents that a row's labels start, and that recreating the activity while the page
 * is loading keeps the page.
 */
package uk.co.telmerix.telmerix;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

import uk.co.telmerix.telmerix.pages.WhosWhoListPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WhosWhoListPageTest extends AppTest {

    /** Signs in and opens Who's who from the drawer; waits until every spinner is filled. */
    MainActivity openWhosWho() throws Exception {
        MainActivity main = signInToMain("asmith", "smith123");
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_whoswho));
        // The null test must come first, because findViewById gives null until the page's view is
        // in place, and calling getVisibility on null would throw before the wait could retry.
        waitFor(() -> main.findViewById(R.id.btnSearch) != null && main.findViewById(R.id.btnSearch).getVisibility() == View.VISIBLE);
        return main;
    }

    /**
     * Matches the exact, case-sensitive text of the view that the adapter builds for each
     * position, so the dropdown never has to be opened. The first match is selected. If no item
     * matches, an AssertionError naming the text fails the test.
     */
    static void select(MainActivity main, int spinnerId, String text) {
        Spinner s = main.findViewById(spinnerId);
        for (int i = 0; i < s.getCount(); i++)
            if (((TextView) s.getAdapter().getView(i, null, s)).getText().toString().equals(text)) {
                s.setSelection(i);
                return;
            }
        throw new AssertionError("no " + text);
    }

    /** Presses Search and returns the names shown, once the search has finished. */
    static String search(MainActivity main, String text) throws Exception {
        ((EditText) main.findViewById(R.id.editTextSearch)).setText(text);
        main.findViewById(R.id.btnSearch).performClick();
        // Without this wait the list would be read before the results arrive and would still show
        // the previous search.
        waitFor(() -> main.findViewById(R.id.progressGetWhosWho).getVisibility() == View.GONE);
        ListView list = main.findViewById(R.id.listWhosWho);
        String names = "";
        for (int i = 0; i < list.getCount(); i++)
            names += (i > 0 ? ", " : "") + ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.lblFullName)).getText();
        return names;
    }

    @Test
    public void searchShowsEveryMatchingRowOrTheEmptyLabelAndRowsMailAndDial() throws Exception {
        MainActivity main = openWhosWho();
        // Each count includes the "Any" entry that the second test selects on all four spinners.
        assertEquals(3, ((Spinner) main.findViewById(R.id.dropCompany)).getCount());
        assertEquals(5, ((Spinner) main.findViewById(R.id.dropTeam)).getCount());
        assertEquals(4, ((Spinner) main.findViewById(R.id.dropLocation)).getCount());
        assertEquals(3, ((Spinner) main.findViewById(R.id.dropManager)).getCount());

        select(main, R.id.dropCompany, "Northfield");
        assertEquals("Bailey Jones, Jamie Mason, Alex Smith", search(main, ""));
        ListView list = main.findViewById(R.id.listWhosWho);
        assertEquals(3, list.getChildCount()); // laid out: every row, not just the first
        assertEquals(View.GONE, main.findViewById(R.id.lblEmpty).getVisibility());

        // Index 2 is the last of the three rows in the order above. getNextStartedActivity hands
        // back started intents one at a time in order, so each click is checked against its own
        // intent.
        View row = list.getChildAt(2);
        row.findViewById(R.id.lblEmailAddress).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:alex.smith@company.example", mail.getDataString());
        row.findViewById(R.id.lblTelephone).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:01000 100002", dial.getDataString());

        // A search that matches nothing gives an empty string and shows lblEmpty, the opposite of
        // its GONE state after the first search.
        assertEquals("", search(main, "nobody"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.lblEmpty).getVisibility());
    }

    @Test
    public void anySpinnerSendsNoFilterAndChosenOnesAllApply() throws Exception {
        MainActivity main = openWhosWho();
        select(main, R.id.dropTeam, "Sales");
        assertEquals("Bailey Jones, Alex Smith", search(main, ""));
        // Selections stay set between searches, so each filter is put back to "Any" before the
        // next case; otherwise the Sales team would still narrow the company and location search.
        select(main, R.id.dropTeam, "Any");
        select(main, R.id.dropCompany, "Eastbrook");
        select(main, R.id.dropLocation, "Millbrook");
        assertEquals("Drew Ellis", search(main, ""));
        select(main, R.id.dropCompany, "Any");
        select(main, R.id.dropLocation, "Any");
        select(main, R.id.dropManager, "R.Quinn");
        // The text and the manager filter apply together, so only a row that matches both is
        // shown.
        assertEquals("Jamie Mason", search(main, "ma"));
        select(main, R.id.dropManager, "Any");
        // the whole text is sent, space included
        assertEquals("Alex Smith", search(main, "Sales Executive"));
    }

    @Test
    public void turningBeforeTheListsArriveKeepsTheAppRunning() throws Exception {
        MainActivity main = signInToMain("asmith", "smith123");
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_whoswho));
        // Runs the drawer's fragment transaction now, so the page is attached when the activity is
        // recreated, while its lists are still loading.
        main.getSupportFragmentManager().executePendingTransactions();
        MainActivity turned = mainController.recreate().get();
        // Lets the loads that began before the recreation finish against the new activity; the
        // test passes only if that does not crash and the page is still shown.
        settle();
        assertTrue(page(turned) instanceof WhosWhoListPage);
    }
}
