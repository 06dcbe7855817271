/*
 * Shows the user's holiday allowance, their booked holidays for the current and next holiday
 * years, and the current year's default holidays, and lets them check and submit a new holiday
 * range. onViewCreated binds the views and listeners, then either redraws from saved state or
 * starts GetAllowanceHolidayYearsDataTask. On success that task calls RefreshHolidays, whose
 * GetHolidaysDataTask fills both period tables. The date buttons and the two spinners feed
 * doCheckDates, which counts the range's days against the bank and default holidays held in app's
 * settings, and doHolidaySubmit, whose AddHolidayTask posts the range and then reruns the
 * allowance task. mStartDate, mEndDate and the two holidays lists are shared between the UI
 * thread, the background tasks and the saved instance state.
 */
package uk.co.telmerix.telmerix.pages;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

import uk.co.telmerix.telmerix.R;
import uk.co.telmerix.telmerix.controls.HolidayAlertCheck;
import uk.co.telmerix.telmerix.controls.HolidayAlertSubmit;
import uk.co.telmerix.telmerix.controls.HolidayMobileRowView;
import uk.co.telmerix.telmerix.core.AFIAPIException;
import uk.co.telmerix.telmerix.core.PageFragment;
import uk.co.telmerix.telmerix.core.api.data.collection.holidays;
import uk.co.telmerix.telmerix.core.api.data.record.bank_holiday;
import uk.co.telmerix.telmerix.core.api.data.record.default_holiday;
import uk.co.telmerix.telmerix.core.api.data.record.error_record;
import uk.co.telmerix.telmerix.core.api.data.record.holiday;
import uk.co.telmerix.telmerix.core.api.data.record.holiday_year;
import uk.co.telmerix.telmerix.core.common;
import uk.co.telmerix.telmerix.core.constants;

public class HolidayListPage extends PageFragment {

    /**
     * Start and end half-day choices. newHolidayDates_HalfDays and doHolidaySubmit search the
     * selected item's text for "AM" and "PM", so the strings in the bound resource arrays decide
     * how half days are handled.
     */
    Spinner mDropFrom;
    ArrayAdapter<CharSequence> mDropFromAdapter;
    Spinner mDropTo;
    ArrayAdapter<CharSequence> mDropToAdapter;

    TextView mTxtCurrentPeriodName;
    TextView mTxtNextPeriodName;
    TextView m_lblAllowance_Desktop;
    TextView m_txtHolidays_Allowance_Desktop;
    TextView m_txtHolidays_Allowance_Mobile;
    TextView m_lblAllocated_Desktop;
    TextView m_txtHolidays_Allocated_Desktop;
    TextView m_txtHolidays_Allocated_Mobile;
    TextView m_lblRemaining_Desktop;
    TextView m_txtHolidays_Remaining_Desktop;
    TextView m_txtHolidays_Remaining_Mobile;
    /**
     * The allowance figures exist twice, as a desktop grid and a mobile list. onFirstDraw shows
     * one and hides the other, while drawHolidayAllowance fills both.
     */
    GridLayout mHolidays_Desktop;
    GridLayout mPnlHolidayCheck;
    GridLayout mPnlHolidayCheckInfo;
    LinearLayout mHolidays_Mobile;
    LinearLayout mPnlCurrentPeriod;
    LinearLayout mPnlNextPeriod;
    LinearLayout mPnlCurrentDefaultHolidays;
    Button mBtnStartDate;
    Button mBtnEndDate;
    /**
     * Start and end of the requested range. The date pickers set them after passing the value
     * through common.removeTime, they are saved across state loss, and a successful submit resets
     * them to null. checkValidDates needs both to be set, with the end not before the start.
     */
    Date mStartDate;
    Date mEndDate;
    Button mBtnCheckHolidayDates;
    Button mBtnApproveHolidays;
    TableLayout mListRecords_CurrentPeriod;
    TableLayout mListRecords_NextPeriod;
    TableLayout mListRecords_DefaultHolidays;
    /**
     * Result panels filled by doCheckDates; mHolidaySubmit also carries the apply button that
     * starts a submit.
     */
    HolidayAlertSubmit mHolidaySubmit;
    HolidayAlertCheck mHoliday_DaysSelected;
    HolidayAlertCheck mHoliday_BankHolidays;
    HolidayAlertCheck mHoliday_DefaultDays;
    HolidayAlertCheck mHoliday_HalfDays;

    /**
     * Holiday lists for the current and next periods. GetHolidaysDataTask writes them on its
     * background thread, and the UI thread reads them when drawing tables, showing the pending
     * total and saving state. Null means not loaded yet, or the fetch failed.
     */
    public holidays theHolidays_CurrentPeriod = null;
    public holidays theHolidays_NextPeriod = null;
    /**
     * Visibility used wherever this page hides a view. The initializer and the constructor both
     * give it View.GONE, so hidden views take no layout space.
     */
    int GONESETTING=View.GONE;

    DatePickerDialog datePickerDialog;

    /**
     * Loading indicators for check/submit, the two period tables and the default table. Each is
     * shown by its task's constructor and hidden again in that task's onPostExecute.
     */
    ProgressBar mProgress_CurrentPeriodHolidays;
    ProgressBar mProgress_NextPeriodHolidays;
    ProgressBar mProgress_DefaultHolidays;
    ProgressBar mProgress_CheckHolidayDates;

    /**
     * Fragments are recreated through this no-argument constructor, so any other input must come
     * from the argument bundle or from saved state.
     */
    public HolidayListPage(){
        // Required empty public constructor
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // KitKat and later
            GONESETTING = View.GONE;
        }
    }

    static final String NOTIFICATIONID = "NOTIFICATIONID";
    long mNotificationID = 0;
    /**
     * Builds the page with the notification id in its argument bundle, so onCreate can read it
     * back even after the fragment is recreated.
     */
    public static HolidayListPage newInstance(long NotificationID)
    {
        HolidayListPage pageFragment = new HolidayListPage();
        Bundle arguments = new Bundle();
        arguments.putLong(NOTIFICATIONID, NotificationID);
        pageFragment.setArguments(arguments);
        return pageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, as when the plain constructor is used directly, mNotificationID stays
        // 0.
        if (getArguments() != null) {
            mNotificationID = getArguments().getLong(NOTIFICATIONID);
        }
    }


    /**
     * Only inflates the layout; the views are looked up in onViewCreated, once getView() returns
     * this layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_holiday_list_page, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Saves each bound text, the picked dates and the loaded lists under keys that match the field
     * names, so onViewCreated can rebuild the screen without calling the server. The null checks
     * skip fields that were never bound.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mTxtCurrentPeriodName!=null)
        { outState.putString("mTxtCurrentPeriodName", mTxtCurrentPeriodName.getText().toString()); }
        if (mTxtNextPeriodName!=null)
        { outState.putString("mTxtNextPeriodName", mTxtNextPeriodName.getText().toString()); }
        if (m_txtHolidays_Allowance_Desktop!=null)
        { outState.putString("m_txtHolidays_Allowance_Desktop", m_txtHolidays_Allowance_Desktop.getText().toString()); }
        if (m_txtHolidays_Allowance_Mobile!=null)
        { outState.putString("m_txtHolidays_Allowance_Mobile", m_txtHolidays_Allowance_Mobile.getText().toString()); }
        if (m_txtHolidays_Allocated_Desktop!=null)
        { outState.putString("m_txtHolidays_Allocated_Desktop", m_txtHolidays_Allocated_Desktop.getText().toString()); }
        if (m_txtHolidays_Allocated_Mobile!=null)
        { outState.putString("m_txtHolidays_Allocated_Mobile", m_txtHolidays_Allocated_Mobile.getText().toString()); }
        if (m_txtHolidays_Remaining_Desktop!=null)
        { outState.putString("m_txtHolidays_Remaining_Desktop", m_txtHolidays_Remaining_Desktop.getText().toString()); }
        if (m_txtHolidays_Remaining_Mobile!=null)
        { outState.putString("m_txtHolidays_Remaining_Mobile", m_txtHolidays_Remaining_Mobile.getText().toString()); }
        if (mBtnStartDate!=null)
        { outState.putString("mBtnStartDate", mBtnStartDate.getText().toString()); }
        if (mBtnEndDate!=null)
        { outState.putString("mBtnEndDate", mBtnEndDate.getText().toString()); }
        if (mStartDate !=null)
        { outState.putSerializable("mStartDate", mStartDate); }
        if (mEndDate !=null)
        { outState.putSerializable("mEndDate", mEndDate); }
        // The lists are stored whole, so a restored page can redraw both period tables without
        // another request.
        if (theHolidays_CurrentPeriod!=null)
        { outState.putSerializable("theHolidays_CurrentPeriod", theHolidays_CurrentPeriod); }
        if (theHolidays_NextPeriod!=null)
        { outState.putSerializable("theHolidays_NextPeriod", theHolidays_NextPeriod); }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every lookup here runs before any listener or task below, because the listeners, the
        // AsyncTask constructors and the restore branch all use these fields directly.
        mHolidays_Mobile = getView().findViewById(R.id.pnlHolidays_Mobile);
        mHolidays_Desktop = getView().findViewById(R.id.pnlHolidays_Desktop);
        mTxtCurrentPeriodName = getView().findViewById(R.id.txtCurrentPeriodName);
        mTxtNextPeriodName = getView().findViewById(R.id.txtNextPeriodName);
        m_txtHolidays_Allowance_Desktop = getView().findViewById(R.id.txtHolidays_Allowance_Desktop);
        m_txtHolidays_Allowance_Mobile = getView().findViewById(R.id.txtHolidays_Allowance_Mobile);
        m_txtHolidays_Allocated_Desktop = getView().findViewById(R.id.txtHolidays_Allocated_Desktop);
        m_txtHolidays_Allocated_Mobile = getView().findViewById(R.id.txtHolidays_Allocated_Mobile);
        m_txtHolidays_Remaining_Desktop = getView().findViewById(R.id.txtHolidays_Remaining_Desktop);
        m_txtHolidays_Remaining_Mobile = getView().findViewById(R.id.txtHolidays_Remaining_Mobile);

        m_lblAllowance_Desktop = getView().findViewById(R.id.lblAllowance_Desktop);
        m_lblAllocated_Desktop = getView().findViewById(R.id.lblAllocated_Desktop);
        m_lblRemaining_Desktop = getView().findViewById(R.id.lblRemaining_Desktop);

        mPnlHolidayCheck = getView().findViewById(R.id.pnlHolidayCheck);
        mPnlHolidayCheckInfo = getView().findViewById(R.id.pnlHolidayCheckInfo);

        mPnlCurrentPeriod = getView().findViewById(R.id.pnlCurrentPeriod);
        mPnlNextPeriod = getView().findViewById(R.id.pnlNextPeriod);
        mPnlCurrentDefaultHolidays = getView().findViewById(R.id.pnlCurrentDefaultHolidays);
        mListRecords_CurrentPeriod = getView().findViewById(R.id.listRecords_CurrentPeriod);
        mListRecords_NextPeriod = getView().findViewById(R.id.listRecords_NextPeriod);
        mListRecords_DefaultHolidays = getView().findViewById(R.id.listRecords_CurrentDefaultHolidays);

        mHolidaySubmit = getView().findViewById(R.id.cntHolidaySubmit);
        mHoliday_BankHolidays = getView().findViewById(R.id.cntHoliday_BankHolidays);
        mHoliday_DaysSelected = getView().findViewById(R.id.cntHoliday_DaysSelected);
        mHoliday_DefaultDays = getView().findViewById(R.id.cntHoliday_DefaultDays);
        mHoliday_HalfDays = getView().findViewById(R.id.cntHoliday_HalfDays);

        mBtnStartDate = getView().findViewById(R.id.dateStartdate);
        mBtnEndDate = getView().findViewById(R.id.dateEndDate);
        mBtnCheckHolidayDates = getView().findViewById(R.id.btnCheckHolidayDates);
        mBtnApproveHolidays = getView().findViewById(R.id.btnApproveHolidays);

        mProgress_CheckHolidayDates = getView().findViewById(R.id.progress_CheckHolidayDates);
        mProgress_CurrentPeriodHolidays = getView().findViewById(R.id.progress_CurrentPeriodHolidays);
        mProgress_NextPeriodHolidays = getView().findViewById(R.id.progress_NextPeriodHolidays);
        mProgress_DefaultHolidays = getView().findViewById(R.id.progress_DefaultHolidays);

        mBtnStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // calender class's instance and get date , month and year from calender
                final Calendar c = Calendar.getInstance();
                // The picker opens on the current start date, or on today when no start has been
                // picked yet.
                if (mStartDate!=null) { c.setTime(mStartDate); }
                int mYear = c.get(Calendar.YEAR); // year
                int mMonth = c.get(Calendar.MONTH); // month
                int mDay = c.get(Calendar.DAY_OF_MONTH); // day
                // date picker dialog
                datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // Calendar months are zero-based, so the label adds one: picking day 5 of
                        // the third month gives monthOfYear 2 and the text 5/3/ followed by the
                        // year. The Calendar keeps the current time of day until
                        // common.removeTime, the same step the counting loops apply to every date
                        // they compare.
                        final Calendar c = Calendar.getInstance();
                        c.set(year, monthOfYear, dayOfMonth);
                        mStartDate = common.removeTime(c.getTime());
                        mBtnStartDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);

                    }
                }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });

        mBtnEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // calender class's instance and get date , month and year from calender
                final Calendar c = Calendar.getInstance();
                // The end picker opens on the end date, but moves to the start date when the start
                // is later than the end. With no end date it uses the start date, and with neither
                // it uses today.
                if (mEndDate!=null) {
                    c.setTime(mEndDate);
                    if (mStartDate!=null) {
                        if (mStartDate.compareTo(mEndDate) > 0) {
                            c.setTime(mStartDate);
                        }
                    }

                }
                else {
                    if (mStartDate!=null) { c.setTime(mStartDate); }
                }
                int mYear = c.get(Calendar.YEAR); // year
                int mMonth = c.get(Calendar.MONTH); // month
                int mDay = c.get(Calendar.DAY_OF_MONTH); // day
                // date picker dialog
                datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        final Calendar c = Calendar.getInstance();
                        c.set(year, monthOfYear, dayOfMonth);
                        mEndDate = common.removeTime(c.getTime());
                        mBtnEndDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);

                    }
                }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });

        mBtnCheckHolidayDates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doCheckDates();
            }
        });

        // mApply belongs to the submit panel control. Tapping it posts whatever start date, end
        // date and spinner choices are current at that moment.
        mHolidaySubmit.mApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doHolidaySubmit();
            }
        });

        // The approve button only works for a user whose isalinemanager is 1, and takes them to
        // the approval user list. When the settings or user record are missing, or the flag is
        // anything else, the button is hidden.
        if (app.getCurrentSettings()!=null)
        { if (app.getCurrentSettings().CurrentUserRecord()!=null)
        {
            if (app.getCurrentSettings().CurrentUserRecord().isalinemanager==1)
            {
                mBtnApproveHolidays.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mListener.onChangePage(constants.APP_PAGE.HOLIDAYAPPROVE_USERS_LIST_PAGE, 0, 0);
                    }
                });
            }
            else
            { mBtnApproveHolidays.setVisibility(View.GONE); }
        }
        else
        { mBtnApproveHolidays.setVisibility(View.GONE); }
        }
        else
        { mBtnApproveHolidays.setVisibility(View.GONE); }

        mDropFrom = getView().findViewById(R.id.dropFrom);
        mDropTo = getView().findViewById(R.id.dropTo);
        // Both spinners load from resource arrays. "From" starts on its first entry and "to" on
        // its second, which sets the default half-day combination that newHolidayDates_HalfDays
        // reads.
        mDropFromAdapter = ArrayAdapter.createFromResource(getContext(), R.array.holiday_periods_from, android.R.layout.simple_spinner_item);
        mDropToAdapter = ArrayAdapter.createFromResource(getContext(), R.array.holiday_periods_to, android.R.layout.simple_spinner_item);
        mDropFromAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
        mDropFrom.setAdapter(mDropFromAdapter);
        mDropFrom.setSelection(0);
        mDropToAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
        mDropTo.setAdapter(mDropToAdapter);
        mDropTo.setSelection(1);

        // A non-null bundle means the page is being recreated: texts, dates and lists come back
        // from onSaveInstanceState and the tables are redrawn locally. Only a fresh page starts
        // the network load in the else branch.
        if (savedInstanceState!=null)
        {
            if (savedInstanceState.containsKey("mTxtCurrentPeriodName"))
            { mTxtCurrentPeriodName.setText(savedInstanceState.getString("mTxtCurrentPeriodName")); }
            if (savedInstanceState.containsKey("mTxtNextPeriodName"))
            { mTxtNextPeriodName.setText(savedInstanceState.getString("mTxtNextPeriodName")); }
            if (savedInstanceState.containsKey("m_txtHolidays_Allowance_Desktop"))
            { m_txtHolidays_Allowance_Desktop.setText(savedInstanceState.getString("m_txtHolidays_Allowance_Desktop")); }
            if (savedInstanceState.containsKey("m_txtHolidays_Allowance_Mobile"))
            { m_txtHolidays_Allowance_Mobile.setText(savedInstanceState.getString("m_txtHolidays_Allowance_Mobile")); }
            if (savedInstanceState.containsKey("m_txtHolidays_Allocated_Desktop"))
            { m_txtHolidays_Allocated_Desktop.setText(savedInstanceState.getString("m_txtHolidays_Allocated_Desktop")); }
            if (savedInstanceState.containsKey("m_txtHolidays_Allocated_Mobile"))
            { m_txtHolidays_Allocated_Mobile.setText(savedInstanceState.getString("m_txtHolidays_Allocated_Mobile")); }
            if (savedInstanceState.containsKey("m_txtHolidays_Remaining_Desktop"))
            { m_txtHolidays_Remaining_Desktop.setText(savedInstanceState.getString("m_txtHolidays_Remaining_Desktop")); }
            if (savedInstanceState.containsKey("m_txtHolidays_Remaining_Mobile"))
            { m_txtHolidays_Remaining_Mobile.setText(savedInstanceState.getString("m_txtHolidays_Remaining_Mobile")); }
            if (savedInstanceState.containsKey("mBtnStartDate"))
            { mBtnStartDate.setText(savedInstanceState.getString("mBtnStartDate")); }
            if (savedInstanceState.containsKey("mBtnEndDate"))
            { mBtnEndDate.setText(savedInstanceState.getString("mBtnEndDate")); }
            if (savedInstanceState.containsKey("mStartDate"))
            { mStartDate = (Date) savedInstanceState.getSerializable("mStartDate"); }
            if (savedInstanceState.containsKey("mEndDate"))
            { mEndDate = (Date) savedInstanceState.getSerializable("mEndDate"); }

            // A ClassCastException leaves the list null, so that table is simply not drawn instead
            // of failing the whole restore.
            if (savedInstanceState.containsKey("theHolidays_CurrentPeriod"))
            { try { theHolidays_CurrentPeriod = (holidays) savedInstanceState.getSerializable("theHolidays_CurrentPeriod"); } catch (ClassCastException e) { theHolidays_CurrentPeriod = null; } }
            if (savedInstanceState.containsKey("theHolidays_NextPeriod"))
            { try { theHolidays_NextPeriod = (holidays) savedInstanceState.getSerializable("theHolidays_NextPeriod"); } catch (ClassCastException e) { theHolidays_NextPeriod = null; } }

            // Visibility is set here because drawHolidayPeriod toggles only the table itself, not
            // the period title or its panel.
            if (theHolidays_CurrentPeriod!=null)
            { drawHolidayPeriod(mListRecords_CurrentPeriod, theHolidays_CurrentPeriod);
                if (theHolidays_CurrentPeriod.size()>0)
                { mTxtCurrentPeriodName.setVisibility(View.VISIBLE);
                    mPnlCurrentPeriod.setVisibility(View.VISIBLE); }
                else
                { mTxtCurrentPeriodName.setVisibility(GONESETTING);
                    mPnlCurrentPeriod.setVisibility(GONESETTING); }
            }
            if (theHolidays_NextPeriod!=null)
            { drawHolidayPeriod(mListRecords_NextPeriod, theHolidays_NextPeriod);
                if (theHolidays_NextPeriod.size()>0)
                { mTxtNextPeriodName.setVisibility(View.VISIBLE);
                    mPnlNextPeriod.setVisibility(View.VISIBLE); }
                else
                { mTxtNextPeriodName.setVisibility(GONESETTING);
                    mPnlNextPeriod.setVisibility(GONESETTING); }
            }
            // Default holidays are not in the bundle; drawDefaultHolidays reads them from app's
            // settings and leaves the panel hidden if they are not loaded.
            drawDefaultHolidays();
        }
        else
        { new GetAllowanceHolidayYearsDataTask().execute(); }

    }

    /**
     * Sets a fixed pixel width on a direct child of a GridLayout. The cast requires the view's
     * layout params to be GridLayout.LayoutParams. A null view is skipped.
     */
    private void GridLayout_SetWidth(View targetView, int newWidth)
    {
        if (targetView!=null) {
            GridLayout.LayoutParams params = (GridLayout.LayoutParams) targetView.getLayoutParams();
            params.width = newWidth;
            targetView.setLayoutParams(params);
        }
    }

    /**
     * Back goes to the home page through mListener's page change.
     */
    @Override
    public void onBackPressed() {
        mListener.onChangePage(constants.APP_PAGE.HOME_PAGE,0,0);
    }

    /**
     * Lays out for the measured view width. At 400dp or more the desktop allowance grid is shown,
     * with each label and value half the width; below that the mobile panel is shown. Above 900dp
     * the check panels run horizontally; otherwise they stack.
     */
    @Override
    protected void onFirstDraw() {
        super.onFirstDraw();

        // For example, a 1080px view gives rawWidth 1079, so each desktop label and value is set
        // to 539px wide.
        int rawWidth=getView().getWidth()-1; // Allow 1px for the border linear
        float widthDp=common.convertPxToDp(getContext(), rawWidth);
        // Now we know the width, set the width for each TextView
        if (widthDp>=400)
        {
            if (mHolidays_Desktop!=null)
            { mHolidays_Desktop.setVisibility(View.VISIBLE); }
            if (mHolidays_Mobile!=null)
            { mHolidays_Mobile.setVisibility(GONESETTING); }
            if (m_lblAllocated_Desktop!=null)
            { m_lblAllocated_Desktop.setWidth(rawWidth/2); }
            if (m_lblAllowance_Desktop!=null)
            { m_lblAllowance_Desktop.setWidth(rawWidth/2); }
            if (m_lblRemaining_Desktop!=null)
            { m_lblRemaining_Desktop.setWidth(rawWidth/2); }
            if (m_txtHolidays_Allocated_Desktop!=null)
            { m_txtHolidays_Allocated_Desktop.setWidth(rawWidth/2); }
            if (m_txtHolidays_Allowance_Desktop!=null)
            { m_txtHolidays_Allowance_Desktop.setWidth(rawWidth/2); }
            if (m_txtHolidays_Remaining_Desktop!=null)
            { m_txtHolidays_Remaining_Desktop.setWidth(rawWidth/2); }
        }
        else
        { if (mHolidays_Mobile!=null)
        { mHolidays_Mobile.setVisibility(View.VISIBLE); }
        if (mHolidays_Desktop!=null)
        { mHolidays_Desktop.setVisibility(GONESETTING); }
        }

        // The two thresholds are tested separately, so between 400dp and 900dp the desktop
        // allowance grid shows while the check panels still stack vertically.
        if (widthDp>900)
        {
            if (mPnlHolidayCheck!=null)
            { mPnlHolidayCheck.setOrientation(GridLayout.HORIZONTAL); }
            if (mPnlHolidayCheckInfo!=null)
            { mPnlHolidayCheckInfo.setOrientation(GridLayout.HORIZONTAL); }

            // Horizontal mode sets the five result panels to the "from" spinner's current width,
            // so they all share one column width.
            int columnWidth = mDropFrom.getWidth();
            GridLayout_SetWidth(mHolidaySubmit, columnWidth);
            GridLayout_SetWidth(mHoliday_BankHolidays, columnWidth);
            GridLayout_SetWidth(mHoliday_DaysSelected, columnWidth);
            GridLayout_SetWidth(mHoliday_DefaultDays, columnWidth);
            GridLayout_SetWidth(mHoliday_HalfDays, columnWidth);
        }
        else
        {
            if (mPnlHolidayCheck!=null)
            { mPnlHolidayCheck.setOrientation(GridLayout.VERTICAL); }
            if (mPnlHolidayCheckInfo!=null)
            { mPnlHolidayCheckInfo.setOrientation(GridLayout.VERTICAL); }

            // Stacked mode sizes the input controls instead, to the view width less 40dp, and
            // leaves the result panels at their layout widths.
            int columnWidth = rawWidth - (common.convertDpToPx(getContext(), 40));
            GridLayout_SetWidth(mDropFrom, columnWidth);
            GridLayout_SetWidth(mDropTo, columnWidth);
            GridLayout_SetWidth(mBtnStartDate, columnWidth);
            GridLayout_SetWidth(mBtnEndDate, columnWidth);
            GridLayout_SetWidth(mBtnCheckHolidayDates, columnWidth);
        }

        // The three list progress bars are hidden at first draw. GetHolidaysDataTask shows the two
        // period bars from its constructor, and GetAllowanceHolidayYearsDataTask shows the default
        // bar from its constructor.
        if (mProgress_NextPeriodHolidays!=null) {
            mProgress_NextPeriodHolidays.setVisibility(GONESETTING);
        }
        if (mProgress_CurrentPeriodHolidays!=null) {
            mProgress_CurrentPeriodHolidays.setVisibility(GONESETTING);
        }
        if (mProgress_DefaultHolidays !=null) {
            mProgress_DefaultHolidays.setVisibility(GONESETTING);
        }

        // Draws the allowance from whatever settings already hold; the load tasks call this again
        // after fetching.
        drawHolidayAllowance();

        if (mPnlCurrentPeriod!=null) {
            mPnlCurrentPeriod.invalidate();
        }
        if (mPnlCurrentDefaultHolidays !=null) {
            mPnlCurrentDefaultHolidays.invalidate();
        }
        if (mPnlNextPeriod!=null) {
            mPnlNextPeriod.invalidate();
        }
    }

    /**
     * Writes allowance, allocated and remaining into both the desktop and mobile views, adding a
     * label prefix only to the mobile ones. Allocated gets a pending suffix taken from the current
     * period list; for example, 10 allocated with 2 pending shows "10 (inc 2 pending)". Returns
     * without drawing while any link down to the allowance is null.
     */
    protected void drawHolidayAllowance()
    {
        if (app==null) { return; }
        if (app.getCurrentSettings()==null) { return; }
        if (app.getCurrentSettings().CurrentUserRecord()==null) { return; }
        if (app.getCurrentSettings().CurrentUserRecord().Allowance!=null) {
            if (m_txtHolidays_Allowance_Desktop != null) {
                m_txtHolidays_Allowance_Desktop.setText(DecimalFormat.getInstance().format(app.getCurrentSettings().CurrentUserRecord().Allowance.allowance));
            }
            if (m_txtHolidays_Allowance_Mobile != null) {
                m_txtHolidays_Allowance_Mobile.setText("Allowance: " + DecimalFormat.getInstance().format(app.getCurrentSettings().CurrentUserRecord().Allowance.allowance));
            }
            String PendingSTR = "";
            if (theHolidays_CurrentPeriod!=null) { PendingSTR = " (inc " + DecimalFormat.getInstance().format(theHolidays_CurrentPeriod.TotalPending()) + " pending)"; }
            if (m_txtHolidays_Allocated_Desktop != null) {
                m_txtHolidays_Allocated_Desktop.setText(DecimalFormat.getInstance().format(app.getCurrentSettings().CurrentUserRecord().Allowance.allocated) + PendingSTR);
            }
            if (m_txtHolidays_Allocated_Mobile != null) {
                m_txtHolidays_Allocated_Mobile.setText("Allocated: " + DecimalFormat.getInstance().format(app.getCurrentSettings().CurrentUserRecord().Allowance.allocated) + PendingSTR);
            }
            if (m_txtHolidays_Remaining_Desktop != null) {
                m_txtHolidays_Remaining_Desktop.setText(DecimalFormat.getInstance().format(app.getCurrentSettings().CurrentUserRecord().Allowance.remaining));
            }
            if (m_txtHolidays_Remaining_Mobile != null) {
                m_txtHolidays_Remaining_Mobile.setText("Remaining: " + DecimalFormat.getInstance().format(app.getCurrentSettings().CurrentUserRecord().Allowance.remaining));
            }
        }
    }

    /**
     * Pads a table row by 15dp on every side, converted to pixels for the device density.
     */
    protected void setRowStyle(TableRow theRow)
    {
        int padding_horizontal = common.convertDpToPx(getContext(),15);
        int padding_vertical = common.convertDpToPx(getContext(),15);
        theRow.setPadding(padding_horizontal,padding_vertical,padding_horizontal,padding_vertical);
    }

    /**
     * Builds a divider row: one grey view 2dp high that spans columnCount columns, placed between
     * data rows.
     */
    protected TableRow getDividerRow(int columnCount)
    {
        TableRow result = new TableRow(getContext());
        View theView = new View(getContext());
        ViewGroup.LayoutParams indicatorParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        indicatorParams.height = common.convertDpToPx(getContext(),2);
        theView.setLayoutParams(indicatorParams);
        theView.setMinimumHeight(common.convertDpToPx(getContext(),2));
        theView.setBackgroundColor(Color.parseColor("#cccccc"));
        theView.setMinimumWidth(common.convertDpToPx(getContext(),2));
        result.addView(theView);
        // addView replaced the plain params with TableRow.LayoutParams, which makes this cast
        // valid and lets the span be set after adding.
        TableRow.LayoutParams indicatorCellParams = (TableRow.LayoutParams) theView.getLayoutParams();
        indicatorCellParams.span = columnCount;
        indicatorCellParams.height = common.convertDpToPx(getContext(),2);
        theView.setLayoutParams(indicatorCellParams);
        return result;
    }

    /**
     * Redraws the default holiday table for the current period only: one header cell, then a
     * divider and a row for each default day, each showing its formatted date.
     */
    protected void drawDefaultHolidays()
    {
        if (mListRecords_DefaultHolidays ==null) { return; }
        if (mPnlCurrentDefaultHolidays ==null) { return; }

        if (getContext()==null) { return; }

        // The panel is hidden and the table cleared before the data checks, so any early return
        // below leaves an empty, hidden panel rather than stale rows.
        mPnlCurrentDefaultHolidays.setVisibility(GONESETTING);
        mListRecords_DefaultHolidays.removeAllViews();
        if (app == null) { return; }
        if (app.getCurrentSettings() == null) { return; }
        if (app.getCurrentSettings().HolidayYears() == null) { return; }
        if (app.getCurrentSettings().HolidayYears().CurrentPeriod() == null) { return; }
        if (app.getCurrentSettings().HolidayYears().CurrentPeriod().DefaultHolidays == null) { return; }

        TableRow theHeaderRow = new TableRow(getContext());

        TextView Header_DefaultDate = new TextView(getContext());
        Header_DefaultDate.setText(getText(R.string.holidays_header_defaultdate));
        // setTextAppearance(int) exists only from API 23, so older devices keep the default text
        // style for these cells.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            Header_DefaultDate.setTextAppearance(R.style.AppTheme_DataGrid_CellHeader);
        }
        Header_DefaultDate.setWidth(0); // Needed, else the views will not have any width, and not all columns will be shown
        theHeaderRow.addView(Header_DefaultDate);
        setRowStyle(theHeaderRow);

        // Add the header row to the table
        mListRecords_DefaultHolidays.addView(theHeaderRow);

        // Loop through each default holiday, and draw a row for it
        for (int i = 0; i < app.getCurrentSettings().HolidayYears().CurrentPeriod().DefaultHolidays.size(); i++) {
            TableRow theNewRow = new TableRow(getContext());
            default_holiday objDefault_holiday = app.getCurrentSettings().HolidayYears().CurrentPeriod().DefaultHolidays.get(i);

            TextView txtDefaultDate = new TextView(getContext());
            txtDefaultDate.setText(objDefault_holiday.dholdate_Formatted());
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                txtDefaultDate.setTextAppearance(R.style.AppTheme_DataGrid_CellText);
            }
            txtDefaultDate.setWidth(0); // Needed, else the view will not have any width
            theNewRow.addView(txtDefaultDate);
            setRowStyle(theNewRow);

            // Between each row, add a divider
            mListRecords_DefaultHolidays.addView(getDividerRow(1));

            // Add the new row to the table
            mListRecords_DefaultHolidays.addView(theNewRow);
        }
        // Make sure the panel, with the default days in it, is visible
        mPnlCurrentDefaultHolidays.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds a holiday table from scratch, so repeated calls do not duplicate rows. An empty
     * list hides the table and a drawn one shows it again. A null list leaves it cleared.
     */
    protected void drawHolidayPeriod(TableLayout theLayout, holidays theHolidays)
    {
        // Returns before clearing only when there is no table. An empty list hides the table,
        // while a missing context leaves it cleared but at its earlier visibility.
        if (theLayout == null) { return; }
        theLayout.removeAllViews();
        if (theHolidays==null) { return; }
        if (theHolidays.size()==0)
        { theLayout.setVisibility(GONESETTING); return; }
        if (getContext()==null) { return; }

        // Mobile or desktop is chosen from the device display width, not from this view's width as
        // in onFirstDraw, using the same 400dp threshold. Below it, each holiday becomes one
        // HolidayMobileRowView and no header row is added.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        android.graphics.Point size = new android.graphics.Point();
        display.getSize(size);
        boolean isMobileLayout;
        int MobileWindowWidth = 400;
        int screenWidth = size.x;
        float widthDp=common.convertPxToDp(getContext(), screenWidth);
        if (widthDp<MobileWindowWidth) { isMobileLayout=true;} else { isMobileLayout=false;}

        // The table is set to match its parent's width and wrap its height on every redraw.
        theLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

// set the header for the listRecords table
        TableRow theHeaderRow = new TableRow(getContext());
        if (!isMobileLayout) {
            TextView Header_StartDate = new TextView(getContext());
            Header_StartDate.setText(getText(R.string.holidays_header_start));
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                Header_StartDate.setTextAppearance(R.style.AppTheme_DataGrid_CellHeader);
            }
            Header_StartDate.setWidth(0); // Needed, else the view will not have any width
            theHeaderRow.addView(Header_StartDate);

            TextView Header_EndDate = new TextView(getContext());
            Header_EndDate.setText(getText(R.string.holidays_header_end));
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                Header_EndDate.setTextAppearance(R.style.AppTheme_DataGrid_CellHeader);
            }
            Header_EndDate.setWidth(0); // Needed, else the view will not have any width
            theHeaderRow.addView(Header_EndDate);

            TextView Header_Days = new TextView(getContext());
            Header_Days.setText(getText(R.string.holidays_header_total_days));
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                Header_Days.setTextAppearance(R.style.AppTheme_DataGrid_CellHeader);
            }
            // The days and status columns get fixed widths of 120 and 220 pixels, not dp, and the
            // data cells below repeat the same widths so the columns match the header.
            Header_Days.setWidth(120); // Needed, else the view will not have any width
            theHeaderRow.addView(Header_Days);

            TextView Header_Status = new TextView(getContext());
            Header_Status.setText(getText(R.string.holidays_header_status));
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                Header_Status.setTextAppearance(R.style.AppTheme_DataGrid_CellHeader);
            }
            Header_Status.setWidth(220); // Needed, else the view will not have any width
            theHeaderRow.addView(Header_Status);

            TextView Header_Requested = new TextView(getContext());
            Header_Requested.setText(getText(R.string.holidays_header_requested));
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                Header_Requested.setTextAppearance(R.style.AppTheme_DataGrid_CellHeader);
            }
            Header_Requested.setWidth(0); // Needed, else the view will not have any width
            theHeaderRow.addView(Header_Requested);

            setRowStyle(theHeaderRow);

            // Add the header row to the table
            theLayout.addView(theHeaderRow);
        }

        // Loop through each holiday, and draw a row for it
        for (int i = 0; i < theHolidays.size(); i++) {
            TableRow theNewRow = new TableRow(getContext());
            holiday objHoliday = theHolidays.get(i);

            // Mobile rows hand the whole record to HolidayMobileRowView. Desktop rows show start
            // and end with their period, total days in the locale's number format, the status and
            // the entry date.
            if (isMobileLayout) {
                HolidayMobileRowView theHolidayRowView = new HolidayMobileRowView(getContext());
                theHolidayRowView.setFromHoliday(objHoliday);
                theNewRow.addView(theHolidayRowView);
            }
            else {
                TextView txtStartDate = new TextView(getContext());
                txtStartDate.setText(objHoliday.StartDateWithPeriod());
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    txtStartDate.setTextAppearance(R.style.AppTheme_DataGrid_CellText);
                }
                txtStartDate.setWidth(0); // Needed, else the view will not have any width
                theNewRow.addView(txtStartDate);

                TextView txtEndDate = new TextView(getContext());
                txtEndDate.setText(objHoliday.EndDateWithPeriod());
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    txtEndDate.setTextAppearance(R.style.AppTheme_DataGrid_CellText);
                }
                txtEndDate.setWidth(0); // Needed, else the view will not have any width
                theNewRow.addView(txtEndDate);

                TextView txtTotalDays = new TextView(getContext());
                txtTotalDays.setText(DecimalFormat.getInstance().format(objHoliday.totaldays));
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    txtTotalDays.setTextAppearance(R.style.AppTheme_DataGrid_CellText);
                }
                txtTotalDays.setWidth(120); // Needed, else the view will not have any width
                theNewRow.addView(txtTotalDays);

                TextView txtStatus = new TextView(getContext());
                txtStatus.setText(objHoliday.status());
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    txtStatus.setTextAppearance(R.style.AppTheme_DataGrid_CellText);
                }
                txtStatus.setWidth(220); // Needed, else the view will not have any width
                theNewRow.addView(txtStatus);

                TextView txtDateEntered = new TextView(getContext());
                txtDateEntered.setText(objHoliday.dateentered_Formatted());
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    txtDateEntered.setTextAppearance(R.style.AppTheme_DataGrid_CellText);
                }
                txtDateEntered.setWidth(0); // Needed, else the view will not have any width
                theNewRow.addView(txtDateEntered);
            }

            setRowStyle(theNewRow);

            // Between each row, add a divider
            theLayout.addView(getDividerRow(5));

            // Add the new row to the table
            theLayout.addView(theNewRow);
        }
        theLayout.setVisibility(View.VISIBLE);
    }

    /**
     * A working day here is Monday to Friday and not a bank holiday; default days still count as
     * working days.
     */
    protected boolean isWorkingDay(Date theDate)
    {
        Calendar c = Calendar.getInstance();
        c.setTime(theDate);
        if (c.get(Calendar.DAY_OF_WEEK)==Calendar.SATURDAY) { return false; }
        if (c.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY) { return false; }
        if (isBankHoliday(theDate)) { return false; }
        return true;
    }

    /**
     * Searches the bank holidays of every holiday year in settings, comparing dates after
     * common.removeTime. Weekend dates return false before the search, even if listed, and missing
     * settings also give false.
     */
    protected boolean isBankHoliday(Date theDate)
    {
        Calendar c = Calendar.getInstance();
        c.setTime(theDate);
        if (c.get(Calendar.DAY_OF_WEEK)==Calendar.SATURDAY) { return false; }
        if (c.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY) { return false; }
        if (app==null) { return false; }
        if (app.getCurrentSettings()==null) { return false; }
        if (app.getCurrentSettings().HolidayYears()==null) { return false; }
        int i; int f;
        for(i = 0; i < app.getCurrentSettings().HolidayYears().size(); i++) {
            holiday_year objHolidayYear = app.getCurrentSettings().HolidayYears().get(i);
            if (objHolidayYear.BankHolidays!=null) {
                for(f = 0; f < objHolidayYear.BankHolidays.size(); f++) {
                    bank_holiday objBankHoliday = objHolidayYear.BankHolidays.get(f);
                    if (common.removeTime(objBankHoliday.bholdate).compareTo(common.removeTime(theDate)) == 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Runs the same search as isBankHoliday over every year's default holidays. A default day
     * outside the current period still counts here, although drawDefaultHolidays lists only the
     * current period's days.
     */
    protected boolean isDefaultDay(Date theDate)
    {
        Calendar c = Calendar.getInstance();
        c.setTime(theDate);
        if (c.get(Calendar.DAY_OF_WEEK)==Calendar.SATURDAY) { return false; }
        if (c.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY) { return false; }
        if (app==null) { return false; }
        if (app.getCurrentSettings()==null) { return false; }
        if (app.getCurrentSettings().HolidayYears()==null) { return false; }
        int i; int f;
        for(i = 0; i < app.getCurrentSettings().HolidayYears().size(); i++) {
            holiday_year objHolidayYear = app.getCurrentSettings().HolidayYears().get(i);
            if (objHolidayYear.DefaultHolidays!=null) {
                for(f = 0; f < objHolidayYear.DefaultHolidays.size(); f++) {
                    default_holiday objDefaultHoliday = objHolidayYear.DefaultHolidays.get(f);
                    if (common.removeTime(objDefaultHoliday.dholdate).compareTo(common.removeTime(theDate)) == 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Days to be charged: each weekday in the range that is neither a bank holiday nor a default
     * day, less half a day for each half-day end. A Monday-to-Friday range with a Monday bank
     * holiday, going from PM to AM, gives 4 - 2 * 0.5 = 3. The result is formatted with the
     * default locale.
     */
    protected String newHolidayDates_Total_NumberOfDays()
    {
        if (checkValidDates()==false) { return "0"; }
        double thisResult = 0;
        Date tmpDate;
        Calendar c = Calendar.getInstance();
        tmpDate = mStartDate;
        // The range is inclusive. checkValidDates ensures the end is not before the start, so a
        // one-day range runs once. Each step adds a day and then strips the time, so the
        // comparison stays on whole dates.
        while (tmpDate.compareTo(mEndDate)<=0)
        {
            if (isWorkingDay(tmpDate)) {
                if (!isBankHoliday(tmpDate)) {
                    if (!isDefaultDay(tmpDate)) {
                        thisResult = thisResult + 1;
                    }
                }
            }
            c.setTime(tmpDate);
            c.add(Calendar.DAY_OF_MONTH,1);
            tmpDate = common.removeTime(c.getTime());
        }
        // Now subtract half a day for each half day
        if (newHolidayDates_HalfDays()>0)
        { thisResult = thisResult - (newHolidayDates_HalfDays() * 0.5); }
        return DecimalFormat.getInstance().format(thisResult);
    }

    /**
     * Counts weekdays in the range. A weekday fails isWorkingDay only when it is a bank holiday,
     * and the else branch adds such days back, so weekends are the only days left out. Monday to
     * Sunday with a Monday bank holiday gives 5.
     */
    protected String newHolidayDates_NumberOfDays()
    {
        if (checkValidDates()==false) { return "0"; }
        int thisResult = 0;
        Date tmpDate;
        Calendar c = Calendar.getInstance();
        tmpDate = mStartDate;
        while (tmpDate.compareTo(mEndDate)<=0)
        {
            if (isWorkingDay(tmpDate)) { thisResult = thisResult + 1; }
            else
            {
                if (isBankHoliday(tmpDate)) { thisResult = thisResult + 1; }
            }
            c.setTime(tmpDate);
            c.add(Calendar.DAY_OF_MONTH,1);
            tmpDate = common.removeTime(c.getTime());
        }
        return String.valueOf(thisResult);
    }

    /**
     * Counts weekday bank holidays in the range, since isBankHoliday rejects weekends.
     */
    protected String newHolidayDates_BankHolidays()
    {
        if (checkValidDates()==false) { return "0"; }
        int thisResult = 0;
        Date tmpDate;
        Calendar c = Calendar.getInstance();
        tmpDate = mStartDate;
        while (tmpDate.compareTo(mEndDate)<=0)
        {
            if (isBankHoliday(tmpDate)) { thisResult = thisResult + 1; }
            c.setTime(tmpDate);
            c.add(Calendar.DAY_OF_MONTH,1);
            tmpDate = common.removeTime(c.getTime());
        }
        return String.valueOf(thisResult);
    }

    /**
     * Counts weekday default days in the range. A date that is both a bank holiday and a default
     * day is counted both here and in the bank holiday figure.
     */
    protected String newHolidayDates_DefaultDays()
    {
        if (checkValidDates()==false) { return "0"; }
        int thisResult = 0;
        Date tmpDate;
        Calendar c = Calendar.getInstance();
        tmpDate = mStartDate;
        while (tmpDate.compareTo(mEndDate)<=0)
        {
            if (isDefaultDay(tmpDate)) { thisResult = thisResult + 1; }
            c.setTime(tmpDate);
            c.add(Calendar.DAY_OF_MONTH,1);
            tmpDate = common.removeTime(c.getTime());
        }
        return String.valueOf(thisResult);
    }

    /**
     * Turns the two spinner texts into a half-day count. AM to AM, or PM to PM, gives 1; PM to AM
     * gives 2; AM to PM, texts with neither marker, or invalid dates give 0.
     */
    protected int newHolidayDates_HalfDays()
    {
        if (checkValidDates()==false) { return 0; }
        int thisResult = 0;
        if (mDropFrom.getSelectedItem()==null) { return 0; }
        if (mDropTo.getSelectedItem()==null) { return 0; }
        if (mDropFrom.getSelectedItem().toString().contains("AM")) {
            if (mDropTo.getSelectedItem().toString().contains("AM")) {
                thisResult = 1;
            }
        }
        if (mDropFrom.getSelectedItem().toString().contains("PM")) {
            if (mDropTo.getSelectedItem().toString().contains("PM")) {
                thisResult = 1;
            }
        }
        if (mDropFrom.getSelectedItem().toString().contains("PM")) {
            if (mDropTo.getSelectedItem().toString().contains("AM")) {
                thisResult = 2;
            }
        }
        return thisResult;
    }

    /**
     * Valid means both dates are set and the end is on or after the start, so equal dates pass as
     * a one-day range.
     */
    protected boolean checkValidDates()
    {
        if (mStartDate==null) { return false; }
        if (mEndDate==null) { return false; }
        if (mEndDate.compareTo(mStartDate) >= 0) { return true; }else { return false; }
    }

    /**
     * Fills the result panels for the picked range, or shows a toast when a date is missing or the
     * dates are reversed. The info panel is hidden while the figures are set and shown again
     * afterwards.
     */
    protected void doCheckDates()
    {
        if (checkValidDates()==false)
        {
            Toast.makeText(getContext(), "The dates are not valid, please double check them and try again", Toast.LENGTH_LONG).show();
        }
        else
        {
            mPnlHolidayCheckInfo.setVisibility(GONESETTING);
            mHoliday_DaysSelected.setBigNumber(newHolidayDates_NumberOfDays());
            mHoliday_BankHolidays.setBigNumber(newHolidayDates_BankHolidays());
            mHoliday_DefaultDays.setBigNumber(newHolidayDates_DefaultDays());
            mHoliday_HalfDays.setBigNumber(String.valueOf(newHolidayDates_HalfDays()));

            mHolidaySubmit.setBigNumber(newHolidayDates_Total_NumberOfDays());
            // The submit panel shows the charged total and the date range, so the user sees the
            // figures before tapping apply.
            mHolidaySubmit.setDescription(common.FormatDate(mStartDate) + " - " + common.FormatDate(mEndDate));

            mPnlHolidayCheckInfo.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Any item without AM is sent as PM, so the spinner text alone decides each end's half. The
     * dates are not passed in: the task reads mStartDate and mEndDate on its background thread.
     */
    protected void doHolidaySubmit()
    {
        AddHolidayTask theTask = new AddHolidayTask();
        if (mDropFrom.getSelectedItem().toString().contains("AM")) { theTask.fhdstart = "AM"; } else { theTask.fhdstart = "PM"; }
        if (mDropTo.getSelectedItem().toString().contains("AM")) { theTask.fhdend = "AM"; } else { theTask.fhdend = "PM"; }
        theTask.execute();
    }

    protected void RefreshHolidays()
    {
        new GetHolidaysDataTask().execute();
    }

    /**
     * Posts one holiday for the current user. A server rejection raised as AFIAPIException keeps
     * its status and message for the toast. Any other failure, including no network or missing
     * settings, ends in the generic error toast.
     */
    private class AddHolidayTask extends AsyncTask<Void, Void, Boolean> {

        error_record APIError = null;
        String fhdstart;
        String fhdend;

        /**
         * Runs on the caller's thread at construction and changes a view, so the task has to be
         * created on the UI thread after onViewCreated has bound the views.
         */
        AddHolidayTask()
        {
            mProgress_CheckHolidayDates.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean success = false;

            if (app==null) { return success; }
            if (app.getCurrentSettings()==null) { return success; }
            if (app.getCurrentSettings().CurrentUserRecord()==null) { return success; }

            if (app.hasNetworkConnection()==false)
            { return success; }

            // The record carries the user id, both half-day markers and the current dates; the
            // same user id is also passed as the API call's first argument.
            holiday theHoliday = new holiday();
            theHoliday.fhdstart = fhdstart;
            theHoliday.fhdend = fhdend;
            theHoliday.userid = app.getCurrentSettings().CurrentUserRecord().UserID;
            theHoliday.holidaystart = mStartDate;
            theHoliday.holidayend = mEndDate;

            try {
                success = app.CommonAPI.AddHoliday_User(theHoliday.userid, theHoliday);
            } catch (AFIAPIException apie) {
                APIError = new error_record();
                APIError.status = apie.AFIStatusCode;
                APIError.message = apie.AFIErrorMessage;
            } catch (Exception e) {
                success = false;
            }

            return success;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mProgress_CheckHolidayDates.setVisibility(GONESETTING);

            // On success the form resets: dates cleared, button labels back to their defaults, and
            // results hidden.
            if (success) {
                mStartDate = null;
                mEndDate = null;
                mBtnStartDate.setText("Start Date");
                mBtnEndDate.setText("End Date");
                mPnlHolidayCheckInfo.setVisibility(GONESETTING);

                // Refresh the allowance
                app.getCurrentSettings().CurrentUserRecord().Allowance = null;
                // Clearing Allowance just before this makes the reload task call GetAllowance
                // again instead of keeping the old figures. Its success then refreshes both period
                // lists too.
                new GetAllowanceHolidayYearsDataTask().execute();
                Toast.makeText(getContext(), "Holiday Submitted", Toast.LENGTH_LONG).show();
            } else
            {
                // A null APIError means the call returned false or failed without a server
                // message.
                if (APIError==null)
                {
                    Toast.makeText(getContext(), "Error submitting holiday.  It has not been applied for", Toast.LENGTH_LONG).show();
                }
                else
                {
                    Toast.makeText(getContext(), APIError.message, Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Loads, where missing, the allowance, the holiday years and each period's default and bank
     * holidays into app's settings. On success it redraws the allowance, the period names and the
     * default table, and starts GetHolidaysDataTask.
     */
    private class GetAllowanceHolidayYearsDataTask extends AsyncTask<Void, Void, Boolean> {

        GetAllowanceHolidayYearsDataTask()
        {
            mProgress_DefaultHolidays.setVisibility(View.VISIBLE);
            mPnlCurrentDefaultHolidays.setVisibility(GONESETTING);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean success = false;

            if (app==null) { return success; }

            if (app.hasNetworkConnection()==false)
            { return success; }

            if (app.getCurrentSettings() == null) { return success; }
            if (app.getCurrentSettings().CurrentUserRecord() == null) { return success; }
            // Short-circuit: GetAllowance runs only when no allowance is held, and if that fetch
            // fails the task ends unsuccessfully.
            if ((app.getCurrentSettings().CurrentUserRecord().Allowance == null) && (!app.getCurrentSettings().CurrentUserRecord().GetAllowance()))  { return success; }

            // PopulateHolidayYears is called on every run, unlike the allowance fetch, and its
            // failure ends the task.
            if (!app.getCurrentSettings().PopulateHolidayYears()) { return success; }

            if (app.getCurrentSettings().HolidayYears().CurrentPeriod()!=null) {
                // Missing default or bank holidays are fetched per period. A failed fetch only
                // shows a toast and does not fail the task, so the page still loads without them.
                // Toasts have to be shown on the UI thread, hence runOnUiThread.
                if ((app.getCurrentSettings().HolidayYears().CurrentPeriod().DefaultHolidays == null) && (!app.getCurrentSettings().HolidayYears().CurrentPeriod().GetDefaultHolidays())) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(), "Error retrieving Default Holidays", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
                if ((app.getCurrentSettings().HolidayYears().CurrentPeriod().BankHolidays == null) && (!app.getCurrentSettings().HolidayYears().CurrentPeriod().GetBankHolidays())) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(), "Error retrieving Bank Holidays", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            }
            // The next period is optional; when it is absent, its lists are not fetched.
            if (app.getCurrentSettings().HolidayYears().NextPeriod()!=null)
            {
                if ((app.getCurrentSettings().HolidayYears().NextPeriod().DefaultHolidays == null) && (!app.getCurrentSettings().HolidayYears().NextPeriod().GetDefaultHolidays())) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(), "Error retrieving Default Holidays", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
                if ((app.getCurrentSettings().HolidayYears().NextPeriod().BankHolidays == null) && (!app.getCurrentSettings().HolidayYears().NextPeriod().GetBankHolidays())) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(), "Error retrieving Bank Holidays", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            }

            // Success needs only a current period to exist, even if some fetches above failed.
            if (app!=null)
            { if (app.getCurrentSettings()!=null)
            { if (app.getCurrentSettings().HolidayYears()!=null)
            { if (app.getCurrentSettings().HolidayYears().CurrentPeriod()!=null)
                { success = true; } else { success = false; } } } }

            return success;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (mProgress_DefaultHolidays !=null) { mProgress_DefaultHolidays.setVisibility(GONESETTING); }

            // The holiday list load starts only after a successful run, because
            // GetHolidaysDataTask reads the period ids this task populated.
            if (success) {
                drawHolidayAllowance();
                mTxtCurrentPeriodName.setText(app.getCurrentSettings().HolidayYears().CurrentPeriod().HolidayYearFormatted());
                if (app.getCurrentSettings().HolidayYears().NextPeriod()!=null)
                { mTxtNextPeriodName.setText(app.getCurrentSettings().HolidayYears().NextPeriod().HolidayYearFormatted()); }

                RefreshHolidays();

                // With no default holidays loaded, the panel stays hidden.
                if (app.getCurrentSettings().HolidayYears().CurrentPeriod().DefaultHolidays!=null) {
                    drawDefaultHolidays();
                    mPnlCurrentDefaultHolidays.setVisibility(View.VISIBLE);
                }
                else {
                    mPnlCurrentDefaultHolidays.setVisibility(GONESETTING);
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Fetches the user's holidays for the current and next period ids, then redraws both tables
     * and the pending count. Its constructor shows the spinners and hides both panels, so it has
     * to be created on the UI thread.
     */
    private class GetHolidaysDataTask extends AsyncTask<Void, Void, Boolean> {

        GetHolidaysDataTask()
        {
            mProgress_CurrentPeriodHolidays.setVisibility(View.VISIBLE);
            mProgress_NextPeriodHolidays.setVisibility(View.VISIBLE);
            mPnlCurrentPeriod.setVisibility(GONESETTING);
            mPnlNextPeriod.setVisibility(GONESETTING);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean success = false;

            if (app==null) { return success; }

            if (app.hasNetworkConnection()==false)
            { return success; }

            if (app.getCurrentSettings() == null) { return success; }

            // The current list is cleared before fetching, so a failed load leaves it null and its
            // panel hidden.
            theHolidays_CurrentPeriod = null;
            if (app.getCurrentSettings().HolidayYears().CurrentPeriod()!=null)
            { theHolidays_CurrentPeriod = app.CommonAPI.GetHolidays(app.getCurrentSettings().CurrentUserRecord().UserID, app.getCurrentSettings().HolidayYears().CurrentPeriod_holyrid); }
            // Success needs the current list, and the next one when a next period exists. A null
            // from the first call returns before the second period is fetched.
            if (theHolidays_CurrentPeriod == null) { return success; }

            // Also cleared before fetching. With no next period it stays null, which still counts
            // as success and leaves that table empty and hidden.
            theHolidays_NextPeriod = null;
            if (app.getCurrentSettings().HolidayYears().NextPeriod()!=null)
            { theHolidays_NextPeriod = app.CommonAPI.GetHolidays(app.getCurrentSettings().CurrentUserRecord().UserID, app.getCurrentSettings().HolidayYears().NextPeriod_holyrid); }
            if (theHolidays_NextPeriod == null && app.getCurrentSettings().HolidayYears().NextPeriod()!=null) { return success; }

            success = true;
            return success;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mProgress_CurrentPeriodHolidays.setVisibility(GONESETTING);
            mProgress_NextPeriodHolidays.setVisibility(GONESETTING);

            if (success) {
                drawHolidayPeriod(mListRecords_CurrentPeriod, theHolidays_CurrentPeriod);
                drawHolidayPeriod(mListRecords_NextPeriod, theHolidays_NextPeriod);
                // The pending count comes from the list just loaded
                drawHolidayAllowance();
            }

            // Panel visibility is set whatever the outcome, from the lists as they now stand: a
            // null or empty list hides its panel.
            if (theHolidays_CurrentPeriod!=null)
            {
                if (theHolidays_CurrentPeriod.size()==0)
                { mPnlCurrentPeriod.setVisibility(GONESETTING); } else { mPnlCurrentPeriod.setVisibility(View.VISIBLE); }
            }
            else{ mPnlCurrentPeriod.setVisibility(GONESETTING); }
            if (theHolidays_NextPeriod!=null)
            {
                if (theHolidays_NextPeriod.size()==0)
                { mPnlNextPeriod.setVisibility(GONESETTING); } else { mPnlNextPeriod.setVisibility(View.VISIBLE); }

            }
            else { mPnlNextPeriod.setVisibility(GONESETTING); }
        }

        @Override
        protected void onCancelled() {
        }
    }

}
