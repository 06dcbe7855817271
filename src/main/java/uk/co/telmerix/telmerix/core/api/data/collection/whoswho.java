/*
 * Typed list of who records; getNew gives data_collection a fresh who on request.
 */
package uk.co.telmerix.telmerix.core.api.data.collection;

import uk.co.telmerix.telmerix.core.api.data.data_collection;
import uk.co.telmerix.telmerix.core.api.data.record.who;

public class whoswho extends data_collection<who> {

    @Override
    protected who getNew() { return new who(); }

}
