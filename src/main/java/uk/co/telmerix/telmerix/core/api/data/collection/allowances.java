/*
 * Typed list of allowance records; getNew gives data_collection a fresh empty allowance when it
 * needs a new element.
 */
package uk.co.telmerix.telmerix.core.api.data.collection;

import uk.co.telmerix.telmerix.core.api.data.data_collection;
import uk.co.telmerix.telmerix.core.api.data.record.allowance;

public class allowances extends data_collection<allowance> {
    @Override
    protected allowance getNew() { return new allowance(); }
}
