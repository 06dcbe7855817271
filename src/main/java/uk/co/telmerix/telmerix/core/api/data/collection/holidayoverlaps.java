/*
 * Typed list of holidayoverlap records; getNew supplies data_collection with a new blank
 * holidayoverlap when it asks.
 */
package uk.co.telmerix.telmerix.core.api.data.collection;

import uk.co.telmerix.telmerix.core.api.data.data_collection;
import uk.co.telmerix.telmerix.core.api.data.record.holidayoverlap;

public class holidayoverlaps extends data_collection<holidayoverlap> {
    @Override
    protected holidayoverlap getNew() { return new holidayoverlap(); }
}
