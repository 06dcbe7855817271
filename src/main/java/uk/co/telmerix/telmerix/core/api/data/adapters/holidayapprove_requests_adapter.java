/*
 * Lists holiday requests, each row showing start and end with period, status, day count and any
 * overlapping holidays in a nested list. Rows whose status is pending show Cancel, Decline and
 * Approve buttons, and each button starts an UpdateHolidayStatusTask that sends the new status
 * through app.CommonAPI off the UI thread. On success the task writes the new status into the
 * holiday. In every case it calls notifyDataSetChanged so getView rebuilds the rows from the data.
 */
package uk.co.telmerix.telmerix.core.api.data.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DecimalFormat;

import uk.co.telmerix.telmerix.TelmeRixApplication;
import uk.co.telmerix.telmerix.R;
import uk.co.telmerix.telmerix.core.api.data.collection.holidays;
import uk.co.telmerix.telmerix.core.api.data.record.holiday;
import uk.co.telmerix.telmerix.core.common;
import uk.co.telmerix.telmerix.core.constants;

public class holidayapprove_requests_adapter extends ArrayAdapter<holiday> {


    TextView mTxtFrom;
    TextView mTxtTo;
    TextView mTxtStatus;
    TextView mTxtDays;
    Button mBtnCancel;
    Button mBtnDecline;
    Button mBtnApprove;
    GridLayout mGridButtons;
    LinearLayout mOverlapLayout;
    TextView mOverlapHeader;
    ListView mListOverlaps;
    ProgressBar progressUpdateStatus;
    private holidayapprove_overlaps_adapter mOverlapAdapter;
    /**
     * Passed on to each nested overlaps adapter and read by the task; while it is null,
     * doInBackground returns false without calling the server.
     */
    transient protected TelmeRixApplication app;

    public void setApp(TelmeRixApplication app) {
        this.app = app;
    }

    private final Context context;
    private holidays values;

    public holidayapprove_requests_adapter(Context context, holidays values) {
        super(context, R.layout.rowlayout_holidayapprove_request_list_item, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(final int row, final View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // rowView is final so the button listeners can hand this exact row to the task, which
        // finds its progress bar and buttons in it.
        final View rowView = inflater.inflate(R.layout.rowlayout_holidayapprove_request_list_item, parent, false);
        mTxtFrom = rowView.findViewById(R.id.txtFrom);
        mTxtTo = rowView.findViewById(R.id.txtTo);
        mTxtStatus = rowView.findViewById(R.id.txtStatus);
        mTxtDays = rowView.findViewById(R.id.txtDays);
        mBtnCancel = rowView.findViewById(R.id.btnCancel);
        mBtnDecline = rowView.findViewById(R.id.btnDecline);
        mBtnApprove = rowView.findViewById(R.id.btnApprove);
        mGridButtons = rowView.findViewById(R.id.gridButtons);
        mOverlapLayout = rowView.findViewById(R.id.containerOverlapping);
        mOverlapHeader = rowView.findViewById(R.id.litOverlapHeader);
        mListOverlaps = rowView.findViewById(R.id.listOverlapping);
        progressUpdateStatus = rowView.findViewById(R.id.progressUpdateHolidayStatus);

        // A layout without txtFrom leaves the row unfilled and skips all binding, including the
        // listeners.
        if (mTxtFrom == null)
            return rowView;

        holiday objHoliday = values.get(row);
        if (objHoliday != null) {

            mTxtFrom.setText(String.valueOf(objHoliday.StartDateWithPeriod()));
            mTxtTo.setText(String.valueOf(objHoliday.EndDateWithPeriod()));
            mTxtStatus.setText(objHoliday.status());
            // DecimalFormat.getInstance is the default-locale number format, so 2.5 days shows as
            // 2.5 in a UK locale and 2,5 in a German one.
            mTxtDays.setText(DecimalFormat.getInstance().format(objHoliday.totaldays));
            // Only a pending request can be acted on; for any other status the buttons and their
            // grid are hidden, though the listeners below are still attached.
            if (objHoliday.confirmed == constants.HOLIDAY_STATUS.PENDING.toInt())
            {
                mBtnCancel.setVisibility(View.VISIBLE);
                mBtnDecline.setVisibility(View.VISIBLE);
                mBtnApprove.setVisibility(View.VISIBLE);
                mGridButtons.setVisibility(View.VISIBLE);

            }
            else {
                mBtnCancel.setVisibility(View.GONE);
                mBtnDecline.setVisibility(View.GONE);
                mBtnApprove.setVisibility(View.GONE);
                mGridButtons.setVisibility(View.GONE);

            }

            // row is the position at bind time; the do methods read values.get(row) when clicked,
            // so the list must keep its order between binding and the click.
            mBtnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doCancel(row, rowView);
                }
            });

            mBtnDecline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doDecline(row, rowView);
                }
            });

            mBtnApprove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doApprove(row, rowView);
                }
            });



            if (context != null) {

                // A new nested adapter is built on each bind, and
                // common.setListViewHeightBasedOnChildren runs only after that adapter is attached
                // to mListOverlaps.
                if (objHoliday.hasOverlapping()) {
                    mOverlapAdapter = new holidayapprove_overlaps_adapter(context, objHoliday.overlapping);
                    mOverlapAdapter.setApp(app);
                    mListOverlaps.setAdapter(mOverlapAdapter);
                    mOverlapLayout.setVisibility(View.VISIBLE);
                    common.setListViewHeightBasedOnChildren(mListOverlaps);
                } else {
                    mOverlapLayout.setVisibility(View.GONE);
                }

            }
        }
        return rowView;
    }


    @Override
    public holiday getItem(int index) {
        return values.get(index);
    }


    /**
     * doCancel, doDecline and doApprove differ only in the status handed to the task; execute runs
     * doInBackground off the UI thread.
     */
    void doCancel(int position, View v)
    {
        holiday objHoliday = values.get(position);
        UpdateHolidayStatusTask updStatus = new UpdateHolidayStatusTask(position, objHoliday, constants.HOLIDAY_STATUS.CANCELLED.toInt(), v);
        updStatus.execute();
    }
    void doDecline(int position, View v)
    {
        holiday objHoliday = values.get(position);
        UpdateHolidayStatusTask updStatus = new UpdateHolidayStatusTask(position, objHoliday, constants.HOLIDAY_STATUS.DENIED.toInt(), v);
        updStatus.execute();
    }

    void doApprove(int position, View v)
    {
        holiday objHoliday = values.get(position);
        UpdateHolidayStatusTask updStatus = new UpdateHolidayStatusTask(position, objHoliday, constants.HOLIDAY_STATUS.APPROVED.toInt(), v);
        updStatus.execute();
    }

    /**
     * The constructor runs on the clicking thread and changes the row's views at once, before any
     * network work; doInBackground only talks to the server, and onPostExecute runs back on the UI
     * thread.
     */
    private class UpdateHolidayStatusTask extends AsyncTask<Void, Void, Boolean> {

        long mPosition = 0;
        int mStatus = 0;
        holiday mHoliday = null;
        ProgressBar mProgress;
        Button mCancel;
        Button mApprove;
        Button mDecline;

        UpdateHolidayStatusTask(int position, holiday objHoliday, int status, View v) {

            mPosition = position;
            mHoliday = objHoliday;
            mStatus = status;

            mProgress = v.findViewById(R.id.progressUpdateHolidayStatus);
            mApprove = v.findViewById(R.id.btnApprove);
            mDecline = v.findViewById(R.id.btnDecline);
            mCancel = v.findViewById(R.id.btnCancel);

            if (mProgress != null)
                mProgress.setVisibility(View.VISIBLE);
            if (mApprove != null) {
                mApprove.setVisibility(View.INVISIBLE);
            }
            if (mDecline != null) {
                mDecline.setVisibility(View.INVISIBLE);
            }
            if (mCancel != null) {
                mCancel.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // No app means setApp was never called; the result is a plain failure rather than an
            // exception.
            if (app == null)
                return false;

            Boolean returnValue = false;
            if (app.hasNetworkConnection()) {
                returnValue = app.CommonAPI.HolidayRequest_ChangeStatus(mHoliday.holidayid, mStatus);
            }

            return returnValue;
        }

        @Override
        protected void onPostExecute(final Boolean posted) {
            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }


            // Example: Approve on a pending request succeeds, confirmed becomes the approved
            // status and the rebuilt row hides its buttons; if the call fails, confirmed stays
            // pending and the rebuilt row shows the buttons again.
            if (posted) {
                mHoliday.confirmed = mStatus;
            }
            // Called on both outcomes because the constructor made the buttons invisible and only
            // a rebuild through getView restores or removes them.
            notifyDataSetChanged();

        }

        @Override
        protected void onCancelled() {
        }
    }
}
