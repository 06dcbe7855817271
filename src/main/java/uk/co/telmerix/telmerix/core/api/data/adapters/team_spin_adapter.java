/*
 * Feeds a teams collection to a spinner, showing each team's department name in both the closed
 * spinner and its drop-down list. The superclass inflates rows from the given layout resource, and
 * this class replaces their text with department. getItemId exposes departmentid. getPosition maps
 * a department name back to a row index, so a caller can preselect a team by name.
 */
package uk.co.telmerix.telmerix.core.api.data.adapters;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import uk.co.telmerix.telmerix.core.api.data.collection.teams;
import uk.co.telmerix.telmerix.core.api.data.record.team;

public class team_spin_adapter extends ArrayAdapter<team> {

    private final Context context;
    private teams values;

    public team_spin_adapter(Context context, int resource, teams values) {
        super(context, resource, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public int getCount() {
        // Returns 0 when there is no collection, so the spinner is empty.
        return (values == null) ? 0 : values.size();
    }

    @Override
    public team getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns id 0 when the adapter has no collection.
        return (values == null) ? 0 : values.get(position).departmentid;
    }

    /**
     * Returns the first row whose department equals the argument exactly, case-sensitively, or -1.
     * For example, "Sales" matches "Sales" but not "sales".
     */
    public int getPosition(String department) {
        for(int i=0; i<values.size(); i++){
            if (values.get(i).department.compareTo(department) == 0) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout root must be an AppCompatTextView, and the drop-down layout's root must be an
        // AppCompatCheckedTextView.
        AppCompatTextView tv = (AppCompatTextView) super.getView(position, convertView, parent);
        tv.setText(values.get(position).department);
        return tv;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        AppCompatCheckedTextView tv = (AppCompatCheckedTextView) super.getDropDownView(position, convertView, parent);
        tv.setText(values.get(position).department);
        return tv;
    }

}
