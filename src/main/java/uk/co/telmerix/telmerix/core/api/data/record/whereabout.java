/*
 * Holds one user's whereabouts entry for a single date, with a morning and an afternoon value,
 * filled from a JSON object through the named getters of data_record. IsDate matches the stored
 * date against a given day, and compareTo orders entries by their text.
 */
package uk.co.telmerix.telmerix.core.api.data.record;

import java.util.Date;

import org.json.JSONObject;

import uk.co.telmerix.telmerix.core.api.data.data_record;
import uk.co.telmerix.telmerix.core.common;

public class whereabout extends data_record
{
    public int whereamiid;
    public long userid;
    public String wheream;
    public int wheream_locationid;

    public String wherepm;
    public int wherepm_locationid;

    public String other;

    public Date lastupdated;
    public Date wheredate;

    @Override
    public boolean ReadFromJSON(JSONObject obj)
    {
        // RetVal is never changed, so the method reports true whatever the JSON holds.
        boolean RetVal = true;
        whereamiid = GetNamedInteger(obj, "whereamiid");
        userid = GetNamedInteger(obj, "userid");
        wheream = GetNamedString(obj, "wheream");
        wherepm = GetNamedString(obj, "wherepm");
        other = GetNamedString(obj, "other");

        lastupdated = GetNamedDate(obj, "lastupdated");
        wheredate = GetNamedDate(obj, "wheredate");
        return RetVal;
    }

    public boolean IsDate(Date dt)
    {
        // Date.compareTo gives 0 only for the same millisecond, so wheredate must equal exactly
        // what common.removeTime returns for dt; a null wheredate throws NullPointerException.
        return wheredate.compareTo(common.removeTime(dt)) == 0;
    }

    /**
     * Orders by wheream, then wherepm. For other, both null or the same text gives 0, and any
     * other difference gives -1 from either side. A null wheream or wherepm throws.
     */
    public int compareTo(whereabout other)
    {
        if(wheream.compareTo(other.wheream) != 0)
        {
            return wheream.compareTo(other.wheream);
        }
        if(wherepm.compareTo(other.wherepm) != 0)
        {
            return wherepm.compareTo(other.wherepm);
        }
        if(this.other == null && other.other == null)
        {
            return 0;
        }
        if(this.other != null && this.other.equals(other.other))
        {
            return 0;
        }
        return -1;
    }
}
