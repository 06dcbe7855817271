/*
 * Describes one booking that overlaps a holiday, parsed from an element of that holiday's
 * overlapping array, with helpers that show its date range and a status label.
 */
package uk.co.telmerix.telmerix.core.api.data.record;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

import uk.co.telmerix.telmerix.core.api.data.data_record;
import uk.co.telmerix.telmerix.core.constants;

public class holidayoverlap extends data_record {

    public int                          holidayid;
    public String                       user;
    public Date                         holidaystart;
    public Date                         holidayend;
    public int                          confirmed;

    public holidayoverlap() { super(); holidayid = 0; }

    @Override
    public boolean ReadFromJSON(JSONObject jsonObject) {
        holidayid = GetNamedInteger(jsonObject, "holidayid");
        user = GetNamedString(jsonObject, "user");
        holidaystart = GetNamedDate(jsonObject, "holidaystart");
        holidayend = GetNamedDate(jsonObject, "holidayend");
        confirmed = GetNamedInteger(jsonObject, "confirmed");
        return true;
    }

    /**
     * Gives "start - end" with both dates in dd/MM/yyyy. It returns an empty string if either date
     * is missing, so a half-filled range is never shown.
     */
    public String dates() {
        if (holidaystart == null) return "";
        if (holidayend == null) return "";
        return new SimpleDateFormat("dd/MM/yyyy").format(holidaystart) + " - " + new SimpleDateFormat("dd/MM/yyyy").format(holidayend);
    }

    /**
     * Uses the same code-to-label mapping as holiday.status(). The confirmed value is compared
     * with each constants.HOLIDAY_STATUS value, and anything else yields "(none)".
     */
    public String status() {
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

}
