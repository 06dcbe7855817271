package uk.co.telmerix.telmerix.core.api.data.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import uk.co.telmerix.telmerix.core.api.data.collection.depots;
import uk.co.telmerix.telmerix.core.api.data.record.depot;

/**
 * Spinner adapter that labels each depot by its wherelocation. It reads straight from the depots
 * list it was given.
 */
public class depot_spin_adapter extends ArrayAdapter<depot> {
    private depots values;
    private Context context;

    public depot_spin_adapter(Context context, int textViewResourceId,   depots objects) {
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
    public depot getItem(int position){
        return values.get(position);
    }

    @Override
    public long getItemId(int position){
        // The row id is the depot's locationid, so ids are unique only if locationids are.
        return values.get(position).locationid;
    }
    /**
     * Returns the index of the first depot whose wherelocation exactly equals from,
     * case-sensitive. Returns -1 when nothing matches.
     */
    public int getPosition(String from)
    {
        for (int i = 0; i < values.size(); i++)
            if (values.get(i).wherelocation.compareTo(from) == 0)
                return i;

        return -1;
    }

    // This is for the "passive" state of the spinner
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A dynamic TextView is created for each spinner item
        TextView label = new TextView(context);
        // A bare TextView is built on each call and convertView is never reused, so the colour is
        // set here explicitly.
        label.setTextColor(Color.BLACK);
        label.setText(values.get(position).wherelocation);

        return label;
    }

    // And here is when the "chooser" is popped up
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView label = new TextView(context);
        label.setTextColor(Color.BLACK);
        label.setPadding(5,5,5,5);
        label.setText(values.get(position).wherelocation);

        // The parent's padding is set again every time a drop-down row is built.
        parent.setPadding(10,10,10,10);

        return label;
    }

}
