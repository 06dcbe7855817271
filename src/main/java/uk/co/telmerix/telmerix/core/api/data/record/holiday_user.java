/*
 * Groups a user's id and name with the holiday bookings nested under the "holidays" key of the
 * same JSON object, parsing each array entry as a holiday.
 */
package uk.co.telmerix.telmerix.core.api.data.record;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.telmerix.telmerix.core.api.data.collection.holidays;
import uk.co.telmerix.telmerix.core.api.data.data_record;

public class holiday_user extends data_record {
    public int     userid;
    public String  firstname;
    public String  lastname;
    public holidays Holidays;

    public holiday_user() {
       super();
       userid = 0;
       Holidays = null;
    }

    @Override
    public boolean ReadFromJSON(JSONObject jsonObject) {
        userid = GetNamedInteger(jsonObject, "userid");
        firstname = GetNamedString(jsonObject, "firstname");
        lastname = GetNamedString(jsonObject, "lastname");

        try {
            // getJSONArray throws when the key is missing or is not an array. The catch turns
            // that, or any failing entry, into Holidays being null, which discards entries already
            // added.
            JSONArray bookings_json = jsonObject.getJSONArray("holidays");
            for (int i = 0; i < bookings_json.length(); i++) {
                holiday h = new holiday();
                h.ReadFromJSON(bookings_json.getJSONObject(i));
                if (Holidays == null) {Holidays = new holidays();}
                Holidays.add(h);
            }
        } catch (Exception e) {Holidays = null;}

        return true;
    }

    /**
     * Skips an empty first or last name, so a blank firstname gives just the lastname.
     */
    public String fullname() {
        String s = "";
        if (!"".equals(firstname)) { s += firstname; s += " "; }
        if (!"".equals(lastname)) { s += lastname; }
        return s;
    }

    /**
     * Returns 0 when no bookings were parsed, because Holidays is then null.
     */
    public int holidaycount() {
        if (Holidays == null) return 0;
        return Holidays.size();
    }

}
