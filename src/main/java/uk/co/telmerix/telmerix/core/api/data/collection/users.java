/*
 * List of user records; ContainsWhereaboutDate returns true as soon as any user's own check
 * matches the given date, and returns false for an empty list.
 */
package uk.co.telmerix.telmerix.core.api.data.collection;

import java.util.Date;

import uk.co.telmerix.telmerix.core.api.data.data_collection;
import uk.co.telmerix.telmerix.core.api.data.record.user;

public class users extends data_collection<user> {
    @Override
    protected user getNew() { return new user(); }

    public boolean ContainsWhereaboutDate(Date Date) {
        for (int i=0;i<size();i++){
            if (get(i).ContainsWhereaboutDate(Date)) return true;
        }
        return false;
    }
}
