/*
 * Holds a user profile read from JSON, covering names, payroll number, holiday entitlement and
 * directory fields. ReadFromJSON fills only the scalar fields and leaves Holidays, Whereabouts and
 * Allowance untouched. GetAllowance fetches Allowance afterwards using UserID, so it needs a prior
 * read. ContainsWhereaboutDate checks a date against Whereabouts once that collection has been
 * assigned.
 */
package uk.co.telmerix.telmerix.core.api.data.record;

import java.util.Date;

import org.json.JSONObject;

import uk.co.telmerix.telmerix.core.api.data.collection.holidays;
import uk.co.telmerix.telmerix.core.api.data.collection.whereabouts;
import uk.co.telmerix.telmerix.core.api.data.data_record;

public class user extends data_record {

    public long      UserID;
    public String    firstname;
    public String    lastname;
    public int       parked;
    public String    domainun;
    public long      Payrollno;
    public int       daysholiday;
    public int       inductioncomplete;
    public int       linemanager;
    public int       daysholidaynext;
    public int       whereaboutsrqd;
    public String    ldapname;
    public String    ldaptitle;
    public String    ldapdepartmnt;
    public String    ldaptel;
    public String    ldapmob;
    public String    ldapmail;
    public String    ldaplocation;
    public String    ldapphoto;
    public String    afiwtitle;
    public String    afiwposition;
    public String    manager;
    public String    sn;
    public String    location;
    public String    locationname;
    public int       isalinemanager;
    /**
     * ReadFromJSON fills none of these three. They stay null until assigned or, for Allowance,
     * until GetAllowance runs.
     */
    public holidays  Holidays;
    public whereabouts Whereabouts;
    public allowance Allowance;


    /**
     * Returns null rather than a partial name unless both names are present; e.g. firstname "A"
     * with lastname null gives null.
     */
    public String FullName() {
        if (firstname != null && lastname != null) {
            return firstname + " " + lastname;
        }
        return null;
    }

    @Override
    public boolean ReadFromJSON(JSONObject jsonObject) {
        UserID = GetNamedInteger(jsonObject, "UserID");
        firstname = GetNamedString(jsonObject, "firstname");
        lastname = GetNamedString(jsonObject, "lastname");
        parked = GetNamedInteger(jsonObject, "parked");
        domainun = GetNamedString(jsonObject, "domainun");
        Payrollno =  GetNamedInteger(jsonObject, "Payrollno");
        daysholiday = GetNamedInteger(jsonObject, "daysholiday");
        inductioncomplete = GetNamedInteger(jsonObject, "inductioncomplete");
        linemanager = GetNamedInteger(jsonObject, "linemanager");
        daysholidaynext = GetNamedInteger(jsonObject, "daysholidaynext");
        whereaboutsrqd = GetNamedInteger(jsonObject, "whereaboutsrqd");
        ldapname = GetNamedString(jsonObject, "ldapname");
        ldaptitle = GetNamedString(jsonObject, "ldaptitle");
        ldapdepartmnt = GetNamedString(jsonObject, "ldapdepartmnt");
        ldaptel = GetNamedString(jsonObject, "ldaptel");
        ldapmob = GetNamedString(jsonObject, "ldapmob");
        ldapmail = GetNamedString(jsonObject, "ldapmail");
        ldaplocation = GetNamedString(jsonObject, "ldaplocation");
        ldapphoto = GetNamedString(jsonObject, "ldapphoto");
        afiwtitle = GetNamedString(jsonObject, "afiwtitle");
        afiwposition = GetNamedString(jsonObject, "afiwposition");
        manager = GetNamedString(jsonObject, "manager");
        sn = GetNamedString(jsonObject, "sn");
        location = GetNamedString(jsonObject, "location");
        locationname = GetNamedString(jsonObject, "locationname");
        isalinemanager = GetNamedInteger(jsonObject, "isalinemanager");
        return true;
    }

    /**
     * Replaces any previous Allowance with the result of app.CommonAPI.GetAllowance for UserID and
     * returns whether that result is non-null. A null result leaves Allowance null rather than
     * stale.
     */
    public boolean GetAllowance() {
        if (Allowance != null) { Allowance = null; }
        Allowance = app.CommonAPI.GetAllowance(UserID);
        return Allowance != null;
    }

    /**
     * Returns false for a null or empty Whereabouts, so Whereabouts.ContainsDate is only called on
     * a non-empty collection.
     */
    public boolean ContainsWhereaboutDate(Date _d) {
        if (Whereabouts == null) return false;
        if (Whereabouts.size() == 0)  return false;
        if (Whereabouts.ContainsDate(_d)) return true;
        return false;
    }
}
