/*
 * Holds a person's directory details as text fields, all read from JSON by name, and derives a
 * last name from the display name.
 */
package uk.co.telmerix.telmerix.core.api.data.record;

import org.json.JSONObject;

import uk.co.telmerix.telmerix.core.api.data.data_record;

public class who extends data_record
{
    public String display_name;
    public String company_name;
    public String location;
    public String manager;
    public String company;
    public String image;
    public String thumbnail_photo;
    public String telephone_number;
    public String mobile;
    public String mail;
    public String department;
    public String job_title;

    @Override
    public boolean ReadFromJSON(JSONObject obj)
    {
        // RetVal is never set false here, so the method always returns true.
        boolean RetVal = true;
        company_name = GetNamedString(obj,"company_name");
        display_name = GetNamedString(obj,"display_name");
        location = GetNamedString(obj,"location");
        manager = GetNamedString(obj,"manager");
        company = GetNamedString(obj,"company");
        image = GetNamedString(obj,"image");
        thumbnail_photo = GetNamedString(obj,"thumbnail_photo");
        telephone_number = GetNamedString(obj,"telephone_number");
        mobile = GetNamedString(obj,"mobile");
        mail = GetNamedString(obj,"mail");
        department = GetNamedString(obj,"department");
        job_title = GetNamedString(obj,"job_title");
        return RetVal;
    }

    //Get the user last name
    public String lastname()
    {
        // Takes the text after the last space: "Ann Marie Lee" gives "Lee", a name with no space
        // is returned whole, and a trailing space, as in "Lee ", gives an empty string. A null
        // display_name throws NullPointerException.
        int pos = this.display_name.lastIndexOf(" ");
        if(pos==-1)
        {
            return this.display_name;
        }
        else
        {
            return this.display_name.substring(pos+1,this.display_name.length());
        }
    }

}
