/*
 * Carries a status code and a message parsed from a JSON object, and ReadFromJSON returns true
 * after reading both.
 */
package uk.co.telmerix.telmerix.core.api.data.record;

import org.json.JSONObject;

import uk.co.telmerix.telmerix.core.api.data.data_record;

public class error_record extends data_record {
    public int     status;
    public String  message;

    @Override
    public boolean ReadFromJSON(JSONObject jsonObject) {
        status = GetNamedInteger(jsonObject, "status");
        message = GetNamedString(jsonObject, "message");
        return true;
    }

}
