/*
 * Row view for one holiday request, showing from and to dates, day count, request date and status.
 * setFromHoliday copies those values from a holiday record through the five setters. On each
 * resize, onSizeChanged splits the row width between the left and right column layouts.
 */
package uk.co.telmerix.telmerix.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import uk.co.telmerix.telmerix.R;
import uk.co.telmerix.telmerix.core.api.data.record.holiday;

public class HolidayMobileRowView extends LinearLayout {
    TextView mTxtFrom;
    TextView mTxtTo;
    TextView mTxtDays;
    TextView mTxtRequested;
    TextView mTxtStatus;

    LinearLayout mLeftLayout;
    LinearLayout mRightLayout;

    public HolidayMobileRowView(Context context) {
        super(context);
        init();
    }

    public HolidayMobileRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HolidayMobileRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Every setter relies on these lookups, so init runs in each constructor before any set
        // call.
        inflate(getContext(), R.layout.view_holidayrow_mobile, this);
        mTxtFrom = findViewById(R.id.txtFrom);
        mTxtTo = findViewById(R.id.txtTo);
        mTxtRequested = findViewById(R.id.txtRequested);
        mTxtStatus = findViewById(R.id.txtStatus);
        mTxtDays = findViewById(R.id.txtDays);
        mLeftLayout = findViewById(R.id.leftLayout);
        mRightLayout = findViewById(R.id.rightLayout);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // For a 1000 px row, both columns get a 500 px minimum, the left a 550 px layout width and
        // the right 400 px; the remaining 5% is not assigned.
        int Widthin_px = getWidth();
        mLeftLayout.setMinimumWidth(Widthin_px/2);

        LinearLayout.LayoutParams paramsLeft = (LinearLayout.LayoutParams) mLeftLayout.getLayoutParams();
        paramsLeft.width = (int)(Widthin_px * 0.55);
        mLeftLayout.setLayoutParams(paramsLeft);

        mRightLayout.setMinimumWidth(Widthin_px/2);
        LinearLayout.LayoutParams paramsRight = (LinearLayout.LayoutParams) mRightLayout.getLayoutParams();
        paramsRight.width = (int)(Widthin_px * 0.4);
        mRightLayout.setLayoutParams(paramsRight);

        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setFrom(String from)
    {
        mTxtFrom.setText(from);
    }
    public void setTo(String to)
    {
        mTxtTo.setText(to);
    }

    public void setRequested(String requested)
    {
        mTxtRequested.setText(requested);
    }

    public void setStatus(String status)
    {
        mTxtStatus.setText(status);
    }

    public void setDays(String days)
    {
        mTxtDays.setText(days);
    }
    public void setFromHoliday(holiday h) {
        // A null record leaves every text as it was.
        if (h != null) {
            setStatus(h.status());
            // Days use the default locale's number format, so 2.5 shows as "2.5" and 1000 as
            // "1,000" in an English locale; the dates come already formatted from the record.
            NumberFormat df = DecimalFormat.getInstance();
            setDays(df.format(h.totaldays));
            setFrom(h.StartDateWithPeriod());
            setTo(h.EndDateWithPeriod());
            setRequested(h.dateentered_Formatted());
        }
    }

}
