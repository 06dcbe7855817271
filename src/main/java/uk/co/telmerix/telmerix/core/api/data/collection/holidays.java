/*
 * List of holiday records that also sums booked days by status: TotalConfirmed adds the totaldays
 * of approved holidays, and TotalPending adds those still pending.
 */
package uk.co.telmerix.telmerix.core.api.data.collection;

import uk.co.telmerix.telmerix.core.api.data.data_collection;
import uk.co.telmerix.telmerix.core.api.data.record.holiday;
import uk.co.telmerix.telmerix.core.constants;

public class holidays extends data_collection<holiday> {
    @Override
    protected holiday getNew() { return new holiday(); }

    public double TotalConfirmed(){
        double total=0;
        for (int i=0;i<size();i++) {
          // Status is matched on its int code; for example, approved bookings of 2.5 and 1 days
          // give 3.5, and other statuses add nothing.
          if (get(i).confirmed==constants.HOLIDAY_STATUS.APPROVED.toInt()) total=total+get(i).totaldays;
        }
        return total;
    }

    public double TotalPending(){
        double total=0;
        for (int i=0;i<size();i++) {
            if (get(i).confirmed==constants.HOLIDAY_STATUS.PENDING.toInt()) total=total+get(i).totaldays;
        }
        return total;
    }
}
