/*
 * Typed list of toolbox_talk records; getNew hands data_collection a new, empty toolbox_talk when
 * asked.
 */
package uk.co.telmerix.telmerix.core.api.data.collection;

import uk.co.telmerix.telmerix.core.api.data.data_collection;
import uk.co.telmerix.telmerix.core.api.data.record.toolbox_talk;

public class toolbox_talks extends data_collection<toolbox_talk> {
    @Override
    protected toolbox_talk getNew() {
        return new toolbox_talk();}

}
