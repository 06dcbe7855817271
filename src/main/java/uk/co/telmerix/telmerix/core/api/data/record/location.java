/*
 * Pairs a numeric location id with its name read from JSON. The constructor starts the id at 0 and
 * ReadFromJSON overwrites both fields.
 */
package uk.co.telmerix.telmerix.core.api.data.record;

import org.json.JSONObject;

import uk.co.telmerix.telmerix.core.api.data.data_record;

public class location extends data_record {

    public int            locationid;
    public String         location;

    public location() {
        super();
        locationid = 0;
    }

    @Override
    public boolean ReadFromJSON(JSONObject jsonObject) {
        locationid = GetNamedInteger(jsonObject, "locationid");
        location = GetNamedString(jsonObject, "location");
        return true;
    }

}
