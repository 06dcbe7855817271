/*
 * Typed list of depot records; getNew hands data_collection a fresh depot whenever it needs one.
 */
package uk.co.telmerix.telmerix.core.api.data.collection;

import uk.co.telmerix.telmerix.core.api.data.data_collection;
import uk.co.telmerix.telmerix.core.api.data.record.depot;

public class depots extends data_collection<depot> {
    @Override
    protected depot getNew() { return new depot(); }

}
// END class
