/*
 * Builds who's-who directory rows. Each row has a round profile picture decoded from base64 and
 * labelled fields for contact and organisation details, each paired with an icon. getView inflates
 * a fresh row, fills every label, hides any label whose text ended up empty together with its
 * icon, and wires email and phone taps to helpers in common. Because rows are never reused, each
 * one starts with every field visible before the hiding step runs.
 */
package uk.co.telmerix.telmerix.core.api.data.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.joanzapata.iconify.widget.IconTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import uk.co.telmerix.telmerix.R;
import uk.co.telmerix.telmerix.core.api.data.collection.whoswho;
import uk.co.telmerix.telmerix.core.api.data.record.who;
import uk.co.telmerix.telmerix.core.common;

public class whoswho_adapter extends ArrayAdapter<who> {

    /**
     * Label views, filled from the record at the current position.
     */
    CircleImageView mProfilePicture_Circ;
    TextView mFullName;
    TextView mEmailAddress;
    TextView mTelephone;
    TextView mMobile;
    TextView mDepartment;
    TextView mLocation;
    TextView mJobTitle;
    TextView mManager;
    TextView mCompany;

    /**
     * Icon views, each hidden together with its matching label when that label is empty.
     */
    IconTextView btnEmailAddress;
    IconTextView btnTelephone;
    IconTextView btnMobile;
    IconTextView btnDepartment;
    IconTextView btnLocation;
    IconTextView btnJobTitle;
    IconTextView btnManager;
    IconTextView btnCompany;

    private final Context context;
    private whoswho values;

    public whoswho_adapter(Context context, whoswho values) {
        super(context, R.layout.rowlayout_whoswho_list_item, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is needed for each call: the code below only sets views to GONE and never back
        // to VISIBLE, so a reused row would keep fields hidden from an earlier record.
        View rowView = inflater.inflate(R.layout.rowlayout_whoswho_list_item, parent, false);

        mProfilePicture_Circ = rowView.findViewById(R.id.imgProfilePictureC);
        mFullName = rowView.findViewById(R.id.lblFullName);
        mEmailAddress = rowView.findViewById(R.id.lblEmailAddress);
        mTelephone = rowView.findViewById(R.id.lblTelephone);
        mMobile = rowView.findViewById(R.id.lblMobile);
        mDepartment = rowView.findViewById(R.id.lblDepartment);
        mLocation = rowView.findViewById(R.id.lblLocation);
        mJobTitle = rowView.findViewById(R.id.lblJobTitle);
        mManager = rowView.findViewById(R.id.lblManager);
        mCompany = rowView.findViewById(R.id.lblCompany);

        btnEmailAddress = rowView.findViewById(R.id.iconEmailAddress);
        btnTelephone = rowView.findViewById(R.id.iconTelephone);
        btnMobile = rowView.findViewById(R.id.iconMobile);
        btnDepartment = rowView.findViewById(R.id.iconDepartment);
        btnLocation = rowView.findViewById(R.id.iconLocation);
        btnJobTitle = rowView.findViewById(R.id.iconJobTitle);
        btnManager = rowView.findViewById(R.id.iconManager);
        btnCompany = rowView.findViewById(R.id.iconCompany);

        // thumbnail_photo holds base64-encoded image bytes. When it is null or empty, the layout's
        // default picture stays. When the bytes are not a decodable image, decodeByteArray returns
        // null and the image view is cleared.
        if(values.get(position).thumbnail_photo != null && !values.get(position).thumbnail_photo.isEmpty())
        {
            byte[] imgBytes = Base64.decode(values.get(position).thumbnail_photo, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
            mProfilePicture_Circ.setImageBitmap(bitmap);
        }

        // A null field is shown as empty text, so the emptiness checks below hide it as well.
        mFullName.setText(values.get(position).display_name);
        mEmailAddress.setText(values.get(position).mail);
        mTelephone.setText(values.get(position).telephone_number);
        mMobile.setText(values.get(position).mobile);
        mDepartment.setText(values.get(position).department);
        mLocation.setText(values.get(position).location);
        mJobTitle.setText(values.get(position).job_title);
        mManager.setText(values.get(position).manager);
        mCompany.setText(values.get(position).company);

        // Each check hides both the label and its icon, so no icon is left without its value.
        if(mEmailAddress.getText().toString().isEmpty()) {
            mEmailAddress.setVisibility(View.GONE);
            btnEmailAddress.setVisibility(View.GONE);
        }

        if(mTelephone.getText().toString().isEmpty()) {
            mTelephone.setVisibility(View.GONE);
            btnTelephone.setVisibility(View.GONE);
        }

        if(mMobile.getText().toString().isEmpty()) {
            mMobile.setVisibility(View.GONE);
            btnMobile.setVisibility(View.GONE);
        }

        if(mDepartment.getText().toString().isEmpty()) {
            mDepartment.setVisibility(View.GONE);
            btnDepartment.setVisibility(View.GONE);
        }

        if(mLocation.getText().toString().isEmpty()) {
            mLocation.setVisibility(View.GONE);
            btnLocation.setVisibility(View.GONE);
        }

        if(mJobTitle.getText().toString().isEmpty()) {
            mJobTitle.setVisibility(View.GONE);
            btnJobTitle.setVisibility(View.GONE);
        }

        if(mManager.getText().toString().isEmpty()) {
            mManager.setVisibility(View.GONE);
            btnManager.setVisibility(View.GONE);
        }

        if(mCompany.getText().toString().isEmpty()) {
            mCompany.setVisibility(View.GONE);
            btnCompany.setVisibility(View.GONE);
        }

        // The listeners read the tapped view's displayed text rather than the record, so the
        // action uses exactly what the row shows.
        mEmailAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                common.LaunchEmail(getContext(), ((TextView)v).getText().toString());
            }
        });

        mTelephone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Telephone and mobile share the same call helper, and only the number passed to
                // it differs.
                common.MakeCall(getContext(), ((TextView)v).getText().toString());
            }
        });

        mMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                common.MakeCall(getContext(), ((TextView)v).getText().toString());
            }
        });

        return rowView;
    }

    @Override
    public who getItem(int position)
    {
        return values.get(position);
    }

    @Override
    public int getCount()
    {
        // The count is the collection's size, with no check for a missing collection.
        return values.size();
    }

}
