/*
 * Base layout for video ad card templates. After inflation it has the subclass bind its views and
 * rounds the app icon view on API 21 and later. The video panel is created on first request and
 * placed in the subclass's image/video container. It stores the orientation it is given without
 * changing any layout, has no hand guide button unless a subclass supplies one, and returns itself
 * as the ad container.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import androidx.annotation.RequiresApi;

import com.miui.zeus.mimo.sdk.view.EventRecordRelativeLayout;
import com.miui.zeus.mimo.sdk.view.HandGuideBtn;

public abstract class AdVideoCardBaseLayout extends EventRecordRelativeLayout implements AdVideoCardView {

    public int orientation;
    private InterstitialInfoPanel mCachedJzvdStd;

    public AdVideoCardBaseLayout(Context context) {
        super(context);
    }

    public AdVideoCardBaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdVideoCardBaseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        // Outlines need API 21, so older devices skip the icon rounding entirely.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            applyIconOutline();
        }
    }

    public abstract void initViews();

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void applyIconOutline() {
        ViewFlipper view = getAppIconView();
        if (view != null) {
            view.setOutlineProvider(new RoundedOutlineProvider(getAppIconRoundingRadius()));
            view.setClipToOutline(true);
        }
    }

    @Override
    public void setScreenOrientation(int orientation) {
        this.orientation = orientation;
    }

    @Override
    public int getAppIconRoundingRadius() {
        // The radius is 13.1 dp in pixels, smaller than the one AdCardBaseLayout uses.
        return SystemInfoUtils.dpToPx(getContext(), 13.1f);
    }

    @Override
    public InterstitialInfoPanel getVideoView() {
        // The panel is built once and cached, so later calls return the same panel and the
        // container is cleared only on the first call. If there is no container, the panel is
        // still created and returned but is not attached.
        if (mCachedJzvdStd == null) {
            mCachedJzvdStd = new InterstitialInfoPanel(getContext());
            FrameLayout frameLayout = getImageVideoContainer();
            if (frameLayout != null) {
                // Clearing first makes the panel the container's only child, filling it and
                // centred.
                frameLayout.removeAllViews();
                frameLayout.addView(mCachedJzvdStd, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            }
        }
        return mCachedJzvdStd;
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * Null for templates without a hand guide button; those that have one override this.
     */
    @Override
    public HandGuideBtn getHandGuideView() {
        return null;
    }

    @Override
    public EventRecordRelativeLayout getAdContainer() {
        return this;
    }
}
