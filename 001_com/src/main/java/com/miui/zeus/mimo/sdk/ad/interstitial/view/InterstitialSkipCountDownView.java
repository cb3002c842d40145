/*
 * Builds a horizontal bar with a countdown label and a skip label plus divider, inflated from a
 * layout resource. After inflation it finds the three children and sends taps on the two labels to
 * one optional listener. Callers show or hide the skip pair together and push countdown text. The
 * children are looked up in onFinishInflate, so showSkip, hideSkip and setCountDown need the view
 * to have come from layout inflation, such as through inflate, before they are called.
 */
package com.miui.zeus.mimo.sdk.ad.interstitial.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.ViewUtils;
import com.miui.zeus.mimo.sdk.ResourceUtils;
import com.miui.zeus.mimo.sdk.click.ClickAreaType;

public class InterstitialSkipCountDownView extends LinearLayout {

    private TextView countDownView;
    private TextView skipView;
    private View skipDividerView;

    public InterstitialSkipCountDownView(Context context) {
        super(context);
    }

    public InterstitialSkipCountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterstitialSkipCountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Callback for taps on this bar: onSkipClick for the skip label, onCountDownClick for the
     * countdown label, each given the tapped view.
     */
    public interface OnItemClickListener {
        void onSkipClick(View v);

        void onCountDownClick(View v);
    }


    /**
     * The cast needs the named layout's root element to be this class, or a ClassCastException is
     * thrown.
     */
    public static InterstitialSkipCountDownView inflate(ViewGroup parent) {
        return (InterstitialSkipCountDownView) ViewUtils.inflateView(parent, ResourceUtils.getLayoutId("mimo_interstitial_skip_count_down_view"));
    }


    /**
     * Null until set; both click handlers check for null, so taps made before a listener is set
     * are dropped.
     */
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Only the countdown label is looked up with a ClickAreaType (TYPE_COUNTDOWN); the skip
        // label and divider get none.
        countDownView = (TextView) ViewUtils.findView(this, ResourceUtils.getId("mimo_interstitial_tv_count_down"), ClickAreaType.TYPE_COUNTDOWN);
        skipView = (TextView) ViewUtils.findView(this, ResourceUtils.getId("mimo_interstitial_skip"));
        skipDividerView = ViewUtils.findView(this, ResourceUtils.getId("mimo_interstitial_skip_diver"));

        countDownView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at tap time, so a listener set after inflation still receives
                // clicks.
                if (onItemClickListener != null) {
                    onItemClickListener.onCountDownClick(v);
                }
            }
        });
        skipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onSkipClick(v);
                }
            }
        });
    }


    /**
     * Label and divider are switched together, so through these two methods the divider never
     * shows without the skip label.
     */
    public void showSkip() {
        skipView.setVisibility(VISIBLE);
        skipDividerView.setVisibility(VISIBLE);
    }

    /**
     * GONE rather than INVISIBLE drops both from layout, so the bar lays out as if they were
     * absent.
     */
    public void hideSkip() {
        skipView.setVisibility(GONE);
        skipDividerView.setVisibility(GONE);
    }


    public void setCountDown(String countDownStr) {
        // Null or empty input shows "0" instead of a blank label: setCountDown("") displays 0,
        // setCountDown("5") displays 5.
        if (TextUtils.isEmpty(countDownStr)) {
            countDownView.setText(String.valueOf(0));
        } else {
            countDownView.setText(countDownStr);
        }
    }

}
