/*
 * Builds toolbox talk type rows, each showing the type's onlinedocumenttype as its title. A new
 * row is inflated per call. The title's maximum width is set to the list width minus the
 * fixed-width margin, left column and trailing dots, so that long titles cannot push the row
 * wider.
 */
package uk.co.telmerix.telmerix.core.api.data.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.joanzapata.iconify.widget.IconButton;

import uk.co.telmerix.telmerix.R;
import uk.co.telmerix.telmerix.core.api.data.collection.toolbox_talk_types;
import uk.co.telmerix.telmerix.core.api.data.record.toolbox_talk_type;
import uk.co.telmerix.telmerix.core.common;

public class toolbox_talk_types_adapter extends ArrayAdapter<toolbox_talk_type> {
    private final Context context;
    private toolbox_talk_types values;

    LinearLayout mLeftLinearLayout;
    LinearLayout mRightLinearLayout;

    /**
     * These fields are overwritten on each getView call and hold only the last row built.
     */
    TextView mTitle;
    IconButton mIconType;

    public toolbox_talk_types_adapter(Context context, toolbox_talk_types values) {
        super(context, R.layout.rowlayout_ttalktype_list_item, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.rowlayout_ttalktype_list_item, parent, false);

        mLeftLinearLayout = rowView.findViewById(R.id.leftLayout);
        mRightLinearLayout = rowView.findViewById(R.id.rightLayout);

        mTitle = rowView.findViewById(R.id.txtTitle);
        mIconType = rowView.findViewById(R.id.iconType);

        // convertView is ignored, so every position gets a newly inflated row.
        mTitle.setText(values.get(position).onlinedocumenttype);

        // Takes 20 + 60 + 10 = 90 dp off the parent's width. A 1080 px parent at 3 px per dp
        // leaves 1080 - 60 - 180 - 30 = 810 px for the title.
        int listwidth = parent.getWidth() - common.convertDpToPx(getContext(), 20);
        int leftwidth = common.convertDpToPx(getContext(), 60);
        int tripdotswidth = common.convertDpToPx(getContext(), 10);
        int maxwidth = listwidth - leftwidth - tripdotswidth;

        // An unmeasured parent gives a negative value, and in that case the title keeps its layout
        // width.
        if(maxwidth > 0) {
            mTitle.setMaxWidth(maxwidth);
        }

        return rowView;
    }

    @Override
    public toolbox_talk_type getItem(int position) {
        return values.get(position);
    }

}
