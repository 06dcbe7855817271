/*
 * Holds three numeric allowance figures read from a JSON object through the inherited
 * GetNamedDouble helper, and ReadFromJSON returns true without reporting any parse failure.
 */
package uk.co.telmerix.telmerix.core.api.data.record;

import org.json.JSONObject;

import uk.co.telmerix.telmerix.core.api.data.data_record;

public class allowance extends data_record {
    public double allowance;
    public double remaining;
    public double allocated;

    @Override
    public boolean ReadFromJSON(JSONObject jsonObject) {
        allowance = GetNamedDouble(jsonObject, "allowance");
        remaining = GetNamedDouble(jsonObject, "remaining");
        allocated = GetNamedDouble(jsonObject, "allocated");
        return true;
    }

}
