/*
 * Builds a list of records from JSON text. Each parsed object becomes a new element from getNew,
 * is filled by its own ReadFromJSON and is appended to the list, which is not cleared first.
 */
package uk.co.telmerix.telmerix.core.api.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.telmerix.telmerix.TelmeRixApplication;

public abstract class data_collection<T> extends ArrayList<T> {

    transient protected TelmeRixApplication app;

    public void setApp(TelmeRixApplication app)
    {
        this.app = app;
    }

    protected void NotifyUpdated(Object client)
    {
    }

    //need to implement this method in the subcollection class
    protected T getNew()
    {
        // Returning null here makes the parse loops fail with a NullPointerException, so a
        // subclass must override getNew and return a data_record subclass instance.
        return  null;
    }


    public boolean ReadFromJSON_Array(String JSONString) {
        JSONArray records;

        try {
            records = new JSONArray(JSONString);
        } catch (final JSONException e) {
            return false;
        }

        for (int i = 0; i < records.length(); i++) {
            JSONObject jrec;

            try {
                jrec = records.getJSONObject(i);
            } catch (final JSONException e) {
                return false;
            }

            T data_item = getNew();
            if (((data_record)data_item).ReadFromJSON(jrec) == false) {
                // A failure stops the loop and returns false, but elements added before it stay in
                // the list.
                return false;
            } else {
                ((data_record)data_item).setApp(app);
                add(data_item);
            }
        }

        return true;
    }

    public boolean ReadFromJSON_Object(String JSONString) {
        JSONObject rec;

        try {
            rec = new JSONObject(JSONString);
        } catch (final JSONException e) {
            return false;
        }

        T data_item = getNew();
        // Unlike the array path, the single record is added without setApp.
        if (((data_record)data_item).ReadFromJSON(rec) == false) return false;

        add(data_item);

        return true;
    }
}
