/*
 * Typed list of holiday_user records; getNew gives the base data_collection a new blank
 * holiday_user whenever it asks.
 */
package uk.co.telmerix.telmerix.core.api.data.collection;

import uk.co.telmerix.telmerix.core.api.data.data_collection;
import uk.co.telmerix.telmerix.core.api.data.record.holiday_user;

public class holiday_users extends data_collection<holiday_user> {
    @Override
    protected holiday_user getNew() { return new holiday_user(); }

}
// END class
