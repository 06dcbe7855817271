/*
 * Pairs a numeric department id with its name read from JSON. The constructor starts departmentid
 * at 0, and ReadFromJSON overwrites both fields and returns true.
 */
package uk.co.telmerix.telmerix.core.api.data.record;

import org.json.JSONObject;

import uk.co.telmerix.telmerix.core.api.data.data_record;

public class team extends data_record {

    public int            departmentid;
    public String         department;

    public team() { super(); departmentid = 0; }

    @Override
    public boolean ReadFromJSON(JSONObject jsonObject) {
        departmentid = GetNamedInteger(jsonObject, "departmentid");
        department = GetNamedString(jsonObject, "department");
        return true;
    }
}
