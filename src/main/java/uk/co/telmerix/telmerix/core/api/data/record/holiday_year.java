/*
 * Describes a holiday year read from JSON and, on request, loads its default and bank holiday
 * lists. ReadFromJSON sets holyrid, which GetDefaultHolidays and GetBankHolidays then pass to
 * app.CommonAPI, so those loaders need a prior read. Each loader returns whether a list came back.
 */
package uk.co.telmerix.telmerix.core.api.data.record;

import java.util.Date;

import org.json.JSONObject;

import uk.co.telmerix.telmerix.core.api.data.collection.bank_holidays;
import uk.co.telmerix.telmerix.core.api.data.collection.default_holidays;
import uk.co.telmerix.telmerix.core.api.data.data_record;

public class holiday_year extends data_record {
    public long                         holyrid;
    public String                       holyear;
    public int                          currentyr;
    public Date                         datedfrom;
    public Date                         datedto;
    /**
     * These two lists are filled only by GetDefaultHolidays and GetBankHolidays, never by
     * ReadFromJSON.
     */
    public default_holidays             DefaultHolidays = null;
    public bank_holidays                BankHolidays = null;

    @Override
    public boolean ReadFromJSON(JSONObject jsonObject) {
        holyrid = GetNamedInteger(jsonObject, "holyrid");
        holyear = GetNamedString(jsonObject, "holyear");
        currentyr = GetNamedInteger(jsonObject, "currentyr");
        datedfrom = GetNamedDate(jsonObject, "datedfrom");
        datedto = GetNamedDate(jsonObject, "datedto");
        return true;
    }

    /**
     * Prefixes the year text with "Holidays - ", and returns null rather than an empty string when
     * no year text was read.
     */
    public String HolidayYearFormatted() {
        if (holyear != null)
           return "Holidays - " + holyear;
        return null;
    }

    public boolean GetDefaultHolidays() {
        DefaultHolidays = app.CommonAPI.GetDefaultHolidays(holyrid);
        return DefaultHolidays != null;
    }

    public boolean GetBankHolidays() {
        BankHolidays = app.CommonAPI.GetBankHolidays(holyrid);
        return BankHolidays != null;
    }

}
