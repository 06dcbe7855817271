/*
 * Lists the users with holiday requests, one freshly inflated row per user showing the full name
 * and the number from holidaycount(); convertView is not reused and the two TextView fields hold
 * only the last row's views.
 */
package uk.co.telmerix.telmerix.core.api.data.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import uk.co.telmerix.telmerix.R;
import uk.co.telmerix.telmerix.core.api.data.collection.holiday_users;
import uk.co.telmerix.telmerix.core.api.data.record.holiday_user;

public class holidayapprove_users_adapter extends ArrayAdapter<holiday_user> {

    private final Context context;
    private holiday_users values;
    TextView mFullname;
    TextView mRequests;

    public holidayapprove_users_adapter(Context context, holiday_users values) {
        super(context, R.layout.rowlayout_holidayapprove_user_list_item, values);
        this.context = context;
        this.values = values;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.rowlayout_holidayapprove_user_list_item, parent, false);
        mFullname = rowView.findViewById(R.id.txtFullName);
        mRequests = rowView.findViewById(R.id.txtRequests);

        mFullname.setText(values.get(position).fullname());
        // String.valueOf turns the count into text; if holidaycount() returns an int, passing it
        // straight to setText would pick the overload that treats it as a string resource ID.
        mRequests.setText(String.valueOf(values.get(position).holidaycount()));

        return rowView;
    }


    @Override
    public holiday_user getItem(int index) {
        return values.get(index);
    }
}
