/*
 * Renders the overlapping holidays attached to one holiday request, one row per entry showing the
 * person, the dates and the status. holidayapprove_requests_adapter creates one of these for each
 * request row that has overlaps and nests it in that row. A new row view is inflated on every
 * getView call, convertView is ignored, and the three TextView fields point only at the row built
 * last.
 */
package uk.co.telmerix.telmerix.core.api.data.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import uk.co.telmerix.telmerix.TelmeRixApplication;
import uk.co.telmerix.telmerix.R;
import uk.co.telmerix.telmerix.core.api.data.collection.holidayoverlaps;
import uk.co.telmerix.telmerix.core.api.data.record.holidayoverlap;

public class holidayapprove_overlaps_adapter extends ArrayAdapter<holidayoverlap>
{
    private final Context context;
    private holidayoverlaps values;

    /**
     * Set by the requests adapter straight after construction; transient, so it is not part of any
     * serialized form.
     */
    transient protected TelmeRixApplication app;
    TextView mFullname;
    TextView mDates;
    TextView mStatus;

    public void setApp(TelmeRixApplication app)
    {
        this.app = app;
    }

    public holidayapprove_overlaps_adapter(Context context, holidayoverlaps values) {
        super(context, R.layout.rowlayout_holidayoverlap_list_item, values);
        this.context = context;
        this.values = values;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.rowlayout_holidayoverlap_list_item, parent, false);
        mFullname = rowView.findViewById(R.id.txtFullName);
        mDates = rowView.findViewById(R.id.txtDates);
        mStatus = rowView.findViewById(R.id.txtStatus);

        mFullname.setText(values.get(position).user);
        mDates.setText(String.valueOf(values.get(position).dates()));
        mStatus.setText(String.valueOf(values.get(position).status()));


        return rowView;
    }


    @Override
    public holidayoverlap getItem(int index) {
        return values.get(index);
    }
}
