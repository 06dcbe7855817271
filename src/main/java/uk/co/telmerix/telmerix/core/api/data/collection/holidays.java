package uk.co.telmerix.telmerix.core.api.data.collection;

import uk.co.telmerix.telmerix.core.api.data.data_collection;
import uk.co.telmerix.telmerix.core.api.data.record.holiday;
import uk.co.telmerix.telmerix.core.constants;

public class holidays extends data_collection<holiday> {
    @Override
    protected holiday getNew() { return new holiday(); }

    public double TotalConfirmed(){
        double TEMP=0;
        for (int i=0;i<size();i++) {
          if (((holiday)get(i)).confirmed==constants.HOLIDAY_STATUS.APPROVED.toInt()) TEMP=TEMP+get(i).totaldays;
        }
        return TEMP;
    }

    public double TotalPending(){
        double TEMP=0;
        for (int i=0;i<size();i++) {
            if (((holiday)get(i)).confirmed==constants.HOLIDAY_STATUS.PENDING.toInt()) TEMP=TEMP+get(i).totaldays;
        }
        return TEMP;
    }
}
