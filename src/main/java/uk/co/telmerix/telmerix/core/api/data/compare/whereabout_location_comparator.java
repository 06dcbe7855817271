/*
 * Orders whereabout_location records by wherelocation using case-sensitive String.compareTo, so
 * Zeta sorts before alpha.
 */
package uk.co.telmerix.telmerix.core.api.data.compare;

import java.util.Comparator;

import uk.co.telmerix.telmerix.core.api.data.record.whereabout_location;

public class whereabout_location_comparator implements Comparator<whereabout_location> {

    @Override
    public int compare(whereabout_location lhs, whereabout_location rhs) {
        return lhs.wherelocation.compareTo(rhs.wherelocation);
    }
}
