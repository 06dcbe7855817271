/*
 * Carries one user's id and full name with eight date_ text fields, as plain public fields that
 * nothing here reads or fills.
 */
package uk.co.telmerix.telmerix.core.api.data.record;

import uk.co.telmerix.telmerix.core.api.data.data_record;

public class whereabout_summary_user extends data_record
{
    public int userid;
    public String fullname;

    public String date_1;
    public String date_2;
    public String date_3;
    public String date_4;
    public String date_5;
    public String date_6;
    public String date_7;
    public String date_8;

}
