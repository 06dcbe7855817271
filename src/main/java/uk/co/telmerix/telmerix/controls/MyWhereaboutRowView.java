/*
 * Editable row for one day's whereabouts: day and date labels, an AM and a PM location spinner, a
 * free-text Other box, and a button that shows or hides the PM spinner. LoadLocations must run
 * first, since it creates both adapters that setAM and setPM look up positions in. The PM list is
 * the AM list with an "As Per AM" entry put in front. Spinner choices and the setters decide
 * whether the Other box shows. getAM, getPM and getOther read the current values back.
 */
package uk.co.telmerix.telmerix.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.co.telmerix.telmerix.R;
import uk.co.telmerix.telmerix.core.api.data.adapters.locations_spin_adapter;
import uk.co.telmerix.telmerix.core.api.data.collection.whereabout_locations;
import uk.co.telmerix.telmerix.core.api.data.record.whereabout_location;

public class MyWhereaboutRowView extends RelativeLayout {
    TextView mTxtDay;
    TextView mTxtDate;
    NoDefaultSpinner mDropAM;
    NoDefaultSpinner mDropPM;
    EditText mTxtOther;

    locations_spin_adapter mDropAMAdapter;
    locations_spin_adapter mDropPMAdapter;

    TextView mBtnPM;
    public MyWhereaboutRowView(Context context) {
        super(context);
        init();
    }

    public MyWhereaboutRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyWhereaboutRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_mywhereabout_row, this);

        mTxtDay = findViewById(R.id.txtDay);
        mTxtDate = findViewById(R.id.txtDate);
        mDropAM = findViewById(R.id.dropAM);
        mDropPM = findViewById(R.id.dropPM);
        mTxtOther = findViewById(R.id.txtOther);
        mBtnPM = findViewById(R.id.btnPM);
        // Hidden until a spinner choice or setOther calls for it.
        mTxtOther.setVisibility(GONE);
        mDropAM.setOnItemSelectedListener(mOtherRule);
        mDropPM.setOnItemSelectedListener(mOtherRule);
        // Toggles only visibility; the PM selection is kept, so getPM still returns it while the
        // spinner is hidden.
        mBtnPM.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDropPM.getVisibility() == GONE) {
                    mDropPM.setVisibility(VISIBLE);
                } else {
                    mDropPM.setVisibility(GONE);
                }
            }
        });
    }

    // A choice in either spinner shows the Other box while either of them is "Other", as
    // setAM/setPM do for loaded values.
    private final AdapterView.OnItemSelectedListener mOtherRule = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Both spinners start with no selection, so getSelectedItem, and with it getAM or
            // getPM, can be null until a pick is made; the null checks cover that.
            boolean other = (getAM() != null && "Other".equals(getAM().wherelocation))
                    || (getPM() != null && "Other".equals(getPM().wherelocation));
            mTxtOther.setVisibility(other ? VISIBLE : GONE);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setDay(String day)
    {
        mTxtDay.setText(day);
    }
    public void setDate(String date)
    {
        mTxtDate.setText(date);
    }

    public void setAM(String AM) {
        // Needs LoadLocations first, or the adapter is null. The Other box is then shown or hidden
        // from this value alone, whatever the PM spinner holds.
        mDropAM.setSelection(mDropAMAdapter.getPosition(AM));

        if ("Other".equals(AM)) {
            mTxtOther.setVisibility(VISIBLE);
        } else {
            mTxtOther.setVisibility(GONE);
        }
    }

    public void setPM(String PM) {
        mDropPM.setSelection(mDropPMAdapter.getPosition(PM));
        if ("Other".equals(PM)) {
            mTxtOther.setVisibility(VISIBLE);
        } else {
            mTxtOther.setVisibility(GONE);
        }
        // "As Per AM" hides the PM spinner, so PMIsVisible then returns false; any other value
        // shows it.
        if ("As Per AM".equals(PM)) {
            mDropPM.setVisibility(GONE);
        } else {
            mDropPM.setVisibility(VISIBLE);
        }

    }

    public void setOther(String Other) {
        // Non-null text shows the box even when neither spinner holds "Other"; null hides it
        // without clearing its text.
        if (Other != null) {
            mTxtOther.setText(Other);
            mTxtOther.setVisibility(VISIBLE);
        } else {
            mTxtOther.setVisibility(GONE);
        }
    }

    public whereabout_location getAM() {
        return (whereabout_location)mDropAM.getSelectedItem();
    }

    public whereabout_location getPM() {
        return (whereabout_location)mDropPM.getSelectedItem();
    }

    public String getOther() {
        // Returns the box text even while the box is hidden.
        return mTxtOther.getText().toString();
    }

    public boolean PMIsVisible() {
        if (mDropPM.getVisibility() == VISIBLE) {
            return true;
        } else
            return false;
    }

    // this should be called before any future calls are made onto the object (Day, Date, AM, PM, Set Values with more than one spinner items in its list, etc)
    public void LoadLocations(whereabout_locations locations) {
        mDropAMAdapter = new locations_spin_adapter(getContext(), android.R.layout.simple_spinner_item, locations);
        mDropAMAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // NoDefaultSpinner shows this prompt in the closed spinner until an item is picked.
        mDropAM.setPrompt("From AM");
        mDropAM.setAdapter(mDropAMAdapter);

        whereabout_locations PMlocations = new whereabout_locations();
        // The PM list is a new collection: for n AM locations it has n+1 entries, with "As Per AM"
        // at index 0 and each AM entry one position later.
        PMlocations.add(0, new whereabout_location(0, "As Per AM", 0));
        for (int i=0; i<locations.size(); ++i) {
            PMlocations.add(locations.get(i));
        }
        mDropPMAdapter = new locations_spin_adapter(getContext(), android.R.layout.simple_spinner_item, PMlocations);
        mDropPMAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mDropPM.setPrompt("As Per AM");
        mDropPM.setAdapter(mDropPMAdapter);
    }
}
