/*
 * Hosts the app's single-activity shell: a navigation drawer, a toolbar with home and notification
 * buttons, and a scroll view whose content is swapped between page fragments by the show methods.
 * Each show method records the new page in mCurrentFragment, which is saved and restored across
 * recreation. The drawer and the pages ask for navigation through onNavigationItemSelected and
 * onChangePage, and both route to those same show methods. Two AsyncTask subclasses do network
 * work off the UI thread: one loads notifications (on a fresh start it first registers the push
 * token), then updates the badges and opens the page named by the launch intent; the other uploads
 * a profile photo. Photos come from the camera or the gallery, return through onActivityResult,
 * and are cropped to a square and rotated before upload.
 */
package uk.co.telmerix.telmerix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.widget.IconButton;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import uk.co.telmerix.telmerix.core.CustomParams;
import uk.co.telmerix.telmerix.core.PageFragment;
import uk.co.telmerix.telmerix.core.api.data.record.holiday_user;
import uk.co.telmerix.telmerix.core.common;
import uk.co.telmerix.telmerix.core.constants;
import uk.co.telmerix.telmerix.pages.DepotListPage;
import uk.co.telmerix.telmerix.pages.HolidayApproveRequestsListPage;
import uk.co.telmerix.telmerix.pages.HolidayApproveUsersListPage;
import uk.co.telmerix.telmerix.pages.HolidayListPage;
import uk.co.telmerix.telmerix.pages.HomePage;
import uk.co.telmerix.telmerix.pages.LoginActivity;
import uk.co.telmerix.telmerix.pages.NewsArticlePage;
import uk.co.telmerix.telmerix.pages.NewsListPage;
import uk.co.telmerix.telmerix.pages.NotificationListPage;
import uk.co.telmerix.telmerix.pages.ToolboxTalkArticlePage;
import uk.co.telmerix.telmerix.pages.ToolboxTalkListPage;
import uk.co.telmerix.telmerix.pages.ToolboxTalkTypeListPage;
import uk.co.telmerix.telmerix.pages.WhereaboutsAddPage;
import uk.co.telmerix.telmerix.pages.WhereaboutsListPage;
import uk.co.telmerix.telmerix.pages.WhosWhoListPage;

/**
 * Implements the drawer's item listener and the page interaction interface, so fragments call back
 * into it for navigation, sign-out and notification refresh.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, PageFragment.OnPageInteractionListener {

    /**
     * Holds the page most recently committed by a show method or restored in onCreate;
     * onSaveInstanceState stores it and onBackPressed delegates to it. It stays null after a
     * restore that found no fragment, and then back presses with the drawer closed do nothing.
     */
    private transient PageFragment mCurrentFragment;
    /**
     * onSaveInstanceState writes the fragment under this bundle key and onCreate reads it back, so
     * both sides have to use the same key.
     */
    public static final String STATE_CURRENT_FRAGMENT = "currentFragment";

    ImageView mAFILogo;
    TextView mTopMenuUnreadNotifications;
    IconButton mTopMenuHome;
    IconButton mTopMenuNotifications;
    ScrollView mScrollView;
    Toolbar mToolbar;
    DrawerLayout mDrawer;

    /**
     * Keeps the launching intent so that onCreate can read notification extras from it on a fresh
     * start.
     */
    Intent startupIntent;

    public static final int START_FROM_LOGIN = 1;
    public static final int START_FROM_NOTIFICATION = 2;

    /**
     * Holds the notification details from the launch intent, kept only when they carry a non-zero
     * NotificationID; GetNotificationsTask reads it once notifications have loaded and opens the
     * matching page.
     */
    CustomParams launchParams = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startupIntent = getIntent();

        setContentView(R.layout.activity_main);
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        mDrawer = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer button to the drawer, and syncState makes the icon
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, mDrawer, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        setMenuIcons(navigationView.getMenu());

        // The header holds the user name and the profile picture; tapping the picture opens the
        // same camera-or-gallery choice as the drawer's upload item. When the navigation view has
        // no header, setMenuHeader is never called, so the application's main reference is not set
        // here.
        if (navigationView.getHeaderCount() > 0) {
            View v = navigationView.getHeaderView(0);
            setMenuHeader(v);

            mImgProfile = navigationView.getHeaderView(0).findViewById(R.id.imgProfilePictureC);
            if (mImgProfile != null)
            {
                mImgProfile.setClickable(true);
                mImgProfile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doUploadPhoto();
                    }
                });
            }
        }

        TextView sideMenuVersion = navigationView.findViewById(R.id.sideMenuVersion);
        if (sideMenuVersion != null)
            sideMenuVersion.setText("AFI World - v "+((TelmeRixApplication)getApplication()).Common.GetAppVersion());

        // Unlike the version label, the sign-out view is used without a null check, so the layout
        // has to contain it.
        TextView sideMenuSignoutButton = navigationView.findViewById(R.id.sideMenuSignout);
        sideMenuSignoutButton.setClickable(true);
        sideMenuSignoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Signout();
            }
        });

        // The unread badge starts hidden; NotificationsChanged shows it once a count above zero is
        // known.
        mTopMenuUnreadNotifications = this.findViewById(R.id.badge_UnreadNotifications);
        mTopMenuUnreadNotifications.setVisibility(View.GONE);

        mTopMenuHome = findViewById(R.id.topMenuHome);
        mTopMenuHome.setTextColor(getResources().getColor(R.color.colorWhite));
        // The home button calls showHome(false), so going home this way pushes a back-stack entry.
        mTopMenuHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHome(false);
            }
        });

        // The notifications button opens the list without adding a back-stack entry, as every show
        // method does except showHome(false).
        mTopMenuNotifications = findViewById(R.id.topMenuNotifications);
        mTopMenuNotifications.setTextColor(getResources().getColor(R.color.colorWhite));
        mTopMenuNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNotificationList();
            }
        });

        mScrollView = findViewById(R.id.mainScrollView);

        // On recreation, the fragment stored by onSaveInstanceState is fetched back and given the
        // application reference again, as every shown page is, before it goes back into the scroll
        // view. The badges then refresh from the cached notification counts, with no network call.
        if (savedInstanceState != null) {
            FragmentManager manager = getSupportFragmentManager();
            mCurrentFragment = (PageFragment)manager.getFragment(savedInstanceState, STATE_CURRENT_FRAGMENT);

            if (mCurrentFragment != null) {
                mCurrentFragment.setApp((TelmeRixApplication)getApplication());

                FragmentTransaction transaction = manager.beginTransaction();
                transaction.replace(R.id.mainScrollView, mCurrentFragment);
                transaction.commit();
            }
            else
                showBlank();

            NotificationsChanged();
        } else {
            // On a fresh start, home is committed first without a back-stack entry. A notification
            // page opened later from GetNotificationsTask.onPostExecute therefore replaces it.
            showHome(true);

            // Extras are parsed into CustomParams, and only a non-zero NotificationID marks the
            // launch as coming from a notification.
            if (startupIntent != null && startupIntent.getExtras() != null)
            {
                CustomParams extrasParams = new CustomParams(startupIntent.getExtras());
                if (extrasParams.NotificationID != 0)
                    launchParams = extrasParams;
            }
            GetNotificationsTask notificationsTask = new GetNotificationsTask(true);
            notificationsTask.execute((Void) null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Save currently active fragments
        super.onSaveInstanceState(outState);

        // Pairs with the restore in onCreate: the fragment manager writes a reference to
        // mCurrentFragment under STATE_CURRENT_FRAGMENT. Nothing is written when no page has been
        // shown.
        if (mCurrentFragment != null) {
            FragmentManager manager = this.getSupportFragmentManager();

            manager.putFragment(outState, STATE_CURRENT_FRAGMENT, mCurrentFragment);
        }
    }

    /**
     * Gives each drawer item a Font Awesome icon at action-bar size, tinted with the side-menu
     * text colour. Each item is looked up by ID and skipped when absent, and a null menu ends the
     * method at once.
     */
    private void setMenuIcons(Menu menu) {
        if (menu == null)
            return;

        MenuItem item = menu.findItem(R.id.nav_dashboard);
        if (item != null)
            item.setIcon(new IconDrawable(this, FontAwesomeIcons.fa_home)
                    .colorRes(R.color.colorSideMenuMainText)
                    .actionBarSize());

        item = menu.findItem(R.id.nav_holidays);
        if (item != null)
            item.setIcon(new IconDrawable(this, FontAwesomeIcons.fa_calendar)
                    .colorRes(R.color.colorSideMenuMainText)
                    .actionBarSize());

        item = menu.findItem(R.id.nav_news);
        if (item != null)
            item.setIcon(new IconDrawable(this, FontAwesomeIcons.fa_newspaper_o)
                    .colorRes(R.color.colorSideMenuMainText)
                    .actionBarSize());

        item = menu.findItem(R.id.nav_toolboxtalks);
        if (item != null)
            item.setIcon(new IconDrawable(this, FontAwesomeIcons.fa_clipboard)
                    .colorRes(R.color.colorSideMenuMainText)
                    .actionBarSize());

        item = menu.findItem(R.id.nav_whereabouts);
        if (item != null)
            item.setIcon(new IconDrawable(this, FontAwesomeIcons.fa_map_marker)
                    .colorRes(R.color.colorSideMenuMainText)
                    .actionBarSize());

        item = menu.findItem(R.id.nav_whoswho);
        if (item != null)
            item.setIcon(new IconDrawable(this, FontAwesomeIcons.fa_user)
                    .colorRes(R.color.colorSideMenuMainText)
                    .actionBarSize());

        item = menu.findItem(R.id.nav_depots);
        if (item != null)
            item.setIcon(new IconDrawable(this, FontAwesomeIcons.fa_map_pin)
                    .colorRes(R.color.colorSideMenuMainText)
                    .actionBarSize());

        item = menu.findItem(R.id.nav_uploadphoto);
        if (item != null)
            item.setIcon(new IconDrawable(this, FontAwesomeIcons.fa_camera)
                    .colorRes(R.color.colorSideMenuMainText)
                    .actionBarSize());
    }

    /**
     * Holds the round profile image in the drawer header, found in onCreate. It stays null when
     * the header or the view is missing, and then no tap handler is attached.
     */
    CircleImageView mImgProfile;

    /**
     * Shows the signed-in user's full name in the drawer header and registers this activity as the
     * application's main reference. The name is left unset when the header lacks the view or no
     * user record exists.
     */
    private void setMenuHeader(View header) {
        TextView full_name = header.findViewById(R.id.sideMenuFullName);

        TelmeRixApplication app = (TelmeRixApplication)getApplication();
        app.main = this;

        if (app != null && (full_name != null) && (app.getCurrentSettings().CurrentUserRecord() != null))
            full_name.setText(app.getCurrentSettings().CurrentUserRecord().FullName());
    }



    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; otherwise the current page decides what back does. The
        // default handler is never called here, so this method never finishes the activity.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (mCurrentFragment != null) {
            mCurrentFragment.onBackPressed();
        }
    }



    /**
     * Maps each drawer item ID to its show method or to the photo upload. Unknown IDs do nothing
     * but still close the drawer, and returning true marks the item as selected. Holidays open
     * with a NotificationID of 0, whereas a notification launch passes its own ID.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_dashboard) {
            showHome(false);
        } else if (id == R.id.nav_toolboxtalks) {
            showToolboxTalkTypesList();
        } else if (id == R.id.nav_whereabouts) {
            showWhereaboutsList();
        } else if (id == R.id.nav_holidays) {
            showHolidaysList(0);
        } else if (id == R.id.nav_news) {
            showNewsList();
        } else if (id == R.id.nav_whoswho) {
            showWhosWhoList();
        } else if (id == R.id.nav_depots) {
            showDepotsList();
        } else if (id == R.id.nav_uploadphoto) {
            doUploadPhoto();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Clears the session through the application, starts the login screen and finishes this
     * activity, which removes it from the task's stack.
     */
    @Override
    public void Signout() {
        TelmeRixApplication app = (TelmeRixApplication)getApplication();

        app.Signout();

        Intent newIntent = new Intent(this, LoginActivity.class);
        startActivityForResult(newIntent, 2);

        finish();
    }

    /**
     * onActivityResult uses these request codes to tell a camera result from a gallery result.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;
    static final int REQUEST_GALLERY = 2;

    /**
     * Empties the scroll view; onCreate uses it when a restored state has no fragment to show.
     * Returns false only when the scroll view was not found.
     */
    public boolean showBlank() {
        if (mScrollView == null)
            return false;

        mScrollView.removeAllViews();

        return true;
    }

    /**
     * Every show method follows one pattern: it returns false if the scroll view is missing,
     * creates the page, hands it the application, records it as mCurrentFragment and replaces the
     * scroll view's content under the tag PAGE. commitAllowingStateLoss lets the commit go through
     * even after state has been saved, as can happen when an async task finishes late; the cost is
     * that such a change is not kept across recreation.
     */
    public boolean showHome(boolean first_login) {
        if (mScrollView == null)
            return false;

        HomePage page = HomePage.newInstance();
        page.setApp((TelmeRixApplication)getApplication());
        mCurrentFragment = page;

        // Only a home display that is not the first one goes on the back stack; the home shown at
        // startup is the base page.
        if (first_login == false)
            getSupportFragmentManager().beginTransaction().replace(R.id.mainScrollView, page, "PAGE").addToBackStack("").commitAllowingStateLoss();
        else
            getSupportFragmentManager().beginTransaction().replace(R.id.mainScrollView, page, "PAGE").commitAllowingStateLoss();

        return true;
    }

    public boolean showNewsList() {
        if (mScrollView == null)
            return false;

        NewsListPage page = NewsListPage.newInstance();
        page.setApp((TelmeRixApplication)getApplication());
        mCurrentFragment = page;

        getSupportFragmentManager().beginTransaction().replace(R.id.mainScrollView, page, "PAGE").commitAllowingStateLoss();

        return true;
    }

    public boolean showWhosWhoList() {
        if (mScrollView == null)
            return false;

        WhosWhoListPage page = WhosWhoListPage.newInstance();
        page.setApp((TelmeRixApplication)getApplication());
        mCurrentFragment = page;

        getSupportFragmentManager().beginTransaction().replace(R.id.mainScrollView, page, "PAGE").commitAllowingStateLoss();

        return true;
    }

    public boolean showDepotsList() {
        if (mScrollView == null)
            return false;

        DepotListPage page = DepotListPage.newInstance();
        page.setApp((TelmeRixApplication)getApplication());
        mCurrentFragment = page;

        getSupportFragmentManager().beginTransaction().replace(R.id.mainScrollView, page, "PAGE").commitAllowingStateLoss();

        return true;
    }

    /**
     * Opens an external web form in whatever app handles ACTION_VIEW, passing the value of
     * get_currentADUsername as a query value. Any failure, such as no app being able to handle the
     * link, is caught, shown in a toast and reported as false.
     */
    public boolean doLaunchPPE()
    {
        TelmeRixApplication app = (TelmeRixApplication)getApplication();

        try {
            String url = "http://ppeform.example/index.aspx?du="+app.getCurrentSettings().get_currentADUsername();

            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(i);

            return true;
        }
        catch (Exception ex) {
            Toast.makeText(app.getBaseContext(), "Error launching Google Maps\n"+ex.getMessage(), Toast.LENGTH_LONG).show();

            return false;
        }
    }

    /**
     * A NewsItemID of 0 means no specific article, so the news list is shown instead; otherwise
     * the NotificationID is handed to the article page along with the item.
     */
    public boolean showNewsArticle(long NewsItemID, long NotificationID) {
        if (mScrollView == null)
            return false;
        else if (NewsItemID == 0)
            return showNewsList();

        NewsArticlePage page = NewsArticlePage.newInstance(NewsItemID, NotificationID);
        page.setApp((TelmeRixApplication)getApplication());
        mCurrentFragment = page;

        getSupportFragmentManager().beginTransaction().replace(R.id.mainScrollView, page, "PAGE").commitAllowingStateLoss();

        return true;
    }

    public boolean showNotificationList() {
        if (mScrollView == null)
            return false;

        NotificationListPage page = NotificationListPage.newInstance();
        page.setApp((TelmeRixApplication)getApplication());
        mCurrentFragment = page;

        getSupportFragmentManager().beginTransaction().replace(R.id.mainScrollView, page, "PAGE").commitAllowingStateLoss();

        return true;
    }

    public boolean showToolboxTalkTypesList() {
        if (mScrollView == null)
            return false;

        ToolboxTalkTypeListPage page = ToolboxTalkTypeListPage.newInstance();
        page.setApp((TelmeRixApplication)getApplication());
        mCurrentFragment = page;

        getSupportFragmentManager().beginTransaction().replace(R.id.mainScrollView, page, "PAGE").commitAllowingStateLoss();

        return true;
    }

    /**
     * The document type is set on the page after it is created but before the commit, so the page
     * has it when it loads. showToolboxTalk passes 0 here when it has no document.
     */
    public boolean showToolboxTalksList(long DocumentTypeID) {
        if (mScrollView == null)
            return false;

        ToolboxTalkListPage page = ToolboxTalkListPage.newInstance();
        page.setApp((TelmeRixApplication)getApplication());
        page.OnlineDocumentTypeID = DocumentTypeID;
        mCurrentFragment = page;

        getSupportFragmentManager().beginTransaction().replace(R.id.mainScrollView, page, "PAGE").commitAllowingStateLoss();

        return true;
    }

    /**
     * An OnlineDocumentID of 0 falls back to the toolbox talk list with document type 0.
     */
    public boolean showToolboxTalk(long OnlineDocumentID, long NotificationID) {
        if (mScrollView == null)
            return false;
        else if (OnlineDocumentID == 0)
            return showToolboxTalksList(0);

        ToolboxTalkArticlePage page = ToolboxTalkArticlePage.newInstance(OnlineDocumentID, NotificationID);
        page.setApp((TelmeRixApplication)getApplication());
        mCurrentFragment = page;

        getSupportFragmentManager().beginTransaction().replace(R.id.mainScrollView, page, "PAGE").commitAllowingStateLoss();

        return true;
    }

    /**
     * Passes the NotificationID through to the holiday list page: the drawer passes 0, and a
     * holiday notification passes its own ID.
     */
    public boolean showHolidaysList(long NotificationID) {
        if (mScrollView == null)
            return false;

        HolidayListPage page = HolidayListPage.newInstance(NotificationID);
        page.setApp((TelmeRixApplication)getApplication());
        mCurrentFragment = page;

        getSupportFragmentManager().beginTransaction().replace(R.id.mainScrollView, page, "PAGE").commitAllowingStateLoss();

        return true;
    }

    public boolean showHolidayApproveUsersList() {
        if (mScrollView == null)
            return false;

        HolidayApproveUsersListPage page = HolidayApproveUsersListPage.newInstance();
        page.setApp((TelmeRixApplication)getApplication());
        mCurrentFragment = page;

        getSupportFragmentManager().beginTransaction().replace(R.id.mainScrollView, page, "PAGE").commitAllowingStateLoss();

        return true;
    }

    @Override
    public boolean showHolidayApproveRequestsList(holiday_user CurrentHolidayUser) {
        if (mScrollView == null)
            return false;

        HolidayApproveRequestsListPage page = HolidayApproveRequestsListPage.newInstance();
        page.setApp((TelmeRixApplication)getApplication());
        page.currentHolidayUser = CurrentHolidayUser;
        mCurrentFragment = page;

        getSupportFragmentManager().beginTransaction().replace(R.id.mainScrollView, page, "PAGE").commitAllowingStateLoss();

        return true;
    }

    public boolean showWhereaboutsList() {
        if (mScrollView == null)
            return false;

        WhereaboutsListPage page = WhereaboutsListPage.newInstance();
        page.setApp((TelmeRixApplication)getApplication());
        mCurrentFragment = page;

        getSupportFragmentManager().beginTransaction().replace(R.id.mainScrollView, page, "PAGE").commitAllowingStateLoss();

        return true;
    }

    public boolean showWhereaboutsAdd() {
        if (mScrollView == null)
            return false;

        WhereaboutsAddPage page = WhereaboutsAddPage.newInstance();
        page.setApp((TelmeRixApplication)getApplication());
        mCurrentFragment = page;

        getSupportFragmentManager().beginTransaction().replace(R.id.mainScrollView, page, "PAGE").commitAllowingStateLoss();

        return true;
    }


    /**
     * Holds the absolute path of the temp file the camera writes to, set by createImageFile and
     * read in onActivityResult. It is null when file creation failed, and the thumbnail extra is
     * used instead.
     */
    String mCurrentPhotoPath;
    /**
     * Holds the time the current capture file was created; createImageFile resets it.
     */
    Date captureTime = new Date();

    /**
     * Asks the user for a photo source: the positive button starts the camera, the negative one
     * the gallery, and dismissing the dialog does nothing. The picture arrives later in
     * onActivityResult, so the returned true only means that the dialog was shown.
     */
    public boolean doUploadPhoto() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        doTakePhoto();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        doPickFromGallery();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("Take new photo or choose from library").setPositiveButton("Camera", dialogClickListener).setNegativeButton("Photo Library", dialogClickListener).show();

        return true;
    }

    /**
     * Converts density-independent pixels to pixels for this display; at a density of 2.0, 16 dp
     * gives 32.0.
     */
    public float dpToPixel(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }



    /**
     * Returns false only when the device reports no camera. When no app can handle the capture
     * intent, nothing is launched but true is still returned. The photo goes to a cache file
     * shared through FileProvider, whose authority string has to match the provider declared for
     * the app.
     */
    public boolean doTakePhoto() {

        // check this device has a camera
        if (!getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            return false;
        }

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            try {
                // If anything in this block throws, mCurrentPhotoPath is cleared and the intent is
                // still launched. onActivityResult then skips the file and uses the thumbnail
                // extra, if the camera app supplied one.
                File photoFile = createImageFile();

                if (photoFile == null)
                    return true;

                // Continue only if the File was successfully created
                if (photoFile != null) {
                    Uri uri = FileProvider.getUriForFile(this, "uk.co.telmerix.telmerix.provider", photoFile);

                    if (uri != null) {
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        // The camera app needs write access to the content URI. From Lollipop the
                        // grant flag is carried along with EXTRA_OUTPUT. On Jelly Bean to KitKat
                        // the URI is also put in ClipData so that the flag applies to it. Before
                        // that, each activity able to handle the intent is granted write access by
                        // package name.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            ClipData clip = ClipData.newUri(getContentResolver(), "A photo", uri);
                            takePictureIntent.setClipData(clip);
                            takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        } else {
                            PackageManager pm = this.getPackageManager();
                            List<ResolveInfo> list = pm.queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);

                            for (ResolveInfo resolveInfo : list) {
                                this.grantUriPermission(resolveInfo.activityInfo.packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // Error occurred while creating the File
                mCurrentPhotoPath = null;
            }

            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);

        }

        return true;
    }


    /**
     * Creates an empty temp file in the app's cache directory. Its name is made of PNG_, a
     * yyyyMMdd_HHmmss timestamp and createTempFile's own unique part, with a .png suffix. It
     * stores the path in mCurrentPhotoPath and resets captureTime, so onActivityResult later reads
     * the photo from this file.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "PNG_" + timeStamp + "_";

        captureTime = new Date();

        File storageDir = getCacheDir();
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".png",         /* suffix */
                storageDir      /* directory */
        );

        // Save a file: path for use with ACTION_VIEW intents
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Opens a picker for images, narrowed by EXTRA_MIME_TYPES to JPEG and PNG where the picker
     * honours that extra; the chosen URI comes back under REQUEST_GALLERY.
     */
    private void doPickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);

        intent.setType("image/*");

        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png"});

        startActivityForResult(intent, REQUEST_GALLERY);
    }

    /**
     * Makes the square crop with no rotation.
     */
    private Bitmap cropImage(Bitmap srcBitmap) {
        return cropImage(srcBitmap, 0);
    }

    /**
     * Cuts the largest centred square from the bitmap and, when angle is non-zero, rotates it by
     * that many degrees in the same createBitmap call. For a 4000 by 3000 image the side is 3000,
     * x is (4000-3000)/2 = 500 and y is 0; a square input is returned at full size. A null bitmap
     * throws NullPointerException, which onActivityResult catches.
     */
    private Bitmap cropImage(Bitmap srcBitmap, int angle)
    {
        int srcWidth = srcBitmap.getWidth();
        int srcHeight = srcBitmap.getHeight();
        int newWidth = srcWidth > srcHeight ? srcHeight : srcWidth;
        int newHeight = srcWidth > srcHeight ? srcHeight : srcWidth;

        Bitmap dest;

        // centre the square crop within the source image
        int x = ((srcWidth - newWidth) / 2);
        int y = ((srcHeight - newHeight) / 2);

        if (angle != 0) {
            Matrix matrix = new Matrix();
            // Rotating a square by 90, 180 or 270 degrees keeps its width and height equal, so the
            // result stays square.
            matrix.postRotate(angle);

            dest = Bitmap.createBitmap(srcBitmap, x, y, newWidth, newHeight, matrix, true);
        } else {
            dest = Bitmap.createBitmap(srcBitmap, x, y, newWidth, newHeight, null, true);
        }

        return dest;
    }

    @Override
    public void onChangePage(constants.APP_PAGE page, long itemId, long notificationId)
    {
        // For articles, itemId is the item. For the toolbox talk list, it is the document type.
        // For holidays, only notificationId is used. A null page throws NullPointerException at
        // the switch.
        switch (page) {
            case HOME_PAGE: {
                showHome(false);
                break;
            }
            case WHEREABOUTS_LIST_PAGE: {
                showWhereaboutsList();
                break;
            }
            case WHEREABOUTS_ADD_PAGE: {
                showWhereaboutsAdd();
                break;
            }
            case NEWS_LIST_PAGE: {
                showNewsList();
                break;
            }
            case NEWS_ARTICLE_PAGE: {
                if (itemId == 0)
                    showNewsList();
                else
                    showNewsArticle(itemId, notificationId);
                break;
            }
            case TOOLBOX_TALK_TYPES_LIST_PAGE: {
                showToolboxTalkTypesList();
                break;
            }
            case TOOLBOX_TALKS_LIST_PAGE: {
                showToolboxTalksList(itemId);
                break;
            }
            case TOOLBOX_TALKS_ARTICLE_PAGE: {
                if (itemId == 0)
                    showToolboxTalksList(0);
                else
                    showToolboxTalk(itemId, notificationId);
                break;
            }
            case NOTIFICATIONS_PAGE: {
                showNotificationList();
                break;
            }
            case HOLIDAYS_LIST_PAGE: {
                showHolidaysList(notificationId);
                break;
            }
            case WHOS_WHO_LIST_PAGE: {
                showWhosWhoList();
                break;
            }
            case DEPOTS_LIST_PAGE: {
                showDepotsList();
                break;
            }
            case UPLOAD_PHOTO_PAGE: {
                doUploadPhoto();
                break;
            }
            case HOLIDAYAPPROVE_USERS_LIST_PAGE: {
                showHolidayApproveUsersList();
                break;
            }
            case PPE_PAGE: {
                doLaunchPPE();
                break;
            }
            // Any enum value not listed here ends in IllegalArgumentException, so a new page type
            // needs its own case.
            default: {
                throw new IllegalArgumentException("Invalid page");
            }
        }
    }

    @Override
    public void onPageInteractionListener(Uri uri)
    {

    }

    /**
     * Builds one debug log line from a fixed set of EXIF tags. A tag missing from the file shows
     * as null, because string concatenation turns a null attribute into that text.
     */
    private void ShowExif(ExifInterface exif) {
        String myAttribute = "Exif information ---\n";
        myAttribute += getTagString(ExifInterface.TAG_DATETIME, exif);
        myAttribute += getTagString(ExifInterface.TAG_FLASH, exif);
        myAttribute += getTagString(ExifInterface.TAG_GPS_LATITUDE, exif);
        myAttribute += getTagString(ExifInterface.TAG_GPS_LATITUDE_REF, exif);
        myAttribute += getTagString(ExifInterface.TAG_GPS_LONGITUDE, exif);
        myAttribute += getTagString(ExifInterface.TAG_GPS_LONGITUDE_REF, exif);
        myAttribute += getTagString(ExifInterface.TAG_IMAGE_LENGTH, exif);
        myAttribute += getTagString(ExifInterface.TAG_IMAGE_WIDTH, exif);
        myAttribute += getTagString(ExifInterface.TAG_MAKE, exif);
        myAttribute += getTagString(ExifInterface.TAG_MODEL, exif);
        myAttribute += getTagString(ExifInterface.TAG_ORIENTATION, exif);
        myAttribute += getTagString(ExifInterface.TAG_WHITE_BALANCE, exif);

        Log.d("EXIF", "ShowExif: "+myAttribute);
    }

    private String getTagString(String tag, ExifInterface exif) {
        return(tag + " : " + exif.getAttribute(tag) + "\n");
    }

    /**
     * Chooses a branch by the text before the first colon of the URI, which is its scheme, such as
     * content for a content URI. Returns null when the content query yields no row, and for any
     * scheme other than content or file. The cursor is closed in both content outcomes. An
     * IOException from reading EXIF goes to the caller, where onActivityResult's catch drops the
     * pick.
     */
    public static String getPictureOrientation(Context context, Uri picturePath) throws IOException
    {
        String[] tmp = picturePath.toString().split(":");

        if (tmp[0].equals("content")) {
            Cursor cursor = context.getContentResolver().query(picturePath, new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                String orientation = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));
                cursor.close();

                return orientation;
            } else {
                if (cursor != null) cursor.close();
                return null;
            }
        } else if (tmp[0].equals("file")) {
            String file_path = picturePath.getEncodedPath();

            ExifInterface exif = new ExifInterface(file_path);
            return String.valueOf(common.exifToDegrees(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)));
        }

        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles both photo sources. tmpBitmap stays null when the result was not OK or could not
        // be read, and only a non-null bitmap is uploaded.
        Bitmap tmpBitmap = null;

        TelmeRixApplication app = (TelmeRixApplication)getApplication();

        // For the camera, the full-size file written through EXTRA_OUTPUT is preferred, and its
        // EXIF orientation sets the angle. If the path is null or reading fails, the small bitmap
        // the camera app may put under data in the extras is used, with angle 0 when the EXIF read
        // did not finish.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            int angle = 0;

            Bundle extras = null;

            if(data != null) {
                extras = data.getExtras();
            }

            if (mCurrentPhotoPath != null) {
                try {
                    File pictureFile = new File(mCurrentPhotoPath);

                    Uri fileUri = Uri.fromFile(pictureFile);

                    tmpBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), fileUri);

                    ExifInterface exif = new ExifInterface(mCurrentPhotoPath);
                    angle = common.exifToDegrees(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
                }
                catch (Exception ex) {
                    tmpBitmap = null;
                }
            }

            if (tmpBitmap == null && extras != null)
                tmpBitmap = (Bitmap) extras.get("data");

            // If cropping throws, as it does when no bitmap was obtained, the uncropped thumbnail
            // extra replaces the result when extras exist; otherwise tmpBitmap keeps its previous
            // value.
            try {
                tmpBitmap = cropImage(tmpBitmap, angle);
            }
            catch (Exception ex) {
                if (extras != null)
                    tmpBitmap = (Bitmap) extras.get("data");
            }
        }
        // A gallery pick is read from the returned URI, then cropped and rotated like a camera
        // photo. Any failure, including a null intent, is swallowed and leaves tmpBitmap null, so
        // nothing is uploaded.
        if (requestCode == REQUEST_GALLERY && resultCode == Activity.RESULT_OK) {
            try {
                Uri pictureUri = data.getData();
                Bitmap pickedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), pictureUri);

                // The content branch reads the MediaStore orientation column. The file branch
                // turns the EXIF orientation into degrees through common.exifToDegrees.
                String angleAsString = getPictureOrientation(getApplicationContext(), pictureUri);
                int angle = common.stringToInt(angleAsString);
                tmpBitmap = cropImage(pickedBitmap, angle);

            } catch (Exception ex) {

            }
        }

        // The upload is tagged with the signed-in user's ID. The resize and the network call
        // happen in UpdateProfilePictureTask, off the UI thread.
        if (tmpBitmap != null) {
            UpdateProfilePictureTask photoTask = new UpdateProfilePictureTask(app.getCurrentSettings().CurrentUserRecord().UserID, tmpBitmap);
            photoTask.execute((Void) null);
        }

    }

    @Override
    public void NotificationsChanged()
    {
        // Refreshes both unread indicators from the notifications held in the current settings.
        // The launcher icon badge gets the count, or is removed at zero, when ShortcutBadger
        // reports support. The toolbar badge shows the count or hides. When no notifications are
        // loaded the count stays 0, so the toolbar badge hides and the launcher badge is left as
        // it was; with 3 unread the toolbar badge reads 3.
        int totalUnread = 0;
        TelmeRixApplication app = (TelmeRixApplication)getApplication();

        if (app.CurrentSettings.Notifications() != null)
        {
            totalUnread = app.getCurrentSettings().Notifications().TotalUnread();

            if (ShortcutBadger.isBadgeCounterSupported(getApplicationContext())) {
                if (totalUnread > 0)
                    ShortcutBadger.applyCount(getApplicationContext(), totalUnread);
                else
                    ShortcutBadger.removeCount(getApplicationContext());
            }
        }

        if (totalUnread == 0) {
            mTopMenuUnreadNotifications.setVisibility(View.GONE);
        } else {
            mTopMenuUnreadNotifications.setText(String.valueOf(totalUnread));

            mTopMenuUnreadNotifications.setVisibility(View.VISIBLE);
            // bringToFront and, from Lollipop, a raised elevation keep the badge drawn above its
            // sibling views.
            mTopMenuUnreadNotifications.bringToFront();

            mTopMenuNotifications.invalidate();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                mTopMenuUnreadNotifications.setElevation(1000);
        }
    }

    /**
     * Uploads a profile picture for the given user on a background thread and reports the outcome
     * in a toast. The application reference is taken in the constructor, which runs on the UI
     * thread.
     */
    private class UpdateProfilePictureTask extends AsyncTask<Void, Void, Boolean> {
        long mUserID = 0;
        Bitmap mPicture = null;
        Bitmap mResizedPicture = null;
        TelmeRixApplication app = null;

        UpdateProfilePictureTask(long UserID, Bitmap Picture) {
            mUserID = UserID;
            mPicture = Picture;
            app = (TelmeRixApplication)getApplication();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (app == null)
                return false;

            boolean result = false;

            // Without a network connection the task returns false and the error toast appears. A
            // picture at most 512 pixels on both sides is sent as it is; anything larger is scaled
            // to exactly 512 by 512, so a cropped 3000 by 3000 photo becomes 512 by 512 with its
            // proportions kept.
            if (app.hasNetworkConnection()) {
                if (mPicture.getHeight() <= 512 && mPicture.getWidth() <= 512)
                    mResizedPicture = mPicture;
                else
                    mResizedPicture = Bitmap.createScaledBitmap(mPicture, 512, 512, true);

                result = app.CommonAPI.UploadPhoto_User(mUserID, mResizedPicture);
            }

            return result;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // success is the upload's result, so false covers both a failed upload and a missing
            // network connection.
            if (success) {
                Toast.makeText(getApplicationContext(), "Photo has been submitted and is awaiting approval", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), "Error uploading profile picture", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onCancelled() {

        }
    }

    /**
     * Loads notifications in the background and, when asked, first registers the device's Firebase
     * token for push messages under the current user. onCreate runs it with registration only on a
     * fresh start.
     */
    private class GetNotificationsTask extends AsyncTask<Void, Void, Boolean> {
        TelmeRixApplication app;
        boolean mDoRegister = false;

        GetNotificationsTask(boolean DoRegister) {
            mDoRegister = DoRegister;
            app = (TelmeRixApplication)getApplication();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (app == null)
                return false;

            boolean result = false;

            if (app.hasNetworkConnection()) {
                if (mDoRegister) {
                    String token = FirebaseInstanceId.getInstance().getToken();

                    app.CommonAPI.RegisterForNotificationHub(app.getCurrentSettings().CurrentUserRecord().UserID, token, "gcm");
                }

                // The task's success comes from PopulateNotifications alone; the registration
                // call's result is not used.
                result = app.getCurrentSettings().PopulateNotifications(true, true);
            }

            return result;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Only after a successful load are the badges refreshed and the launch notification
            // routed. The type string must match one of these names exactly, case included. News
            // Article and Toolbox Talks open the linked item, both holiday types open the holiday
            // list with the notification ID, and Whereabouts Reminder opens the whereabouts list.
            // Any other type leaves the home page in place.
            if (success) {
                NotificationsChanged();

                if (launchParams != null && launchParams.NotificationType != null) {
                    if (launchParams.NotificationType.compareTo("News Article") == 0)
                        showNewsArticle(launchParams.NewsArticle_NewsItemID, launchParams.NotificationID);
                    else if (launchParams.NotificationType.compareTo("Toolbox Talks") == 0)
                        showToolboxTalk(launchParams.ToolboxTalk_OnlineDocumentID, launchParams.NotificationID);
                    else if (launchParams.NotificationType.compareTo("Holiday Response") == 0 || launchParams.NotificationType.compareTo("Holiday Approved") == 0)
                        showHolidaysList(launchParams.NotificationID);
                    else if (launchParams.NotificationType.compareTo("Whereabouts Reminder") == 0)
                        showWhereaboutsList();
                }
            }
        }

        @Override
        protected void onCancelled() {

        }
    }
}
