/*
 * Shows a table of users' whereabouts over a run of dates, filtered by a position group picked
 * from a spinner. onViewCreated wires the spinner and buttons, then either redraws a list restored
 * from saved state or starts GetWhereaboutsDataTask, which fetches 27 days from mStartDate into
 * the shared listUsers and records the fetched range in dataStartDate and dataEndDate. onFirstDraw
 * sets how many date columns fit the width. NavPrevious and NavNext move mStartDate by that column
 * count and either fetch again or redraw, as needToGetData decides. drawNav shows or hides the two
 * buttons by comparing mStartDate with today and today plus 21 days.
 */
package uk.co.telmerix.telmerix.pages;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import uk.co.telmerix.telmerix.R;
import uk.co.telmerix.telmerix.core.PageFragment;
import uk.co.telmerix.telmerix.core.api.data.collection.users;
import uk.co.telmerix.telmerix.core.api.data.record.user;
import uk.co.telmerix.telmerix.core.common;
import uk.co.telmerix.telmerix.core.constants;

public class WhereaboutsListPage extends PageFragment {
    /**
     * Made visible by the task's constructor when a fetch starts, and hidden again in
     * onPostExecute.
     */
    ProgressBar mProgressGetWhereabouts = null;
    TableLayout mListWhereabouts;
    Spinner mPosition;
    Button mMyWhereabouts;
    Button mPrevious;
    Button mNext;
    /**
     * Group key sent to the API. It starts as "all", so the spinner's first selection of
     * "Everyone" matches it and does not start a second fetch.
     */
    String mPositionItem = "all";
    /**
     * Last fetched list. While it is null, drawWhereabouts clears the table and draws nothing.
     */
    users listUsers = null;
    /**
     * Default column count, replaced in onFirstDraw. It is also the number of days each Previous
     * or Next press moves.
     */
    int mNumberOfDateColumns = 8;
    /**
     * First date column. It holds the current time of day until a navigation step strips the time
     * with common.removeTime.
     */
    Date mStartDate = null;

    /**
     * Range covered by the last successful fetch: the task's start date and that date plus its day
     * count. It is not saved with the instance state, so after a restore needToGetData reports
     * true until a fetch succeeds.
     */
    private Date dataStartDate = null;
    private Date dataEndDate = null;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     * @return A new instance of fragment WhereaboutsListPage.
     */
    public static WhereaboutsListPage newInstance() {
        // The arguments Bundle is empty. No page state travels through it.
        WhereaboutsListPage fragment = new WhereaboutsListPage();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public WhereaboutsListPage() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_whereabouts_list_page, container, false);
    }

    /* Saves all the page so that if it gets closed and reloaded it will be as they left it*/
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Each value is written only when it is non-null, and onViewCreated reads it back only
        // when its key is present. Button visibility is saved as a plain visible/not-visible flag.
        super.onSaveInstanceState(outState);
        if (mPositionItem != null)
            outState.putString("mPositionItem", mPositionItem);
        if (mMyWhereabouts != null)
            outState.putBoolean("mMyWhereabouts.Visible", mMyWhereabouts.getVisibility() == View.VISIBLE);
        if (mNext != null)
            outState.putBoolean("mNext.Visible", mNext.getVisibility() == View.VISIBLE);
        if (mPrevious != null)
            outState.putBoolean("mPrevious.Visible", mPrevious.getVisibility() == View.VISIBLE);
        if (mStartDate != null)
            outState.putSerializable("mStartDate", mStartDate);
        if (listUsers != null)
            outState.putSerializable("listUsers", listUsers);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mProgressGetWhereabouts = getView().findViewById(R.id.progressGetWhereabouts);

        // The first fetch uses this timestamp with its time of day still set.
        mStartDate = Calendar.getInstance().getTime();

        mPosition = getView().findViewById(R.id.dropPosition);
        // The displayed labels come from this array resource. The listener below matches on that
        // text, not on the position index.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(),
                R.array.whereabouts_groups, android.R.layout.simple_spinner_item);

        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        // Apply the adapter to the spinner
        mPosition.setAdapter(adapter);

        mPosition.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps the label to a group key and fetches only when the key changes. For
                // example, choosing "Sales" while the key is "all" sets "sales" and starts a
                // fetch, and choosing "Sales" again does nothing. Any label other than the four
                // checked leaves the key as it is.
                String strPosition = "";
                boolean bLoadGrid = false;

                // The cast below needs the selected row's view, so the handler returns when there
                // is none.
                if (view == null)
                    return;

                TextView selection = (TextView)view;

                CharSequence cText = selection.getText();
                if (cText == null)
                    return;

                strPosition = cText.toString();

                if (strPosition.compareTo("Everyone") == 0) {
                    if (mPositionItem.compareTo("all") != 0) {
                        mPositionItem = "all";
                        bLoadGrid = true;
                    }
                } else {
                    if (strPosition.compareTo("Directors") == 0) {
                        if (mPositionItem.compareTo("directors") != 0) {
                            mPositionItem = "directors";
                            bLoadGrid = true;
                        }
                    } else {
                        if (strPosition.compareTo("Management") == 0) {
                            if (mPositionItem.compareTo("management") != 0) {
                                mPositionItem = "management";
                                bLoadGrid = true;
                            }
                        } else {
                            if (strPosition.compareTo("Sales") == 0) {
                                if (mPositionItem.compareTo("sales") != 0) {
                                    mPositionItem = "sales";
                                    bLoadGrid = true;
                                }
                            }
                        }
                    }
                }

                if (bLoadGrid) {
                    // Fetches 27 days from the current start date for the newly chosen group.
                    new GetWhereaboutsDataTask(mPositionItem, mStartDate, 27).execute();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mListWhereabouts = getView().findViewById(R.id.listWhereabouts);

        mMyWhereabouts = getView().findViewById(R.id.btnMyWhereabouts);
        mMyWhereabouts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onChangePage(constants.APP_PAGE.WHEREABOUTS_ADD_PAGE, 0, 0);
            }
        });

        // The button is shown only when the current user's whereaboutsrqd equals 1. If app, its
        // settings or the user record is null, onViewCreated returns here, so the navigation
        // buttons get no listeners and no fetch is started.
        if (mMyWhereabouts != null) {
            if (app == null)
                return;

            if (app.getCurrentSettings() == null)
                return;

            if (app.getCurrentSettings().CurrentUserRecord() == null)
                return;

            if (app.getCurrentSettings().CurrentUserRecord().whereaboutsrqd == 1)
                mMyWhereabouts.setVisibility(View.VISIBLE);
            else
                mMyWhereabouts.setVisibility(View.INVISIBLE);
        }

        if (getView() == null)
            return;

        mPrevious = getView().findViewById(R.id.btnPrev);
        mPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavPrevious();
            }
        });
        mNext = getView().findViewById(R.id.btnNext);
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavNext(); }
        });

        // Sets the first button states. mStartDate holds the current time here, so its stripped
        // date equals today and Previous is hidden.
        drawNav();

        // Restored values override the state set above. A hidden My Whereabouts button comes back
        // as GONE, while hidden navigation buttons come back as INVISIBLE.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("mPositionItem"))
                mPositionItem = savedInstanceState.getString("mPositionItem");
            if (savedInstanceState.containsKey("mStartDate"))
                mStartDate = (Date) savedInstanceState.getSerializable("mStartDate");
            if (savedInstanceState.containsKey("mMyWhereabouts.Visible"))
                if (savedInstanceState.getBoolean("mMyWhereabouts.Visible") == true)
                    mMyWhereabouts.setVisibility(View.VISIBLE);
                else
                    mMyWhereabouts.setVisibility(View.GONE);
            if (savedInstanceState.containsKey("mNext.Visible"))
                if (savedInstanceState.getBoolean("mNext.Visible") == true)
                    mNext.setVisibility(View.VISIBLE);
                else
                    mNext.setVisibility(View.INVISIBLE);
            if (savedInstanceState.containsKey("mPrevious.Visible"))
                if (savedInstanceState.getBoolean("mPrevious.Visible") == true)
                    mPrevious.setVisibility(View.VISIBLE);
                else
                    mPrevious.setVisibility(View.INVISIBLE);
            // A saved list is redrawn without going to the network. If the stored value is not a
            // users instance, the cast fails and the data is fetched again.
            if (savedInstanceState.containsKey("listUsers")) {
                try {
                    listUsers = (users) savedInstanceState.getSerializable("listUsers");
                    drawWhereabouts();
                    drawNav();
                }
                catch (java.lang.ClassCastException ex) {
                    new GetWhereaboutsDataTask(mPositionItem, mStartDate, 27).execute();
                }
            }
            else {
                new GetWhereaboutsDataTask(mPositionItem, mStartDate, 27).execute();
            }
        }
        else {
            new GetWhereaboutsDataTask(mPositionItem, mStartDate, 27).execute();
        }
    }

    @Override
    public void onBackPressed() {
        // Back always returns to the home page, whatever the page's state.
        mListener.onChangePage(constants.APP_PAGE.HOME_PAGE, 0, 0);
    }

    @Override
    protected void onFirstDraw() {
        super.onFirstDraw();

        View thisView = getView();

        // Choose how many date columns fit the available width
        int width = thisView.getWidth();
        float dpWidth  = common.convertPxToDp(getContext(), width);
        // Each extra column needs another 120dp from 510dp upward, and 440dp gives two. For
        // example, a width of 800dp gives 5 columns, 450dp gives 2 and 300dp gives 1.
        if (dpWidth >=1110) mNumberOfDateColumns = 8;
        else if (dpWidth >= 990) mNumberOfDateColumns = 7;
        else if (dpWidth >= 870) mNumberOfDateColumns = 6;
        else if (dpWidth >= 750) mNumberOfDateColumns = 5;
        else if (dpWidth >= 630) mNumberOfDateColumns = 4;
        else if (dpWidth >= 510) mNumberOfDateColumns = 3;
        else if (dpWidth >= 440) mNumberOfDateColumns = 2;
        else mNumberOfDateColumns = 1;

        // Redraws with the new column count when data arrived before the width was known.
        if (listUsers != null)
            drawWhereabouts();
    }

    /**
     * Pads a row by 5dp on the left and right and 10dp on the top and bottom, converted to pixels
     * for the current display.
     */
    protected void setRowStyle(TableRow rowview) {
        int horizontalpadding = 5;
        int verticalpadding = 10;

        horizontalpadding = common.convertDpToPx(getContext(), horizontalpadding);
        verticalpadding = common.convertDpToPx(getContext(), verticalpadding);
        rowview.setPadding(horizontalpadding, verticalpadding, horizontalpadding, verticalpadding);
    }

    protected void NavPrevious() {
        // Steps back by one page of columns, but never before today. For example, with 8 columns a
        // start of today+8 moves to today, and a start of today+3 would reach today-5, so it is
        // clamped to today.
        Calendar cal = Calendar.getInstance();
        Date today = common.removeTime(Calendar.getInstance().getTime());
        Date startDate;

        startDate = common.removeTime(mStartDate);
        cal.setTime(startDate);
        cal.add(Calendar.DAY_OF_MONTH, 0-mNumberOfDateColumns);
        startDate = cal.getTime();

        if (startDate.compareTo(today) < 0) {
            mPrevious.setVisibility(View.INVISIBLE);
            cal.setTime(today);
        }
        startDate = cal.getTime();
        mStartDate = common.removeTime(startDate);
        drawNav();

        // Both buttons are hidden while the view changes. drawWhereabouts calls drawNav before
        // anything else, and a fetch calls it in onPostExecute, so either path shows them again.
        mPrevious.setVisibility(View.GONE);
        mNext.setVisibility(View.GONE);
        if (needToGetData(mStartDate))
            new GetWhereaboutsDataTask(mPositionItem, mStartDate, 27).execute();
        else
            drawWhereabouts();
    }

    /**
     * Returns true when nothing usable is held. Otherwise it returns false when the fetched range
     * lies strictly around both the first and last visible dates. Failing that, it asks the list
     * whether it holds entries for both dates. Example: data from day 0 to day 27 with 8 columns
     * starting at day 8 gives a last date of day 15, which is inside the range, so no fetch is
     * needed. A start equal to dataStartDate fails the strict before test and falls through to the
     * list check.
     */
    boolean needToGetData(Date startDate) {
        // The data held must reach the last date column as well as the first.
        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);
        cal.add(Calendar.DAY_OF_MONTH, mNumberOfDateColumns - 1);
        Date lastDate = cal.getTime();
        if (listUsers == null)
            return true;
        else if (listUsers.size() == 0)
            return true;
        else if (dataStartDate == null)
            return true;
        else if (dataEndDate == null)
            return true;
        else if (dataStartDate.before(startDate) && dataEndDate.after(lastDate))
            return false;

        if (listUsers.ContainsWhereaboutDate(startDate) && listUsers.ContainsWhereaboutDate(lastDate))
            return false;
        else
            return true;
    }

    /**
     * Steps forward by one page of columns with no upper clamp. drawNav hides Next once the start
     * reaches today+21.
     */
    protected void NavNext() {
        Calendar cal = Calendar.getInstance();
        Date startDate;

        startDate = common.removeTime(mStartDate);
        cal.setTime(startDate);
        cal.add(Calendar.DAY_OF_MONTH, mNumberOfDateColumns);
        startDate = cal.getTime();
        mStartDate = common.removeTime(startDate);
        drawNav();

        // When a fetch is needed, the task's constructor hides the buttons itself.
        if (needToGetData(mStartDate))
            new GetWhereaboutsDataTask(mPositionItem, mStartDate, 27).execute();
        else {
            mPrevious.setVisibility(View.GONE);
            mNext.setVisibility(View.GONE);
            drawWhereabouts();
        }
    }

    /**
     * Previous is hidden when the start is on or before today. Next is hidden when the start is on
     * or after today+21. With 8 columns starting today, Next moves to +8, +16 and then +24, where
     * Next disappears.
     */
    protected void drawNav() {
        Date endDate;
        Calendar cal = Calendar.getInstance();
        Date today = common.removeTime(Calendar.getInstance().getTime());

        cal.setTime(today);
        cal.add(Calendar.DAY_OF_MONTH, 21);
        endDate = common.removeTime(cal.getTime());

        if (common.removeTime(mStartDate).compareTo(today) <= 0) {
            mPrevious.setVisibility(View.GONE);
        }
        else
            mPrevious.setVisibility(View.VISIBLE);

        if (common.removeTime(mStartDate).compareTo(endDate) >= 0) {
            mNext.setVisibility(View.GONE);
        }
        else
            mNext.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the table from scratch: one header row with "Name" and a label for each date
     * column, then one row per user with a cell for each date.
     */
    protected void drawWhereabouts() {
        Calendar cal = Calendar.getInstance();
        Date today = common.removeTime(Calendar.getInstance().getTime());
        Date tomorrow;
        Context baseContext = getContext();

        cal.setTime(today);
        cal.add(Calendar.DAY_OF_MONTH, 1);
        tomorrow = common.removeTime(cal.getTime());

        drawNav();

        if (mListWhereabouts == null)
            return;
        mListWhereabouts.removeAllViews();

        if (listUsers == null)
            return;

        if (baseContext == null)
            return;

        TableRow rowheader = new TableRow(baseContext);
        TextView txtViewName = new TextView(baseContext);
        txtViewName.setText("Name");
        // setTextAppearance(int) exists only from API 23. On older versions the cells keep the
        // default text style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            txtViewName.setTextAppearance(R.style.AppTheme_DataGrid_CellHeader);
        txtViewName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        txtViewName.setWidth(0);
        rowheader.addView(txtViewName);

        for (int i=0; i < mNumberOfDateColumns; i++) {
            Calendar cal2 = Calendar.getInstance();
            String daySelected = "";

            cal2.setTime(common.removeTime(mStartDate));
            cal2.add(Calendar.DAY_OF_MONTH, i);

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            // Dates are shown as dd/MM/yyyy, except that today's and tomorrow's columns show
            // "Today" and "Tomorrow" instead.
            daySelected = sdf.format(cal2.getTime());
            if (common.removeTime(cal2.getTime()).compareTo(today) == 0)
                daySelected = "Today";
            else {
                if (common.removeTime(cal2.getTime()).compareTo(tomorrow) == 0)
                    daySelected = "Tomorrow";
            }

            TextView txtView = new TextView(baseContext);
            txtView.setText(daySelected);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                txtView.setTextAppearance(R.style.AppTheme_DataGrid_CellHeader);
            txtView.setGravity(Gravity.CENTER);
            txtView.setWidth(0);
            rowheader.addView(txtView);
        }
        setRowStyle(rowheader);

        mListWhereabouts.addView(rowheader);

        for (int j=0; j < listUsers.size(); j++) {
            TableRow rowview = new TableRow(baseContext);
            user theUser = listUsers.get(j);
            TextView txtView = new TextView(baseContext);
            txtView.setText(theUser.FullName());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                txtView.setTextAppearance(R.style.AppTheme_DataGrid_CellText);
            txtView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            rowview.addView(txtView);

            for (int i=0; i < mNumberOfDateColumns; i++) {
                String daySelected = "";
                Calendar cal2 = Calendar.getInstance();

                cal2.setTime(mStartDate);
                cal2.add(Calendar.DAY_OF_MONTH, i);

                // Saturday and Sunday columns show "Weekend" without looking up the user's
                // entries.
                if ((cal2.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) || (cal2.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY))
                    daySelected = "Weekend";
                else {
                    String valAM, valPM;
                    valAM = theUser.Whereabouts.GetAM(cal2.getTime());
                    if (valAM == null)
                        valAM = " - ";
                    valPM = theUser.Whereabouts.GetPM(cal2.getTime());
                    if (valPM == null)
                        valPM = " - ";
                    // Shows a single value when morning and afternoon match, otherwise both on two
                    // lines. For example, AM "Office" with PM "Home" gives "Office\nHome". Missing
                    // halves become " - ", so a day with no entries at all shows one " - ".
                    if (valPM.compareTo(valAM) == 0)
                        daySelected = valAM;
                    else {
                        daySelected = valAM + "\n" + valPM;
                    }
                }

                TextView txtViewMain = new TextView(baseContext);
                txtViewMain.setText(daySelected);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    txtViewMain.setTextAppearance(R.style.AppTheme_DataGrid_CellText);
                txtViewMain.setGravity(Gravity.CENTER);
                rowview.addView(txtViewMain);
            }
            setRowStyle(rowview);

            mListWhereabouts.addView(rowview);
        }
    }

    /**
     * The constructor runs on the calling thread, where it shows the progress bar and hides the
     * navigation buttons. doInBackground fetches the list, and onPostExecute redraws the page.
     */
    private class GetWhereaboutsDataTask extends AsyncTask<Void, Void, Boolean> {
        String mCurrentPosition;
        /**
         * Holds its own copy of the start date taken at construction, and hides the fragment's
         * field of the same name inside this class.
         */
        Date mStartDate = null;
        int mNumDays = 0;

        GetWhereaboutsDataTask(String currentPosition, Date startDate, int days) {
            mCurrentPosition = currentPosition;
            mStartDate = startDate;
            mNumDays = days;

            if (mProgressGetWhereabouts != null)
                mProgressGetWhereabouts.setVisibility(View.VISIBLE);
            if (mNext != null)
                mNext.setVisibility(View.GONE);
            if (mPrevious != null)
                mPrevious.setVisibility(View.GONE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (app == null)
                return false;

            if (app.hasNetworkConnection() == false)
                return false;

            if (app.getCurrentSettings() == null)
                return false;

            // Writes the fragment's listUsers directly, even when the result is null or empty. An
            // empty list counts as failure, so onPostExecute then leaves the rows already on
            // screen in place.
            listUsers = app.CommonAPI.GetWhereabouts(mCurrentPosition, mStartDate, mNumDays);
            if (listUsers == null)
                return false;
            else if (listUsers.size() == 0)
                return false;
            else
                return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // On success, records the fetched range as the task's start date plus mNumDays days.
            // For example, a start of day 0 with 27 days gives an end of day 27.
            if (success) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(mStartDate);
                cal.add(Calendar.DAY_OF_MONTH, mNumDays);

                dataStartDate = mStartDate;
                dataEndDate = cal.getTime();
                drawWhereabouts();
                drawNav();
            }
            else
                drawNav();
            // The progress bar is hidden whatever the result, and drawNav shows the buttons the
            // constructor hid again.
            mProgressGetWhereabouts.setVisibility(View.GONE);
        }

        /**
         * Cancellation takes no action, so the progress bar stays as it was.
         */
        @Override
        protected void onCancelled() {
        }
    }
}
