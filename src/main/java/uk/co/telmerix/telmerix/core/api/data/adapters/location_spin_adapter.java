/*
 * Backs a spinner of locations. ArrayAdapter builds and recycles the views from the layout given
 * at construction, and this class replaces their text with each location's name and reports
 * locationid as the item ID. getPosition maps a name back to its index.
 */
package uk.co.telmerix.telmerix.core.api.data.adapters;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import uk.co.telmerix.telmerix.core.api.data.collection.locations;
import uk.co.telmerix.telmerix.core.api.data.record.location;

public class location_spin_adapter extends ArrayAdapter<location> {
    private locations values;
    private Context context;

    public location_spin_adapter(Context context, int textViewResourceId, locations objects) {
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
    public location getItem(int position){
        return values.get(position);
    }

    @Override
    public long getItemId(int position){
        return values.get(position).locationid;
    }

    /**
     * Linear, case-sensitive exact match: for names Depot, Office, getPosition("Office") is 1 and
     * "office" is -1. values must not be null here, unlike in getCount.
     */
    public int getPosition(String from)
    {
        for (int i = 0; i < values.size(); i++)
            if (values.get(i).location.compareTo(from) == 0)
                return i;

        return -1;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast requires the layout's view to be an AppCompatTextView; any other type throws
        // ClassCastException.
        AppCompatTextView  label = (AppCompatTextView) super.getView(position, convertView, parent);
        label.setText(values.get(position).location);

        return label;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        final AppCompatCheckedTextView label = (AppCompatCheckedTextView) super.getDropDownView(position, convertView, parent);
        label.setText(values.get(position).location);

        return label;
    }

}
