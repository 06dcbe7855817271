/*
 * Home page tile with a left column holding an icon button and a right column with a title and a
 * description. init inflates the layout and finds the parts. A tap on the icon is forwarded
 * through callOnClick, so a click listener set on the tile also fires for the icon. On each size
 * change, setSize gives the left column a third of the tile width and the right column the rest,
 * with the description capped 50 px narrower.
 */
package uk.co.telmerix.telmerix.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.joanzapata.iconify.widget.IconButton;

import uk.co.telmerix.telmerix.R;

public class HomePageButtonView extends LinearLayout {
    /**
     * Set by init from the inflated layout; setSize reads them to resize the columns.
     */
    LinearLayout mLeftLinearLayout;
    LinearLayout mRightLinearLayout;
    LinearLayout mRightLayoutInner;
    IconButton mIconButton;
    TextView mTitle;
    TextView mDescription;

    public HomePageButtonView(Context context) {
        super(context);
        init();
    }

    /**
     * The single-argument constructor keeps whatever text the layout has.
     */
    public HomePageButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        // The tileTitle, tileText and tileIcon attributes fill the title, description and icon,
        // and a missing one gives null and so empty text. The icon text goes to an Iconify
        // IconButton, which draws icon tokens in it as glyphs.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.HomePageButtonView, 0,0);
        mTitle.setText(a.getText(R.styleable.HomePageButtonView_tileTitle));
        mDescription.setText(a.getText(R.styleable.HomePageButtonView_tileText));
        mIconButton.setText(a.getText(R.styleable.HomePageButtonView_tileIcon));
        a.recycle();
    }

    private void init() {
        inflate(getContext(), R.layout.view_homebutton, this);
        // Called from the constructor before the view has a parent, so getRootView() is this view
        // and these lookups search only its inflated children, like findViewById.
        mLeftLinearLayout = getRootView().findViewById(R.id.leftLayout);
        mRightLinearLayout = getRootView().findViewById(R.id.rightLayout);
        mRightLayoutInner = findViewById(R.id.rightLayoutInner);
        mTitle = getRootView().findViewById(R.id.txtTitle);
        mDescription = getRootView().findViewById(R.id.txtDescription);
        mIconButton = getRootView().findViewById(R.id.btnIcon);
        // Without this forward, a tap landing on the icon button would be consumed by it and the
        // tile's own click listener would not run.
        mIconButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callOnClick();
            }
        });

    }

    private void addViews() {
        mLeftLinearLayout = new LinearLayout(getContext());
        mLeftLinearLayout.setOrientation(HORIZONTAL);
        mLeftLinearLayout.setBackgroundColor(getResources().getColor(R.color.colorHomeButtonBackground));

        mRightLinearLayout = new LinearLayout(getContext());
        mRightLinearLayout.setOrientation(LinearLayout.VERTICAL);
        mRightLinearLayout.setBackgroundColor(Color.WHITE);
        mRightLinearLayout.setPadding(10,10,10,10);
        mTitle = new TextView(getContext());
        mTitle.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mDescription = new TextView(getContext());
        mDescription.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mTitle.setTextColor(Color.BLACK);
        mDescription.setTextColor(Color.BLACK);

        mIconButton = new IconButton(getContext());
        mIconButton.setTextColor(Color.WHITE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mIconButton.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        }
        mIconButton.setGravity(Gravity.CENTER);

        mIconButton.setMinWidth(10);
        mIconButton.setMinHeight(10);
        mIconButton.setBackgroundColor(Color.TRANSPARENT);

        mLeftLinearLayout.addView(mIconButton);
        mRightLinearLayout.addView(mTitle);
        mRightLinearLayout.addView(mDescription);

        addView(mLeftLinearLayout);
        addView(mRightLinearLayout);

        mLeftLinearLayout.setMinimumWidth(100);
        mRightLinearLayout.setMinimumWidth(200);

        mLeftLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        LinearLayout.LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        p.setMargins(0,0,10,10);
        mRightLinearLayout.setLayoutParams(p);
        mIconButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIconButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callOnClick();
            }
        });
        setBackgroundColor(Color.WHITE);
        setSize(0);
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passing 0 makes setSize use the view's current width.
        setSize(0);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * A positive argument overrides the current width. Under 1 px it does nothing, e.g. before the
     * first layout. For w = 900 the left gets 300 and the right 600. The description gets 600 − 50
     * = 550 px, whatever the density.
     */
    public void setSize(double WidthinPx) {
        double w = getWidth();
        if (WidthinPx > 0)
            w = WidthinPx;
        if (w < 1)
            return;
        int right = 0;
        int left = 0;
        // Skipped if the left column was not found, so no width changes.
        if (mLeftLinearLayout != null) {
            double x = (w/3);
            left = (int) x;
            // Fractions are truncated: w = 1000 gives x ≈ 333.3, left 333, right column 666 and
            // description 616.
            right = (int) (w - x) - 50;

            if (mLeftLinearLayout != null)
                mLeftLinearLayout.setMinimumWidth(left);
            if (mIconButton != null)
                mIconButton.setWidth(left);
            if (mRightLinearLayout != null)
                mRightLinearLayout.setMinimumWidth((int) (w - x));
            if (mDescription != null) {
                mDescription.setMinimumWidth(right);
                mDescription.setMaxWidth(right);
            }
            // The existing layout params objects are changed in place rather than replaced.
            LayoutParams l = (LayoutParams) mLeftLinearLayout.getLayoutParams();
            l.width = left;
            LayoutParams r = (LayoutParams) mRightLinearLayout.getLayoutParams();
            r.width = (int) (w - x);
            if (mIconButton != null)
                mIconButton.setWidth(left);
            // Asks for a redraw with the new widths.
            invalidate();
        }


    }
}
