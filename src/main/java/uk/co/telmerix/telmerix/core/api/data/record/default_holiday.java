/*
 * Reads an identifier, a date and a year from a JSON object and renders the date as text for
 * display.
 */
package uk.co.telmerix.telmerix.core.api.data.record;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

import uk.co.telmerix.telmerix.core.api.data.data_record;

public class default_holiday extends data_record {

    public int               dholid;
    public Date              dholdate;
    public int               dholyear;

    @Override
    public boolean ReadFromJSON(JSONObject jsonObject) {
        dholid = GetNamedInteger(jsonObject, "dholid");
        dholdate = GetNamedDate(jsonObject, "dholdate");
        dholyear = GetNamedInteger(jsonObject, "dholyear");
        return true;
    }

    /**
     * Formats dholdate with the pattern dd/MM/yyyy, so day and month are zero padded to two
     * digits, and returns an empty string rather than null when no date was read.
     */
    public String dholdate_Formatted() {
        if (dholdate == null) return "";
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        String formattedDate = formatter.format(dholdate);
        return formattedDate;
    }
}
