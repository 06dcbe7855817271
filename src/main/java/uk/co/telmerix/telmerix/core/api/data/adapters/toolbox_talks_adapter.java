/*
 * Builds toolbox talk rows, each showing a document title and its formatted display date. Each
 * call inflates a new row and fills it from the record at that position. The title width is then
 * capped so that the title fits beside the left column, the date column and the trailing dots.
 * getItem returns the record for a chosen row.
 */
package uk.co.telmerix.telmerix.core.api.data.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.joanzapata.iconify.widget.IconTextView;

import uk.co.telmerix.telmerix.R;
import uk.co.telmerix.telmerix.core.api.data.collection.toolbox_talks;
import uk.co.telmerix.telmerix.core.api.data.record.toolbox_talk;
import uk.co.telmerix.telmerix.core.common;

public class toolbox_talks_adapter extends ArrayAdapter<toolbox_talk> {
    private final Context context;
    private toolbox_talks values;

    /**
     * These fields are shared across calls and hold only the last row built.
     */
    TextView mTitle;
    TextView mDateAdded;
    IconTextView mIconType;

    public toolbox_talks_adapter(Context context, toolbox_talks values) {
        super(context, R.layout.rowlayout_ttalk_list_item, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.rowlayout_ttalk_list_item, parent, false);

        mTitle = rowView.findViewById(R.id.txtTitle);
        mDateAdded = rowView.findViewById(R.id.txtDateAdded);
        mIconType = rowView.findViewById(R.id.iconType);

        mTitle.setText(values.get(position).documenttitle);

        // The date text comes from the record's own formatting method.
        mDateAdded.setText(values.get(position).displaydate_formatted());

        // Subtracts 20 + 60 + 10 + 100 = 190 dp. A 720 px parent at 2 px per dp leaves 720 - 380 =
        // 340 px for the title.
        int listwidth = parent.getWidth() - common.convertDpToPx(getContext(), 20);
        int leftwidth = common.convertDpToPx(getContext(), 60);
        int tripdotswidth = common.convertDpToPx(getContext(), 10);
        int dateaddedwidth = common.convertDpToPx(getContext(), 100);

        int maxwidth = listwidth - leftwidth - dateaddedwidth - tripdotswidth;

        // A parent with zero width yields a negative value, and in that case no cap is applied.
        if (maxwidth > 0) {
            mTitle.setMaxWidth(maxwidth);
        }

        return rowView;
    }

    @Override
    public toolbox_talk getItem(int position) {
        return values.get(position);
    }

}
