/*
 * List of team records; AddAny puts an Any entry with departmentid 0 at the front.
 */
package uk.co.telmerix.telmerix.core.api.data.collection;

import uk.co.telmerix.telmerix.core.api.data.data_collection;
import uk.co.telmerix.telmerix.core.api.data.record.team;

public class teams extends data_collection<team> {
    @Override
    protected team getNew() { return new team(); }

    public void AddAny(){
        // The insert is skipped when the first team already has departmentid 0, so Any appears
        // only once.
        if (size()>0){
            if (get(0).departmentid==0) {
                return;
            }
        }
        team tempTeam = new team();
        tempTeam.departmentid = 0;
        tempTeam.department = "Any";
        add(0, tempTeam);
    }

}
