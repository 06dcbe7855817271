/*
 * Holds holiday_year records and finds the period whose currentyr is 1, and the period after it.
 * NextPeriod calls CurrentPeriod first, and each method stores the id it finds in a public field;
 * when nothing matches, that field keeps its old value.
 */
package uk.co.telmerix.telmerix.core.api.data.collection;

import uk.co.telmerix.telmerix.core.api.data.data_collection;
import uk.co.telmerix.telmerix.core.api.data.record.holiday_year;

public class holiday_years extends data_collection<holiday_year>{
    public long CurrentPeriod_holyrid = 0;
    public long NextPeriod_holyrid = 0;

    @Override
    protected holiday_year getNew() { return new holiday_year(); }

    public holiday_year CurrentPeriod(){
        for (int i=0;i<size();i++) {
            if (get(i).currentyr==1) {
                CurrentPeriod_holyrid=get(i).holyrid;
                return get(i);
            }
        }
        return null;
    }

    public  holiday_year NextPeriod(){
        holiday_year CurrentYear = CurrentPeriod();
        if (CurrentYear == null) return null;
        for (int i=0;i<size();i++) {
            // The first higher holyrid in list order wins, so the result is the immediate next
            // period only when records are in ascending holyrid order.
            if (get(i).holyrid>CurrentYear.holyrid) {
                NextPeriod_holyrid=get(i).holyrid;
                return get(i);
            }
        }
        return null;
    }

}
// END class
