/*
 * Builds notification list rows. Each row shows a title, a message, a formatted date and an icon
 * chosen by notification type, and its colours depend on whether the notification has been read.
 * Every row is inflated fresh, filled from the record at its position, and then the message width
 * is capped so that it fits between the fixed-width parts of the row. getItem hands back the
 * record for a tapped position.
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
import uk.co.telmerix.telmerix.core.api.data.collection.notifications;
import uk.co.telmerix.telmerix.core.api.data.record.notification;
import uk.co.telmerix.telmerix.core.common;

public class notifications_adapter extends ArrayAdapter<notification> {
    private final Context context;
    private notifications values;

    /**
     * These view fields are shared and are overwritten each time a row is built.
     */
    TextView mType;
    TextView mMessage;
    TextView mDateAdded;
    IconTextView mIconType;

    public notifications_adapter(Context context, notifications values) {
        super(context, R.layout.rowlayout_notify_list_item, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused, so each row starts from the layout's default icon text and
        // colours before being styled below.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.rowlayout_notify_list_item, parent, false);
        mType = rowView.findViewById(R.id.txtType);
        mMessage = rowView.findViewById(R.id.txtMessage);
        mDateAdded = rowView.findViewById(R.id.txtDateAdded);
        mIconType = rowView.findViewById(R.id.iconType);

        mType.setText(values.get(position).getNotificationTitle());

        mMessage.setText(values.get(position).notificationmessage);

        mDateAdded.setText(values.get(position).dateadded_formatted());

        String notificationtype = values.get(position).notificationtype;
        // A null notificationtype is switched on as "". Any type not listed leaves the icon text
        // from the layout. The "{fa-...}" strings are icon placeholders that IconTextView renders.
        switch (notificationtype == null ? "" : notificationtype) {
            case "Whereabouts Reminder":
              mIconType.setText("{fa-map-marker}");
              break;
            case "Toolbox Talks":
                mIconType.setText("{fa-download}");
                break;
            case "News Article":
                mIconType.setText("{fa-newspaper-o}");
                break;
            case "Holiday Response":
            // The two holiday types fall through to the same calendar icon.
            case "Holiday Approved":
                mIconType.setText("{fa-calendar}");
                break;
        }

        // A null notificationread marks the notification as unread. The background and all four
        // text views switch together between the unread and read colour pairs.
        if (values.get(position).notificationread == null) {
            rowView.setBackgroundColor(getContext().getResources().getColor(R.color.colorNotificationUnReadBackground));
            mType.setTextColor(getContext().getResources().getColor(R.color.colorNotificationUnReadText));
            mMessage.setTextColor(getContext().getResources().getColor(R.color.colorNotificationUnReadText));
            mDateAdded.setTextColor(getContext().getResources().getColor(R.color.colorNotificationUnReadText));
            mIconType.setTextColor(getContext().getResources().getColor(R.color.colorNotificationUnReadText));
        } else {
            rowView.setBackgroundColor(getContext().getResources().getColor(R.color.colorNotificationReadBackground));
            mType.setTextColor(getContext().getResources().getColor(R.color.colorNotificationReadText));
            mMessage.setTextColor(getContext().getResources().getColor(R.color.colorNotificationReadText));
            mDateAdded.setTextColor(getContext().getResources().getColor(R.color.colorNotificationReadText));
            mIconType.setTextColor(getContext().getResources().getColor(R.color.colorNotificationReadText));
        }

        // Reserves 20 + 60 + 100 + 10 = 190 dp for the row's other parts. With a 1080 px parent at
        // 3 px per dp, that is 1080 - 570 = 510 px.
        int maxtxtwidth = parent.getWidth();
        maxtxtwidth -= common.convertDpToPx(getContext(), 20);
        maxtxtwidth -= common.convertDpToPx(getContext(), 60);
        maxtxtwidth -= common.convertDpToPx(getContext(), 100);
        maxtxtwidth -= common.convertDpToPx(getContext(), 10);
        // Before the parent has been measured its width is 0, the result is negative, and the
        // message keeps its layout width.
        if(maxtxtwidth > 0) {
            mMessage.setMaxWidth(maxtxtwidth);
        }

        return rowView;
    }

    @Override
    public notification getItem(int position) {
        return values.get(position);
    }

}
