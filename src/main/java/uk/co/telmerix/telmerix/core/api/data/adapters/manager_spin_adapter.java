/*
 * Feeds a managers collection to a spinner, showing each manager's full_name in both the closed
 * spinner and its drop-down list. The superclass inflates each row from the layout resource passed
 * to the constructor, and this class then replaces the text with full_name. getItemId exposes
 * managerid. getPosition does the reverse lookup from a displayed name to a row index, so a caller
 * can preselect a manager by name.
 */
package uk.co.telmerix.telmerix.core.api.data.adapters;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import uk.co.telmerix.telmerix.core.api.data.collection.managers;
import uk.co.telmerix.telmerix.core.api.data.record.manager;

public class manager_spin_adapter extends ArrayAdapter<manager> {

    private final Context context;
    private managers values;

    public manager_spin_adapter(Context context, int resource, managers values) {
        super(context, resource, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public int getCount() {
        // Returns 0 when the adapter was built without a collection, so the spinner shows no rows.
        return (values == null) ? 0 : values.size();
    }

    @Override
    public manager getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        return values.get(position).managerid;
    }

    /**
     * Linear scan that returns the first row whose full_name is exactly equal to the argument,
     * comparing case-sensitively through compareTo. For rows "Ann" and "Bob", "Bob" gives 1 and
     * "bob" gives -1.
     */
    public int getPosition(String fullname) {
        for(int i=0; i<values.size(); i++){
            if (values.get(i).full_name.compareTo(fullname) == 0) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast requires the resource layout's root view to be an AppCompatTextView. The
        // superclass first fills the row from the item's toString, and that text is then
        // overwritten with full_name.
        AppCompatTextView tv = (AppCompatTextView) super.getView(position, convertView, parent);
        tv.setText(values.get(position).full_name);
        return tv;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The drop-down cast has the same requirement, but for an AppCompatCheckedTextView, so the
        // spinner's layout and drop-down layout must match these two view types.
        AppCompatCheckedTextView tv = (AppCompatCheckedTextView) super.getDropDownView(position, convertView, parent);
        tv.setText(values.get(position).full_name);
        return tv;
    }

}
