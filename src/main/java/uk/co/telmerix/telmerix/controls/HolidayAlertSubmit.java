/*
 * Same kind of card as the check variant, but built from its own layout and styleable, with an
 * Apply button added. The attribute constructors start the number at "0" and fill days and
 * description from alertDays and alertText. setBigNumber and setDescription overwrite those later.
 * mApply is public so the owner can attach its own click handler; this class sets none.
 */
package uk.co.telmerix.telmerix.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.co.telmerix.telmerix.R;

public class HolidayAlertSubmit extends RelativeLayout  {
    TextView mBigNumber;
    TextView mDays;
    TextView mDescription;
    public Button mApply;

    public HolidayAlertSubmit(Context context) {
        super(context);
        init();
    }

    public HolidayAlertSubmit(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        // A missing attribute shows as empty text.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.HolidayAlertSubmit, 0,0);
        mBigNumber.setText("0");
        mDays.setText(a.getText(R.styleable.HolidayAlertSubmit_alertDays));

        mDescription.setText(a.getText(R.styleable.HolidayAlertSubmit_alertText));
        a.recycle();
    }

    public HolidayAlertSubmit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        // defStyleAttr reaches the superclass but not this lookup, so alertDays and alertText come
        // only from attrs and the theme.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.HolidayAlertSubmit, 0,0);
        mBigNumber.setText("0");
        mDays.setText(a.getText(R.styleable.HolidayAlertSubmit_alertDays));

        mDescription.setText(a.getText(R.styleable.HolidayAlertSubmit_alertText));
        a.recycle();
    }

    private void init() {
        // The fields, including the Apply button, are null until this runs.
        inflate(getContext(), R.layout.view_holidayalertsubmit, this);

        mBigNumber = findViewById(R.id.txtBigNumber);
        mDays = findViewById(R.id.txtDays);
        mDescription = findViewById(R.id.txtDescription);
        mApply = findViewById(R.id.btnApply);
    }

    public void setBigNumber(String BigNumber)
    {
        mBigNumber.setText(BigNumber);
    }

    public void setDescription(String Description) {mDescription.setText(Description);}
}
