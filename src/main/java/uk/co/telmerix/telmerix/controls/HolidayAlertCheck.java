/*
 * Compound view that inflates a card with a large number, a days label and a description. The
 * XML-attribute constructors seed the number with "0" and take the days and description texts from
 * the alertDays and alertText attributes. setBigNumber later replaces the number with any string.
 */
package uk.co.telmerix.telmerix.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.co.telmerix.telmerix.R;

public class HolidayAlertCheck extends RelativeLayout {
    TextView mBigNumber;
    TextView mDays;
    TextView mDescription;

    public HolidayAlertCheck(Context context) {
        super(context);
        // Built in code, the three texts keep whatever the inflated layout holds.
        init();
    }

    public HolidayAlertCheck(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        // An attribute left out gives null, which shows as empty text.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.HolidayAlertCheck, 0,0);
        mBigNumber.setText("0");
        mDays.setText(a.getText(R.styleable.HolidayAlertCheck_alertDays));

        mDescription.setText(a.getText(R.styleable.HolidayAlertCheck_alertText));
        // Recycle only after both reads; the TypedArray cannot be used afterwards.
        a.recycle();
    }

    public HolidayAlertCheck(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.HolidayAlertCheck, 0,0);
        mBigNumber.setText("0");
        mDays.setText(a.getText(R.styleable.HolidayAlertCheck_alertDays));

        mDescription.setText(a.getText(R.styleable.HolidayAlertCheck_alertText));
        a.recycle();
    }

    private void init() {
        // Must run before any setText, since the three fields stay null until they are found here.
        inflate(getContext(), R.layout.view_holidayalertcheck, this);

        mBigNumber = findViewById(R.id.txtBigNumber);
        mDays = findViewById(R.id.txtDays);
        mDescription = findViewById(R.id.txtDescription);

    }

    public void setBigNumber(String BigNumber)
    {
        mBigNumber.setText(BigNumber);
    }

}
