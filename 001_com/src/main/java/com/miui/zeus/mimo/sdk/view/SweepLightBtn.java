/*
 * Draws a button whose light image sweeps across it twice after inflation. onFinishInflate hides
 * the light and posts two delayed messages to a main-looper SweepHandler, which calls startSweep
 * for each one. startSweep shows the light, runs a freshly loaded translate animation and hides
 * the light again when it ends. onDetachedFromWindow drops any pending messages and stops a
 * running sweep.
 */
package com.miui.zeus.mimo.sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.ViewUtils;
import com.miui.zeus.mimo.sdk.ResourceUtils;

import java.lang.ref.WeakReference;

public class SweepLightBtn extends RelativeLayout {

    private final static int MSG_SWEEP = 10011;

    private TextView titleView;
    private ImageView mLightView;
    private Animation mTranslate;
    private SweepHandler mHandler;
    /**
     * Delay in ms before the first sweep; stays 0 when the attribute is absent, cannot be read, or
     * the one-argument constructor is used.
     */
    private int startAnimTime;

    public SweepLightBtn(Context context) {
        super(context);
    }


    public SweepLightBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            try {
                // Any failure resolving the styleable or the attribute is swallowed, so the view
                // still inflates with no initial delay.
                TypedArray ta = context.obtainStyledAttributes(attrs, ResourceUtils.getStyleableArray(context, "SweepLightBtnView"));
                startAnimTime = ta.getInt(ResourceUtils.getAttrId("SweepLightBtnView_start_anim_time"), 0);
                ta.recycle();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_sweep_light_btn"));
        mLightView = (ImageView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_sweep_light_img"));
        mLightView.setVisibility(GONE);

        // Two delayed sweeps, the second one 600 ms after the first
        mHandler = new SweepHandler(this);
        // With start_anim_time 1000, sweeps are queued at 1000 and 1600 ms; both share MSG_SWEEP,
        // so one removeMessages call cancels both.
        mHandler.sendEmptyMessageDelayed(MSG_SWEEP, startAnimTime);
        mHandler.sendEmptyMessageDelayed(MSG_SWEEP, startAnimTime + 600);
    }

    public void startSweep() {
        mLightView.setVisibility(VISIBLE);
        mTranslate = AnimationUtils.loadAnimation(getContext(),
                ResourceUtils.getAnimId("mimo_anim_trans_x"));
        // Fill-after keeps the light at its end offset; the listener below then hides it so it is
        // not left drawn there.
        mTranslate.setFillAfter(true);
        mTranslate.setInterpolator(new LinearInterpolator());
        mTranslate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mLightView != null) {
                    mLightView.setVisibility(GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mLightView.startAnimation(mTranslate);
    }

    /**
     * Overrides View.clearAnimation without calling super, so it clears only the light image's
     * animation, not one set on this layout.
     */
    public void clearAnimation() {
        if (mLightView != null) {
            mLightView.clearAnimation();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mHandler != null) {
            // Sweeps are scheduled only in onFinishInflate, so once they are removed here a
            // reattached view does not sweep again.
            mHandler.removeMessages(MSG_SWEEP);
            mHandler = null;
        }
        if (mTranslate != null) {
            mTranslate.cancel();
            mTranslate = null;
        }
        if (mLightView != null) {
            mLightView.clearAnimation();
        }
    }

    public void setText(CharSequence text) {
        titleView.setText(text);

    }

    /**
     * Holds the button weakly so queued messages do not keep a detached button reachable; a
     * message whose button has been collected is dropped.
     */
    public static class SweepHandler extends Handler {
        private final WeakReference<SweepLightBtn> btnRef;

        public SweepHandler(SweepLightBtn handBtn) {
            super(Looper.getMainLooper());
            btnRef = new WeakReference<SweepLightBtn>(handBtn);
        }

        @Override
        public void handleMessage(Message msg) {
            if (btnRef == null) {
                return;
            }
            SweepLightBtn handBtn = btnRef.get();
            if (handBtn == null) {
                return;
            }
            if (msg.what == MSG_SWEEP) {
                handBtn.startSweep();
            }
        }
    }
}
