/*
 * Represents a holiday booking read from JSON, with start and end dates, period text for each end,
 * a numeric status, a day count and an optional list of overlapping bookings. ReadFromJSON fills
 * the scalar fields first and then builds overlapping from the nested array, and the display
 * helpers read those fields afterwards. status() maps the confirmed code through
 * constants.HOLIDAY_STATUS, and hasOverlapping() reports whether any overlap was parsed.
 */
package uk.co.telmerix.telmerix.core.api.data.record;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.telmerix.telmerix.core.api.data.collection.holidayoverlaps;
import uk.co.telmerix.telmerix.core.api.data.data_record;
import uk.co.telmerix.telmerix.core.constants;

public class holiday extends data_record {

    public long                         holidayid;
    public long                         userid;
    public Date                         holidaystart;
    public Date                         holidayend;
    public String                       fhdstart;
    public String                       fhdend;
    public int                          confirmed;
    public double                       totaldays;
    public String                       msrepl_tran_version;
    public int                          holyear;
    public int                          linemanager;
    public String                       comments;
    public Date                         dateentered;
    /**
     * Stays null when the JSON has no overlapping key, has an empty array or has one that cannot
     * be read. hasOverlapping() treats null as no overlaps.
     */
    public holidayoverlaps              overlapping = null;

    @Override
    public boolean ReadFromJSON(JSONObject jsonObject) {
        holidayid = GetNamedInteger(jsonObject, "holidayid");
        userid = GetNamedInteger(jsonObject, "userid");
        holidaystart = GetNamedDate(jsonObject, "holidaystart");
        holidayend = GetNamedDate(jsonObject, "holidayend");
        fhdstart = GetNamedString(jsonObject, "fhdstart");
        fhdend = GetNamedString(jsonObject, "fhdend");
        confirmed = GetNamedInteger(jsonObject, "confirmed");
        totaldays = GetNamedDouble(jsonObject, "totaldays");
        msrepl_tran_version = GetNamedString(jsonObject, "msrepl_tran_version");
        holyear = GetNamedInteger(jsonObject, "holyear");
        linemanager = GetNamedInteger(jsonObject, "linemanager");
        comments = GetNamedString(jsonObject, "comments");
        dateentered = GetNamedDate(jsonObject, "dateentered");

        // Any exception while reading the array is caught and sets overlapping to null. This drops
        // overlaps already added but keeps the fields read above.
        try {
            // Reset first, so reading new JSON into the same object does not keep overlaps from
            // the previous read.
            overlapping = null;
            if (jsonObject.has("overlapping")) {
                JSONArray overlapping_json = jsonObject.getJSONArray("overlapping");
                for (int i = 0; i < overlapping_json.length(); i++) {
                    holidayoverlap item = new holidayoverlap();
                    item.ReadFromJSON(overlapping_json.getJSONObject(i));
                    // The collection is created only on the first item, so an empty array leaves
                    // overlapping null rather than empty.
                    if (overlapping == null) {overlapping = new holidayoverlaps();}
                    overlapping.add(item);
                }
            }
        } catch (Exception e) { overlapping = null; }
        return true;
    }

    public String status() {
        // Each HOLIDAY_STATUS value is compared in turn, and a code matching none of them falls
        // through to "(none)".
        if (confirmed == constants.HOLIDAY_STATUS.APPROVED.toInt()) {
            return "Approved";
        } else if ( confirmed == constants.HOLIDAY_STATUS.CANCELLED.toInt() ) {
            return "Cancelled";
        } else if ( confirmed == constants.HOLIDAY_STATUS.DENIED.toInt() ) {
            return "Denied";
        }else if ( confirmed == constants.HOLIDAY_STATUS.PENDING.toInt() ) {
            return "Pending";
        }
        return "(none)";
    }

    /**
     * Puts fhdstart in brackets before the dd/MM/yyyy start date. EndDateWithPeriod mirrors this,
     * with fhdend after the end date, and both return an empty string when their date is null.
     */
    public String StartDateWithPeriod() {
        if (holidaystart == null) return "";
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        String formattedDate = formatter.format(holidaystart);
        return "("+fhdstart+") " + formattedDate;
    }

    public String EndDateWithPeriod() {
        if (holidayend == null) return "";
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        String formattedDate = formatter.format(holidayend);
        return formattedDate + " ("+fhdend+")";
    }

    public String dateentered_Formatted() {
        if (dateentered == null) return "";
        // Unlike the other date helpers here, this pattern also shows the 24-hour time.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        String formattedDate = formatter.format(dateentered);
        return formattedDate;
    }

    public boolean hasOverlapping() {
        if (overlapping == null) return false;
        return overlapping.size() > 0;
    }
}
