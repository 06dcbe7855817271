/*
 * Typed list of whereabout_location records; getNew gives data_collection a fresh
 * whereabout_location whenever it needs one.
 */
package uk.co.telmerix.telmerix.core.api.data.collection;

import uk.co.telmerix.telmerix.core.api.data.data_collection;
import uk.co.telmerix.telmerix.core.api.data.record.whereabout_location;

public class whereabout_locations extends data_collection<whereabout_location> {

    @Override
    protected whereabout_location getNew() { return new whereabout_location(); }

}
