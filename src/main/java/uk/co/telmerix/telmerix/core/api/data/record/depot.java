/*
 * Holds a depot's identifier, coordinates and contact details read from JSON, and builds a
 * multi-line postal address from the address fields and postcode.
 */
package uk.co.telmerix.telmerix.core.api.data.record;

import org.json.JSONObject;

import uk.co.telmerix.telmerix.core.api.data.data_record;

public class depot extends data_record {

    public long   locationid;
    public String wherelocation;
    public double locationlat;
    public double locationlon;
    public String postcode;
    public String address1;
    public String address2;
    public String address3;
    public String town;
    public String county;
    public String telephone;
    public String email;

    @Override
    public boolean ReadFromJSON(JSONObject jsonObject) {
        locationid = GetNamedInteger(jsonObject, "locationid");
        wherelocation = GetNamedString(jsonObject, "wherelocation");
        locationlat = GetNamedDouble(jsonObject, "locationlat");
        locationlon = GetNamedDouble(jsonObject, "locationlon");
        postcode = GetNamedString(jsonObject, "postcode");
        address1 = GetNamedString(jsonObject, "address1");
        address2 = GetNamedString(jsonObject, "address2");
        address3 = GetNamedString(jsonObject, "address3");
        town = GetNamedString(jsonObject, "town");
        county = GetNamedString(jsonObject, "county");
        telephone = GetNamedString(jsonObject, "telephone");
        email = GetNamedString(jsonObject, "email");
        return true;
    }

    /**
     * Joins the non-null address parts and the postcode with newlines, then normalises the text:
     * HTML line breaks and commas become newlines, &amp; becomes &, carriage returns are removed
     * and spaces next to newlines are trimmed.
     */
    public String formattedaddress() {
        String s = "";
        if (address1 != null) {
            s += address1 + "\n";
        }
        if (address2 != null) {
            s += address2 + "\n";
        }
        if (address3 != null) {
            s += address3 + "\n";
        }
        if (town != null) {
            s += town + "\n";
        }
        if (county != null) {
            s += county + "\n";
        }
        if (postcode != null) {
            s += postcode;
        }

        s = s.replace("<br />", "\n");
        s = s.replace("<br/>", "\n");
        s = s.replace("<br>", "\n");
        s = s.replace("&amp;", "&");
        // Commas are split before the space trimming below, so "1 High St, Unit 2" becomes "1 High
        // St\nUnit 2" rather than keeping a leading space.
        s = s.replace(",", "\n");
        s = s.replace("\r", "");
        s = s.replace(" \n", "\n");
        s = s.replace("\n ", "\n");
        // Each pass turns pairs of newlines into one, so these two passes reduce runs of up to
        // four consecutive newlines, such as those left by empty parts or split commas, to a
        // single newline.
        s = s.replace("\n\n", "\n");
        s = s.replace("\n\n", "\n");
        return s;
    }

}
