/*
 * Signs in as bjones, opens the depots tile and checks the depot list. The test covers the names
 * in sorted order, one depot's address and phone number, and the map and dial intents fired by
 * that depot's row.
 */
package uk.co.telmerix.telmerix;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class DepotListPageTest extends AppTest {

    @Test
    public void tileListsDepotsByNameAndRowsOpenMapsAndDialer() throws Exception {
        MainActivity main = signInToMain("bjones", "jones123");
        waitFor(() -> main.findViewById(R.id.buttonDepots) != null);
        main.findViewById(R.id.buttonDepots).performClick();
        // The list fills after the page appears, so the wait covers both the view existing and all
        // three depots having arrived.
        waitFor(() -> main.findViewById(R.id.listDepotItems) != null && ((ListView) main.findViewById(R.id.listDepotItems)).getCount() == 3);
        ListView list = main.findViewById(R.id.listDepotItems);
        String[] names = {"Harbourside Depot", "Millbrook Depot", "Westgate Depot"};
        for (int i = 0; i < 3; i++)
            assertEquals(names[i], text(list.getAdapter().getView(i, null, list), R.id.txtTitle));

        // Row 1 is Millbrook, the middle name in sorted order; getView builds a fresh row, so its
        // click handlers can be exercised without it being on screen.
        View row = list.getAdapter().getView(1, null, list);
        // The address parts are joined with newlines into one description text.
        assertEquals("Mill Lane\nBrook Park\nMillbrook\nNorthshire\nMB3 4BB", text(row, R.id.txtDescription));
        assertEquals("01000 200002", text(row, R.id.txtPhoneNumber));

        row.findViewById(R.id.iconMap).performClick();
        Intent maps = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // The map link puts the depot's latitude and longitude, here 53.8 and -1.6, in the Google
        // Maps daddr (destination) parameter.
        assertEquals("http://maps.google.com/maps?daddr=53.8,-1.6", maps.getDataString());
        row.findViewById(R.id.txtPhoneNumber).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        // ACTION_DIAL only fills the dialler with the number, so no call permission is involved.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:01000 200002", dial.getDataString());
    }
}
