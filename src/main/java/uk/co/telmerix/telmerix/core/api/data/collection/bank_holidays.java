/*
 * Typed list of bank_holiday records; getNew supplies the blank bank_holiday that the base
 * data_collection asks for.
 */
package uk.co.telmerix.telmerix.core.api.data.collection;

import uk.co.telmerix.telmerix.core.api.data.data_collection;
import uk.co.telmerix.telmerix.core.api.data.record.bank_holiday;

public class bank_holidays extends data_collection<bank_holiday> {
    @Override
    protected bank_holiday getNew() { return new bank_holiday(); }
}
