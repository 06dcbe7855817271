/*
 * List of manager records; AddAny inserts an Any entry with managerid 0 at index 0.
 */
package uk.co.telmerix.telmerix.core.api.data.collection;

import uk.co.telmerix.telmerix.core.api.data.data_collection;
import uk.co.telmerix.telmerix.core.api.data.record.manager;

public class managers extends data_collection<manager> {
    @Override
    protected manager getNew() { return new manager(); }

    public void AddAny(){
        // Only the first element is checked: if its id is 0, Any is treated as present and nothing
        // is added.
        if (size()>0){
            if (get(0).managerid==0) {
                return;
            }
        }
        manager tempManager = new manager();
        tempManager.managerid = 0;
        tempManager.full_name = "Any";
        add(0,tempManager);
    }

}
// END class
