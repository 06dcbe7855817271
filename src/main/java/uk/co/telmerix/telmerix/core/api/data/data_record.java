/*
 * Base for records read from JSON: a subclass overrides ReadFromJSON and fills its fields through
 * the GetNamed helpers, each of which turns a missing or unreadable value into null or 0 instead
 * of throwing.
 */
package uk.co.telmerix.telmerix.core.api.data;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.telmerix.telmerix.TelmeRixApplication;

public abstract class data_record implements Serializable {

    /**
     * transient, so a deserialized record has no app until setApp is called again.
     */
    transient protected TelmeRixApplication app;

    public void setApp(TelmeRixApplication app)
    {
        this.app = app;
    }

    //methods to be overridden by subclass
    protected void RecordHasChanged(Object client) {}
    /**
     * The base version fails, so ReadFromJSON_String returns false for any class that does not
     * override it.
     */
    public boolean ReadFromJSON(JSONObject jrec) {
        return false;
    }

    //concrete methods for subclass
    public boolean ReadFromJSON_String(String jsonString)
    {
        JSONObject json_obj;

        try {
            json_obj = new JSONObject(jsonString);
        } catch (final JSONException e) {
            return false;
        }

        if (!ReadFromJSON(json_obj)) return false;
        return true;
    }
    protected boolean m_hasChanged = false;


    public String GetNamedString(JSONObject jrec, String name) {
        String str;

        try
        {
            str = jrec.getString(name);
        }
        catch (final JSONException e)
        {
            return null;
        }

        // The literal text "null" also maps to null.
        if (str.compareTo("null") == 0) return null;
        return str;
    }

    public Date GetNamedDate(JSONObject jrec, String name) {
        String date;

        try
        {
            date = jrec.getString(name);

            if (date.compareTo("null") == 0) return null;

            // A fresh formatter per call means none is shared across threads; text not matching
            // the pattern, such as a value without fractional seconds, returns null.
            SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
            return dtFormat.parse(date);
        }
        catch (final JSONException e) {
            return null;
        } catch (final ParseException e) {
            return null;
        }
    }

    public double GetNamedDouble(JSONObject jrec, String name) {
        try {
            return jrec.getDouble(name);

        } catch (final JSONException e) {
            // A missing or non-numeric value reads as 0, the same as a real 0.
            return 0;
        }
    }

    public int GetNamedInteger(JSONObject jrec, String name) {
        try {
            return jrec.getInt(name);

        } catch (final JSONException e) {
            return 0;
        }
    }

    public boolean hasChanged()
    {
        return m_hasChanged;
    }
}
