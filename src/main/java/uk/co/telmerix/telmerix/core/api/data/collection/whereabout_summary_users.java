/*
 * Typed list of whereabout_summary_user records; getNew supplies the blank whereabout_summary_user
 * that the base data_collection asks for.
 */
package uk.co.telmerix.telmerix.core.api.data.collection;

import uk.co.telmerix.telmerix.core.api.data.data_collection;
import uk.co.telmerix.telmerix.core.api.data.record.whereabout_summary_user;

public class whereabout_summary_users extends data_collection<whereabout_summary_user> {

    @Override
    protected whereabout_summary_user getNew() {
        return new whereabout_summary_user();
    }

}
