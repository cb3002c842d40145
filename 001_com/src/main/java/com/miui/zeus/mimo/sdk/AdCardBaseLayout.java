/*
 * Base layout for ad card templates. After inflation it has the subclass bind its views, then
 * rounds the app icon view's corners on API 21 and later. It stores the screen orientation it is
 * given, resizes the video background image to suit that orientation, and returns itself as the ad
 * container.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import androidx.annotation.RequiresApi;

import com.miui.zeus.mimo.sdk.view.EventRecordRelativeLayout;

public abstract class AdCardBaseLayout extends EventRecordRelativeLayout implements TemplateViews {

    public int orientation;

    public AdCardBaseLayout(Context context) {
        super(context);
    }

    public AdCardBaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdCardBaseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // initViews runs before applyIconOutline, so views the subclass binds there are in place
        // when getAppIconView is asked for the icon.
        initViews();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            applyIconOutline();
        }
    }

    public abstract void initViews();

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void applyIconOutline() {
        ViewFlipper view = getAppIconView();
        if (view != null) {
            // setClipToOutline is what makes the rounded outline actually cut the drawing of the
            // flipper and all its children.
            view.setOutlineProvider(new RoundedOutlineProvider(getAppIconRoundingRadius()));
            view.setClipToOutline(true);
        }
    }

    @Override
    public int getAppIconRoundingRadius() {
        // The radius is 15.3 dp converted to pixels, so it scales with screen density.
        return SystemInfoUtils.dpToPx(getContext(), 15.3f);
    }

    @Override
    public void setScreenOrientation(int orientation) {
        this.orientation= orientation;
        ImageView videoView = getVideoBackgroundView();
        if (videoView != null) {
            ViewGroup.LayoutParams layoutParams =  videoView.getLayoutParams();
            // In landscape the background spans the full height and takes its natural width. Any
            // other orientation value, including an undefined one, gives it the full width and its
            // natural height.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            videoView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public int getOrientation() {
        return orientation;
    }

    @Override
    public EventRecordRelativeLayout getAdContainer() {
        return this;
    }

}
