/*
 * Describes one named location that a whereabouts entry can point to, with its id and an
 * orderbatch number, built either through the three-argument constructor or empty and then filled
 * from JSON.
 */
package uk.co.telmerix.telmerix.core.api.data.record;

import org.json.JSONObject;

import uk.co.telmerix.telmerix.core.api.data.data_record;

public class whereabout_location extends data_record
{
    public int wherelocationid;
    public String wherelocation;
    public int orderbatch;

    /**
     * Left empty for ReadFromJSON to fill after construction.
     */
    public whereabout_location()
    {

    }

    public whereabout_location(int wherelocationid, String wherelocation, int orderbatch)
    {
        this.wherelocationid = wherelocationid;
        this.wherelocation = wherelocation;
        this.orderbatch = orderbatch;
    }

    @Override
    public boolean ReadFromJSON(JSONObject obj)
    {
        boolean RetVal = true;
        wherelocationid = GetNamedInteger(obj, "wherelocationid");
        wherelocation = GetNamedString(obj, "wherelocation");

        orderbatch = GetNamedInteger(obj, "orderbatch");
        return RetVal;
    }


}
