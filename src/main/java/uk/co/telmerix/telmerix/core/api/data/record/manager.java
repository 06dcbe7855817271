/*
 * Holds a manager's id and name fields read from JSON. The id starts at 0 in the constructor, and
 * full_name is read as its own key rather than built from first_name and last_name.
 */
package uk.co.telmerix.telmerix.core.api.data.record;

import org.json.JSONObject;

import uk.co.telmerix.telmerix.core.api.data.data_record;

public class manager extends data_record {

    public int            managerid;
    public String         full_name;
    public String         first_name;
    public String         last_name;

    public manager() {
        super();
        managerid = 0;
    }

    @Override
    public boolean ReadFromJSON(JSONObject jsonObject) {
        managerid = GetNamedInteger(jsonObject, "managerid");
        full_name = GetNamedString(jsonObject, "full_name");
        first_name = GetNamedString(jsonObject, "first_name");
        last_name = GetNamedString(jsonObject, "last_name");
        return true;
    }

}
