/*
 * Backs a spinner of whereabout locations. ArrayAdapter inflates and recycles views from the
 * layout given at construction, the text is replaced with each entry's wherelocation, and
 * wherelocationid serves as the item ID.
 */
package uk.co.telmerix.telmerix.core.api.data.adapters;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import uk.co.telmerix.telmerix.core.api.data.collection.whereabout_locations;
import uk.co.telmerix.telmerix.core.api.data.record.whereabout_location;

public class locations_spin_adapter extends ArrayAdapter<whereabout_location> {
    private whereabout_locations values;
    private Context context;

    public locations_spin_adapter(Context context, int textViewResourceId, whereabout_locations objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.values = objects;
    }

    @Override
    public int getCount(){
        if (values == null)
            return 0;
        return values.size();
    }

    @Override
    public whereabout_location getItem(int position){
        return values.get(position);
    }

    @Override
    public long getItemId(int position){
        return values.get(position).wherelocationid;
    }

    /**
     * Returns the index of the first entry whose wherelocation equals from exactly, case included,
     * or -1; with entries Home, Office, Home, from Home gives 0.
     */
    public int getPosition(String from)
    {
        for (int i = 0; i < values.size(); i++)
            if (values.get(i).wherelocation.compareTo(from) == 0)
                return i;

        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppCompatTextView  label = (AppCompatTextView) super.getView(position, convertView, parent);
        label.setText(values.get(position).wherelocation);

        return label;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The cast requires the drop-down view to be an AppCompatCheckedTextView; another type
        // throws ClassCastException.
        final AppCompatCheckedTextView label = (AppCompatCheckedTextView) super.getDropDownView(position, convertView, parent);
        label.setText(values.get(position).wherelocation);


        return label;
    }

}
