/*
 * Typed list of toolbox_talk_type records; getNew supplies the blank toolbox_talk_type that
 * data_collection requests each time.
 */
package uk.co.telmerix.telmerix.core.api.data.collection;

import uk.co.telmerix.telmerix.core.api.data.data_collection;
import uk.co.telmerix.telmerix.core.api.data.record.toolbox_talk_type;

public class toolbox_talk_types extends data_collection<toolbox_talk_type> {
    @Override
    protected toolbox_talk_type getNew() {
        return new toolbox_talk_type();}

}
