/*
 * Maps a JSON object to a numeric identifier and a date using the inherited named getters, and
 * ReadFromJSON returns true once both fields are assigned.
 */
package uk.co.telmerix.telmerix.core.api.data.record;

import java.util.Date;

import org.json.JSONObject;

import uk.co.telmerix.telmerix.core.api.data.data_record;

public class bank_holiday extends data_record {

    public int               bholid;
    public Date              bholdate;

    @Override
    public boolean ReadFromJSON(JSONObject jsonObject) {
        bholid = GetNamedInteger(jsonObject, "bholid");
        bholdate = GetNamedDate(jsonObject, "bholdate");
        return true;
    }

}
