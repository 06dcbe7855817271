/*
 * List of location records; AddAny puts an entry named Any, with locationid 0, at index 0.
 */
package uk.co.telmerix.telmerix.core.api.data.collection;

import uk.co.telmerix.telmerix.core.api.data.data_collection;
import uk.co.telmerix.telmerix.core.api.data.record.location;

public class locations extends data_collection<location> {
    @Override
    protected location getNew() { return new location(); }

    public void AddAny(){
        // A first element with id 0 counts as Any already being present, so repeated calls add
        // nothing more.
        if (size()>0){
            if (get(0).locationid==0) {
                return;
            }
        }
        location tempLocation = new location();
        tempLocation.locationid = 0;
        tempLocation.location = "Any";
        add(0, tempLocation);
    }

}
// END class
