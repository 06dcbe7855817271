/*
 * List of whereabout records that gives a person's morning or afternoon place on a date. GetAM and
 * GetPM use the first record whose IsDate matches, or return null if no record does.
 */
package uk.co.telmerix.telmerix.core.api.data.collection;

import java.util.Date;

import uk.co.telmerix.telmerix.core.api.data.data_collection;
import uk.co.telmerix.telmerix.core.api.data.record.whereabout;

public class whereabouts extends data_collection<whereabout> {

    @Override
    protected whereabout getNew() { return new whereabout(); }

    public String GetAM(Date Date){
        for (int i=0;i<size();i++){
            if (get(i).IsDate(Date)) {
                // The literal value Other is replaced by the free-text other field.
                if (get(i).wheream.compareTo("Other")==0) return get(i).other;
                return get(i).wheream;
            }
        }
        return null;
    }

    public String GetPM(Date Date){
        for (int i=0;i<size();i++){
            if (get(i).IsDate(Date)) {
                if (get(i).wherepm.compareTo("Other")==0) return get(i).other;
                return get(i).wherepm;
            }
        }
        return null;
    }

    public boolean ContainsDate(Date Date){
        // Returns true when either half-day lookup returns a value; GetPM runs only when GetAM
        // gives null.
        if (GetAM(Date)==null) {
            if (GetPM(Date)==null) {
                return false;
            }else{
                return true;
            }
        }else{
            return true;
        }
    }

}
