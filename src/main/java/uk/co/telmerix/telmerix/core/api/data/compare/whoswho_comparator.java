/*
 * Orders who records by the string that each record's lastname() method returns, compared with
 * String.compareTo.
 */
package uk.co.telmerix.telmerix.core.api.data.compare;

import java.util.Comparator;

import uk.co.telmerix.telmerix.core.api.data.record.who;

public class whoswho_comparator implements Comparator<who> {

    @Override
    public int compare(who lhs, who rhs) {
        return lhs.lastname().compareTo(rhs.lastname());
    }
}
