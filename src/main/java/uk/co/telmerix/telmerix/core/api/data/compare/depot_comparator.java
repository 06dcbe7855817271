/*
 * Orders depot records by wherelocation with case-sensitive String.compareTo, so uppercase names
 * sort before lowercase ones.
 */
package uk.co.telmerix.telmerix.core.api.data.compare;

import java.util.Comparator;

import uk.co.telmerix.telmerix.core.api.data.record.depot;

public class depot_comparator implements Comparator<depot> {

    @Override
    public int compare(depot lhs, depot rhs) {
        return lhs.wherelocation.compareTo(rhs.wherelocation);
    }
}
