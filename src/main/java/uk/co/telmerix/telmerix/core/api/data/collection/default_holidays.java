/*
 * Typed list of default_holiday records; the base data_collection calls getNew whenever it needs a
 * new, blank default_holiday element.
 */
package uk.co.telmerix.telmerix.core.api.data.collection;

import uk.co.telmerix.telmerix.core.api.data.data_collection;
import uk.co.telmerix.telmerix.core.api.data.record.default_holiday;

public class default_holidays extends data_collection<default_holiday> {
    @Override
    protected default_holiday getNew() { return new default_holiday(); }
}
// END class
