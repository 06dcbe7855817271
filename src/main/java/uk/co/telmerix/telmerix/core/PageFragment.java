/*
 * Base class for app pages hosted in an activity that implements OnPageInteractionListener.
 * Through that interface, pages report navigation, notification changes, holiday approval and
 * sign-out. The host is captured in onAttach and released in onDetach. The application object is
 * injected with setApp, or recovered from the context after a state restore. Subclasses override
 * onFirstDraw, which runs after each onViewCreated, and onBackPressed.
 */
package uk.co.telmerix.telmerix.core;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import uk.co.telmerix.telmerix.TelmeRixApplication;
import uk.co.telmerix.telmerix.controls.HomePageButtonView;
import uk.co.telmerix.telmerix.core.api.data.record.holiday_user;

public abstract class PageFragment extends Fragment
{
    /**
     * Non-null only between onAttach and onDetach.
     */
    protected OnPageInteractionListener mListener;

    protected transient TelmeRixApplication app;

    public interface OnPageInteractionListener
    {
        void onPageInteractionListener(Uri uri);
        void NotificationsChanged();
        boolean showHolidayApproveRequestsList(holiday_user holiday);
        void onChangePage(constants.APP_PAGE page, long itemId, long notificationId);
        void Signout();
    }

    public void setApp(TelmeRixApplication _app)
    {
        app = _app;
    }

    /**
     * Width is set three ways: minimum width, layout width and the button's own setSize. A null
     * button is ignored.
     */
    protected void setButtonWidth(HomePageButtonView button, int minWidth)
    {
        if(button == null)
            return;

        button.setMinimumWidth(minWidth);

        ViewGroup.LayoutParams params = button.getLayoutParams();
        params.width = minWidth;
        button.setMinimumWidth(minWidth);
        button.setLayoutParams(params);

        button.setSize(minWidth);

        button.setMinimumWidth(minWidth);
        button.setLayoutParams(params);
        // toggle visibility to force a relayout
        button.setVisibility(View.GONE);
        button.setVisibility(View.VISIBLE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // When the fragment is restored from saved state with app still unset, app falls back to
        // the application context, which must be an TelmeRixApplication.
        if(savedInstanceState != null && app == null)
            setApp((TelmeRixApplication)getContext().getApplicationContext());

        // Posting defers onFirstDraw to a later turn of the UI thread, after the view has been
        // attached.
        getView().post(new Runnable() {
            @Override
            public void run() {

                // The view may have been destroyed before the posted task runs; in that case
                // onFirstDraw is skipped.
                if(getView() == null)
                    return;

                onFirstDraw();
            }
        });
    }

    protected void onFirstDraw()
    {

    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The host activity must implement OnPageInteractionListener, otherwise attaching throws
        // RuntimeException.
        if (context instanceof OnPageInteractionListener)
        {
            mListener = (OnPageInteractionListener) context;
        } else
        {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    /**
     * The default back-press handler does nothing; subclasses override it.
     */
    public void onBackPressed()
    {

    }
}
