/*
 * Orders toolbox_talk_type records by onlinedocumenttype with case-sensitive String.compareTo, so
 * capitalised names come before lowercase ones.
 */
package uk.co.telmerix.telmerix.core.api.data.compare;

import java.util.Comparator;

import uk.co.telmerix.telmerix.core.api.data.record.toolbox_talk_type;

public class toolboxtalktype_comparator implements Comparator<toolbox_talk_type> {

    @Override
    public int compare(toolbox_talk_type lhs, toolbox_talk_type rhs) {
        return lhs.onlinedocumenttype.compareTo(rhs.onlinedocumenttype);
    }
}
