/*
 * Fills a list of depots, one row per depot, with its name, formatted address and phone number,
 * and wires the row's icons to actions. The map icon opens directions to the depot's latitude and
 * longitude through a maps web link. The call icons and the number hand the depot's telephone to
 * common.MakeCall. getView inflates a fresh row on every call and never reuses convertView, so
 * each row's listeners and visibility are set from scratch. The m-prefixed view fields are shared
 * by all rows and only point at the views of the row built last.
 */
package uk.co.telmerix.telmerix.core.api.data.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.joanzapata.iconify.widget.IconTextView;

import uk.co.telmerix.telmerix.R;
import uk.co.telmerix.telmerix.core.api.data.collection.depots;
import uk.co.telmerix.telmerix.core.api.data.record.depot;
import uk.co.telmerix.telmerix.core.common;

public class depots_adapter extends ArrayAdapter<depot> {

    private final Context context;
    private depots values;
    TextView mTitle;
    TextView mDescription;
    TextView mPhoneNumber;
    IconTextView mMapButton;
    IconTextView mCallButton;
    IconTextView mSmallCallButton;

    public depots_adapter(Context context, depots values) {
        super(context, R.layout.rowlayout_depot_list_item, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.rowlayout_depot_list_item, parent, false);
        mTitle = rowView.findViewById(R.id.txtTitle);
        mDescription = rowView.findViewById(R.id.txtDescription);
        mPhoneNumber = rowView.findViewById(R.id.txtPhoneNumber);
        // objDepot is final so the click listeners below capture this row's depot rather than
        // reading the shared fields, which the next getView call overwrites.
        final depot objDepot = values.get(position);

        mMapButton = rowView.findViewById(R.id.iconMap);
        mCallButton = rowView.findViewById(R.id.iconCall);
        mSmallCallButton = rowView.findViewById(R.id.iconCallSmall);

        mMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no activity can handle the link, startActivity throws and the toast shows the
                // exception's message instead of the app crashing.
                try {
                    // Example: a depot at 51.5, -0.12 gives daddr=51.5,-0.12, with the coordinates
                    // concatenated as written and no encoding applied.
                    Intent intentMaps = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + objDepot.locationlat + "," + objDepot.locationlon));
                    context.startActivity(intentMaps);
                } catch (Exception ex)
                {
                    Toast.makeText(context, "Error launching Google Maps\n" + ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        // The large call button is hidden only when the number is null; an empty number leaves it
        // shown with its listener, while the number text and small call button below check for
        // empty too.
        if (objDepot.telephone != null) {
            mCallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    common.MakeCall(context, objDepot.telephone);
                }
            });
        }
        else
        {
            mCallButton.setVisibility(View.GONE);
        }

        if (objDepot.telephone != null) {
            mPhoneNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    common.MakeCall(context, objDepot.telephone);
                }
            });

            mSmallCallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    common.MakeCall(context, objDepot.telephone);
                }
            });
        }

        mTitle.setText(objDepot.wherelocation);
        mDescription.setText(objDepot.formattedaddress());
        mPhoneNumber.setText(objDepot.telephone);

        if ((objDepot.telephone == null) || objDepot.telephone.isEmpty())
        {
            mPhoneNumber.setVisibility(View.GONE);
            mSmallCallButton.setVisibility(View.GONE);
        } else
        {
            mPhoneNumber.setVisibility(View.VISIBLE);
            mSmallCallButton.setVisibility(View.VISIBLE);
        }

        return rowView;

    }



    @Override
    public depot getItem(int index) {
        return values.get(index);
    }


}
