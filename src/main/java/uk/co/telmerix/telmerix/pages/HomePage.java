/*
 * Runs the app's home screen. It greets the signed-in user by time of day, loads a header image in
 * the background and shows holiday allowance figures in either a wide grid panel or a narrow
 * stacked panel. A grid of navigation buttons hands page changes to mListener. onViewCreated finds
 * every view, wires the listeners, restores saved figure texts, starts the image load and starts
 * GetAllowanceTask, which checks for or fetches the allowance off the UI thread and writes it into
 * both panels. RefreshButtons and onFirstDraw use the grid's width in dp to choose one to four
 * columns and which holiday panel is visible; the layout listener calls RefreshButtons again
 * whenever that width changes.
 */
package uk.co.telmerix.telmerix.pages;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.joanzapata.iconify.widget.IconTextView;

import java.text.DecimalFormat;
import java.util.Calendar;

import uk.co.telmerix.telmerix.R;
import uk.co.telmerix.telmerix.controls.HomePageButtonView;
import uk.co.telmerix.telmerix.core.PageFragment;
import uk.co.telmerix.telmerix.core.api.data.record.allowance;
import uk.co.telmerix.telmerix.core.common;
import uk.co.telmerix.telmerix.core.constants;
import uk.co.telmerix.telmerix.core.tasks.GetImageTask;

public class HomePage extends PageFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_page, container, false);
    }

    /**
     * Column thresholds in dp, tested from largest down with strict greater-than: above 1000 gives
     * four columns, above 801 three, above 401 two, otherwise one. So a grid exactly 401 dp wide
     * still gets a single column, and 402 dp gets two.
     */
    private final int TRIGGER_1_BUTTON = 1;
    private final int TRIGGER_2_BUTTON = 401;
    private final int TRIGGER_3_BUTTON = 401 + 400;
    private final int TRIGGER_4_BUTTON = 1000;

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        if (m_txtHolidays_Allowance_Desktop != null) {
            outState.putString("m_txtHolidays_Allowance_Desktop", m_txtHolidays_Allowance_Desktop.getText().toString());
        }
        if (m_txtHolidays_Allowance_Mobile != null) {
            outState.putString("m_txtHolidays_Allowance_Mobile", m_txtHolidays_Allowance_Mobile.getText().toString());
        }
        if (m_txtHolidays_Allocated_Desktop != null) {
            outState.putString("m_txtHolidays_Allocated_Desktop", m_txtHolidays_Allocated_Desktop.getText().toString());
        }
        if (m_txtHolidays_Allocated_Mobile != null) {
            outState.putString("m_txtHolidays_Allocated_Mobile", m_txtHolidays_Allocated_Mobile.getText().toString());
        }
        if (m_txtHolidays_Remaining_Desktop != null) {
            outState.putString("m_txtHolidays_Remaining_Desktop", m_txtHolidays_Remaining_Desktop.getText().toString());
        }
        if (m_txtHolidays_Remaining_Mobile != null) {
            outState.putString("m_txtHolidays_Remaining_Mobile", m_txtHolidays_Remaining_Mobile.getText().toString());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        // capture instances of the relevant info panels:
        mHolidays_Mobile = (LinearLayout)(getView().findViewById(R.id.pnlHolidays_Mobile));
        mHolidays_Desktop = (GridLayout)(getView().findViewById(R.id.pnlHolidays_Desktop));
        final GridLayout mainPanel = (GridLayout)(getView().findViewById(R.id.singleButtonGrid));
        // set layout listener to automatically resize things when the width changes (only then:
        // RefreshButtons relays the buttons out, which would call this again on every pass):
        if (mainPanel != null) {
            mainPanel.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Only a width change counts; a change in height or position alone leaves the
                    // column layout as it is.
                    if (right - left != oldRight - oldLeft)
                        RefreshButtons();
                }
            });
        }

        // find the holiday allowance panel elements:
        m_lblAllowance_Desktop = ((TextView)getView().findViewById(R.id.lblAllowance_Desktop));
        m_lblAllocated_Desktop = ((TextView)getView().findViewById(R.id.lblAllocated_Desktop));
        m_lblRemaining_Desktop = ((TextView)getView().findViewById(R.id.lblRemaining_Desktop));
        m_txtHolidays_Allowance_Desktop = ((TextView)getView().findViewById(R.id.txtHolidays_Allowance_Desktop));
        m_txtHolidays_Allowance_Mobile = ((TextView)getView().findViewById(R.id.txtHolidays_Allowance_Mobile));
        m_txtHolidays_Allocated_Desktop = ((TextView)getView().findViewById(R.id.txtHolidays_Allocated_Desktop));
        m_txtHolidays_Allocated_Mobile = ((TextView)getView().findViewById(R.id.txtHolidays_Allocated_Mobile));
        m_txtHolidays_Remaining_Desktop = ((TextView)getView().findViewById(R.id.txtHolidays_Remaining_Desktop));
        m_txtHolidays_Remaining_Mobile = ((TextView)getView().findViewById(R.id.txtHolidays_Remaining_Mobile));
        m_txtHolidayConfig_Desktop = ((IconTextView)getView().findViewById(R.id.txtHolidayConfig_Desktop));
        m_txtMyHolidays_Desktop = ((TextView)getView().findViewById(R.id.txtMyHolidays_Desktop));

        // capture instances of the image controls
        mImgMain = getView().findViewById(R.id.imgMain);
        // Tapping the header image re-runs the column and button sizing by hand, without waiting
        // for a width change.
        mImgMain.setClickable(true);
        mImgMain.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RefreshButtons();
            }
        });
        // ...check if there's any saved state, and if so, restore the saved values:
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("m_txtHolidays_Allowance_Desktop")) {
                m_txtHolidays_Allowance_Desktop.setText(savedInstanceState.getString("m_txtHolidays_Allowance_Desktop"));
            }
            if (savedInstanceState.containsKey("m_txtHolidays_Allowance_Mobile")) {
                m_txtHolidays_Allowance_Mobile.setText(savedInstanceState.getString("m_txtHolidays_Allowance_Mobile"));
            }
            if (savedInstanceState.containsKey("m_txtHolidays_Allocated_Desktop")) {
                m_txtHolidays_Allocated_Desktop.setText(savedInstanceState.getString("m_txtHolidays_Allocated_Desktop"));
            }
            if (savedInstanceState.containsKey("m_txtHolidays_Allocated_Mobile")) {
                m_txtHolidays_Allocated_Mobile.setText(savedInstanceState.getString("m_txtHolidays_Allocated_Mobile"));
            }
            if (savedInstanceState.containsKey("m_txtHolidays_Remaining_Desktop")) {
                m_txtHolidays_Remaining_Desktop.setText(savedInstanceState.getString("m_txtHolidays_Remaining_Desktop"));
            }
            if (savedInstanceState.containsKey("m_txtHolidays_Remaining_Mobile")) {
                m_txtHolidays_Remaining_Mobile.setText(savedInstanceState.getString("m_txtHolidays_Remaining_Mobile"));
            }

            if (mImgMain != null) {
                try {
                    // Both branches start the same image load, so the header image is fetched on
                    // every view creation, restored or not. The size bounds and the context are
                    // handed to the task, and any exception thrown while starting it is swallowed,
                    // leaving the image view as the layout set it.
                    GetImageTask myTask = new GetImageTask(mImgMain);
                    myTask.MaxWidth = 1600;
                    myTask.MaxHeight = 500;
                    myTask.context = getContext();
                    myTask.execute("http://www.company.example/mobileapp/homeimage1.jpg");
                } catch (Exception e) {

                }
            }
        }else{
            // load the image
            if (mImgMain != null) {
                try {
                    GetImageTask myTask = new GetImageTask(mImgMain);
                    myTask.MaxWidth = 1600;
                    myTask.MaxHeight = 500;
                    myTask.context = getContext();
                    myTask.execute("http://www.company.example/mobileapp/homeimage1.jpg");
                } catch (Exception e) {

                }
            }
        }

        // build the text for the heading:
        mPageHeader = ((TextView)getView().findViewById(R.id.litPageHeader));
        // A greeting and an allowance fetch need both the settings and a user record; if either is
        // missing mListener.Signout is called and no task starts, but the buttons below are still
        // wired.
        if (app != null && app.getCurrentSettings() != null) {
            if (app.getCurrentSettings().CurrentUserRecord() != null) {
                // For example, at 14:00 this reads "Good afternoon " followed by the user's
                // ldapname.
                mPageHeader.setText("Good " + getGreetingTimePeriod() + " " + app.getCurrentSettings().CurrentUserRecord().ldapname);
                // go get the holiday allocations:
                GetAllowanceTask task = new GetAllowanceTask(app.getCurrentSettings().CurrentUserRecord().UserID);
                task.execute();
            }else{
                mListener.Signout();
            }
        }else{
            mListener.Signout();
        }
        // mobile view
        TextView txtMyHolidays_mobile = getView().findViewById(R.id.txtMyHolidays_Mobile);
        // The mobile holidays link is optional in the layout, hence the null check; it and the
        // desktop config icon both open the holidays list page.
        if(txtMyHolidays_mobile != null){
            txtMyHolidays_mobile.setClickable(true);
            txtMyHolidays_mobile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onChangePage(constants.APP_PAGE.HOLIDAYS_LIST_PAGE, 0, 0);
                }
            });
        }
        // desktop view
        IconTextView txtHolidayConfig_desktop = getView().findViewById(R.id.txtHolidayConfig_Desktop);
        txtHolidayConfig_desktop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onChangePage(constants.APP_PAGE.HOLIDAYS_LIST_PAGE, 0, 0);
            }
        });

        // handle buttons
        mButtonWhereabouts = mainPanel.findViewById(R.id.buttonWhereabouts);
        mButtonWhereabouts.setClickable(true);
        mButtonWhereabouts.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mListener.onChangePage(constants.APP_PAGE.WHEREABOUTS_LIST_PAGE, 0, 0);
            }
        });
        mButtonNews = mainPanel.findViewById(R.id.buttonNews);
        mButtonNews.setClickable(true);
        mButtonNews.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mListener.onChangePage(constants.APP_PAGE.NEWS_LIST_PAGE, 0, 0);
            }
        });
        mButtonCalendar = mainPanel.findViewById(R.id.buttonCalendar);
        mButtonCalendar.setClickable(true);
        mButtonCalendar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mListener.onChangePage(constants.APP_PAGE.HOLIDAYS_LIST_PAGE, 0, 0);
            }
        });
        mButtonClipboard = mainPanel.findViewById(R.id.buttonClipboard);
        mButtonClipboard.setClickable(true);
        mButtonClipboard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mListener.onChangePage(constants.APP_PAGE.TOOLBOX_TALK_TYPES_LIST_PAGE, 0, 0);
            }
        });
        mButtonWhosWho = mainPanel.findViewById(R.id.buttonWhosWho);
        mButtonWhosWho.setClickable(true);
        mButtonWhosWho.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mListener.onChangePage(constants.APP_PAGE.WHOS_WHO_LIST_PAGE, 0, 0);
            }
        });
        mButtonDepots = mainPanel.findViewById(R.id.buttonDepots);
        mButtonDepots.setClickable(true);
        mButtonDepots.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mListener.onChangePage(constants.APP_PAGE.DEPOTS_LIST_PAGE, 0, 0);
            }
        });
        mButtonUploadPhoto = mainPanel.findViewById(R.id.buttonUploadPhoto);
        mButtonUploadPhoto.setClickable(true);
        mButtonUploadPhoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mListener.onChangePage(constants.APP_PAGE.UPLOAD_PHOTO_PAGE, 0, 0);
            }
        });
        mButtonPPE = mainPanel.findViewById(R.id.buttonPPE);
        mButtonPPE.setClickable(true);
        mButtonPPE.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The PPE button opens an external view through doLaunchPPE instead of changing
                // page.
                doLaunchPPE();
            }
        });
    }

    // build the greeting
    public String getGreetingTimePeriod(){
        // HOUR_OF_DAY runs 0 to 23 in the device's local time: before 12 is morning, 12 to 17
        // afternoon, 18 onwards evening. So 11:59 gives "morning" and 17:30 gives "afternoon".
        int hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if( hourOfDay < 12 ){
            return "morning";
        }else if( hourOfDay < 18 ){
            return "afternoon";
        }else{
            return "evening";
        }
    }

    /**
     * Does nothing until onViewCreated has captured the image view.
     */
    public void setImage(Bitmap bitmap){
        if(mImgMain != null){
            mImgMain.setImageBitmap(bitmap);
        }
    }

    /**
     * Chooses the column count from the grid width, shows the matching holiday panel, then gives
     * every button the same width. It returns early when the grid is absent from the layout.
     */
    public void RefreshButtons(){
        GridLayout buttonGrid = getView().findViewById(R.id.singleButtonGrid);
        if(buttonGrid == null){
            return;
        }

        // Five dp is taken off the grid width before it is converted to dp, so the thresholds
        // apply to the usable width rather than the raw width.
        int px = buttonGrid.getWidth() - common.convertDpToPx(getContext(), 5);
        float dp = common.convertPxToDp(getContext(), px);

        if(dp > TRIGGER_4_BUTTON){
            buttonGrid.setColumnCount(4);
            mHolidays_Desktop.setVisibility(View.VISIBLE);
            mHolidays_Mobile.setVisibility(View.GONE);
        }else if(dp > TRIGGER_3_BUTTON){
            buttonGrid.setColumnCount(3);
            mHolidays_Desktop.setVisibility(View.VISIBLE);
            mHolidays_Mobile.setVisibility(View.GONE);
        }else if(dp > TRIGGER_2_BUTTON){
            buttonGrid.setColumnCount(2);
            mHolidays_Mobile.setVisibility(View.VISIBLE);
            mHolidays_Desktop.setVisibility(View.GONE);
        }else{
            // The count is set to one only when it differs, so a grid already at one column is
            // left untouched.
            if(buttonGrid.getColumnCount() > 1){
                buttonGrid.setColumnCount(1);
            }
            mHolidays_Mobile.setVisibility(View.VISIBLE);
            mHolidays_Desktop.setVisibility(View.GONE);
        }

        // Each column loses 5 dp of spacing and the rest is split evenly with integer division.
        // For example, if 5 dp is 10 px, px is 1000 and there are 2 columns, each button gets
        // (1000 - 20) / 2 = 490 px.
        int childwidth = (px - (buttonGrid.getColumnCount() * common.convertDpToPx(getContext(), 5))) / buttonGrid.getColumnCount();

        // Each button found in onViewCreated gets the computed width through setButtonWidth.
        if (mButtonWhereabouts != null) {
            setButtonWidth(mButtonWhereabouts, childwidth);
        }
        if(mButtonNews != null){
            setButtonWidth(mButtonNews, childwidth);
        }
        if(mButtonClipboard != null){
            setButtonWidth(mButtonClipboard, childwidth);
        }
        if(mButtonCalendar != null){
            setButtonWidth(mButtonCalendar, childwidth);
        }
        if(mButtonWhosWho != null){
            setButtonWidth(mButtonWhosWho, childwidth);
        }
        if(mButtonDepots != null){
            setButtonWidth(mButtonDepots, childwidth);
        }
        if(mButtonUploadPhoto != null){
            setButtonWidth(mButtonUploadPhoto, childwidth);
        }
        if(mButtonPPE != null){
            setButtonWidth(mButtonPPE, childwidth);
        }
    }

    @Override
    protected void onFirstDraw(){
        super.onFirstDraw();
        GridLayout buttonGrid = getView().findViewById(R.id.singleButtonGrid);
        int px = buttonGrid.getWidth() - common.convertDpToPx(getContext(), 5);
        float dp = common.convertPxToDp(getContext(), px);
        if(dp > 0f){

            m_lblAllocated_Desktop.setWidth(buttonGrid.getWidth() / 4);
            m_lblAllowance_Desktop.setWidth(buttonGrid.getWidth() / 4);
            m_lblRemaining_Desktop.setWidth(buttonGrid.getWidth() / 4);

            m_txtHolidayConfig_Desktop.setWidth(buttonGrid.getWidth() / 4);
            m_txtMyHolidays_Desktop.setWidth(buttonGrid.getWidth() / 4);

            m_txtHolidays_Allocated_Desktop.setWidth(buttonGrid.getWidth() / 4);
            m_txtHolidays_Allowance_Desktop.setWidth(buttonGrid.getWidth() / 4);
            m_txtHolidays_Remaining_Desktop.setWidth(buttonGrid.getWidth() / 4);

            if(dp > TRIGGER_4_BUTTON){
                buttonGrid.setColumnCount(4);
                mHolidays_Desktop.setVisibility(View.VISIBLE);
                mHolidays_Mobile.setVisibility(View.GONE);
            }else if(dp > TRIGGER_3_BUTTON){
                buttonGrid.setColumnCount(3);
                mHolidays_Desktop.setVisibility(View.VISIBLE);
                mHolidays_Mobile.setVisibility(View.GONE);
            }else if(dp > TRIGGER_2_BUTTON){
                buttonGrid.setColumnCount(2);
                mHolidays_Mobile.setVisibility(View.VISIBLE);
                mHolidays_Desktop.setVisibility(View.GONE);
            }else{
                // Unlike RefreshButtons, one column is set here unconditionally.
                buttonGrid.setColumnCount(1);
                mHolidays_Mobile.setVisibility(View.VISIBLE);
                mHolidays_Desktop.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment HomePage.
     */
    public static HomePage newInstance() {
        HomePage fragment = new HomePage();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Android recreates fragments through a public no-argument constructor, so this must stay and
     * must take no parameters.
     */
    public HomePage() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * View references captured in onViewCreated. The desktop and mobile text pairs show the same
     * three figures in the two panel layouts, and only one panel is visible at a time.
     */
    TextView mPageHeader;
    ImageView mImgMain;
    TextView m_lblAllowance_Desktop;
    TextView m_lblRemaining_Desktop;
    TextView m_lblAllocated_Desktop;
    TextView m_txtHolidays_Allowance_Desktop;
    TextView m_txtHolidays_Allowance_Mobile;
    TextView m_txtHolidays_Allocated_Desktop;
    TextView m_txtHolidays_Allocated_Mobile;
    TextView m_txtHolidays_Remaining_Desktop;
    TextView m_txtHolidays_Remaining_Mobile;
    IconTextView m_txtHolidayConfig_Desktop;
    TextView m_txtMyHolidays_Desktop;

    GridLayout mHolidays_Desktop;
    LinearLayout mHolidays_Mobile;
    HomePageButtonView mButtonWhereabouts;
    HomePageButtonView mButtonNews;
    HomePageButtonView mButtonCalendar;
    HomePageButtonView mButtonClipboard;
    HomePageButtonView mButtonWhosWho;
    HomePageButtonView mButtonDepots;
    HomePageButtonView mButtonUploadPhoto;
    HomePageButtonView mButtonPPE;

    private int notificationId = 1;

    /**
     * Runs doInBackground on a worker thread and onPostExecute on the UI thread, as AsyncTask
     * does. The Boolean result tells the UI step whether the user record now holds an allowance
     * worth showing.
     */
    private class GetAllowanceTask extends AsyncTask<Void, Void, Boolean> {

        private long mUserID = 0;

        GetAllowanceTask(long userID) {
            mUserID = userID;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // A zero user ID or a missing app means there is nothing to fetch.
            if (mUserID == 0) {
                return false;
            }
            if (app == null) {
                return false;
            }
            // The network is needed only to fetch an allowance, so one already held is shown
            // offline too.
            if (app.getCurrentSettings() == null || app.getCurrentSettings().CurrentUserRecord() == null){
                return false;
            } else {
                if (app.getCurrentSettings().CurrentUserRecord().Allowance == null) {
                    // With no allowance held, the result is false offline; otherwise it is
                    // whatever GetAllowance reports, presumably after filling Allowance.
                    return app.hasNetworkConnection() && app.getCurrentSettings().CurrentUserRecord().GetAllowance();
                }else{
                    return true;
                }
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // On failure the panels keep whatever text the layout or the restored state gave them.
            if(!success){
                return;
            }
            // check the current user's settings exist:
            if (app == null) {
                return;
            }else if (app.getCurrentSettings() == null){
                return;
            }else if(app.getCurrentSettings().CurrentUserRecord() == null){
                return;
            } else {
                if( app.getCurrentSettings().CurrentUserRecord().Allowance != null ){
                    allowance currentAllowance = app.getCurrentSettings().CurrentUserRecord().Allowance;
                    if(m_txtHolidays_Allowance_Desktop != null) {
                        // DecimalFormat.getInstance uses the default locale; for example, under an
                        // English locale an allowance of 25.5 shows as "25.5" here and as
                        // "Allowance: 25.5" on the mobile panel. Each view is also made visible in
                        // case the layout hides it.
                        m_txtHolidays_Allowance_Desktop.setText(DecimalFormat.getInstance().format(currentAllowance.allowance));
                        m_txtHolidays_Allowance_Desktop.setVisibility(View.VISIBLE);
                    }
                    if(m_txtHolidays_Allowance_Mobile != null) {
                        m_txtHolidays_Allowance_Mobile.setText("Allowance: "+DecimalFormat.getInstance().format(currentAllowance.allowance));
                        m_txtHolidays_Allowance_Mobile.setVisibility(View.VISIBLE);
                    }
                    if(m_txtHolidays_Allocated_Desktop != null) {
                        m_txtHolidays_Allocated_Desktop.setText(DecimalFormat.getInstance().format(currentAllowance.allocated));
                        m_txtHolidays_Allocated_Desktop.setVisibility(View.VISIBLE);
                    }
                    if(m_txtHolidays_Allocated_Mobile != null) {
                        m_txtHolidays_Allocated_Mobile.setText("Allocated: "+DecimalFormat.getInstance().format(currentAllowance.allocated));
                        m_txtHolidays_Allocated_Mobile.setVisibility(View.VISIBLE);
                    }
                    if(m_txtHolidays_Remaining_Desktop != null) {
                        m_txtHolidays_Remaining_Desktop.setText(DecimalFormat.getInstance().format(currentAllowance.remaining));
                        m_txtHolidays_Remaining_Desktop.setVisibility(View.VISIBLE);
                    }
                    if(m_txtHolidays_Remaining_Mobile != null) {
                        m_txtHolidays_Remaining_Mobile.setText("Remaining: "+DecimalFormat.getInstance().format(currentAllowance.remaining));
                        m_txtHolidays_Remaining_Mobile.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Appends the current AD username to a fixed page address as its du query value and asks the
     * system to view it. Any exception, such as missing settings or no app able to open the
     * address, is caught, shown in a long toast, and reported as false; true means the intent was
     * started.
     */
    public boolean doLaunchPPE(){
        try{
            String strUri = "http://ppeform.company.example/index.aspx?du=" + app.getCurrentSettings().get_currentADUsername();

            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(strUri));
            getContext().startActivity(i);

            return true;

        }catch(Exception e){
            Toast.makeText(getContext(), "Error launching Google Maps\n"+e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return false;
    }
}
