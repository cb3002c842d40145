/*
 * Holds the splash ad's countdown text. It binds its single text view once inflation finishes and
 * registers that view under the countdown click area. Callers then push each countdown value
 * through setCountDown.
 */
package com.miui.zeus.mimo.sdk.ad.splash.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.ViewUtils;
import com.miui.zeus.mimo.sdk.ResourceUtils;

/**
 * A Custom View from mimo_splash_skip_count_down_view.xml
 * it contains mimo_splash_tv_count_down TextView
 */
public class SplashSkipCountDownView extends LinearLayout {
    private TextView countDownText;

    public SplashSkipCountDownView(Context context) {
        super(context);
    }

    public SplashSkipCountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SplashSkipCountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The cast works only because the inflated layout's root is this class; the parent is handed
     * to ViewUtils along with the layout id.
     */
    public static SplashSkipCountDownView inflate(ViewGroup parent) {
        return (SplashSkipCountDownView) ViewUtils.inflateView(parent, ResourceUtils.getLayoutId("mimo_splash_skip_count_down_view"));
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // countDownText is assigned only here, so setCountDown must not run before inflation has
        // finished.
        countDownText = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_splash_tv_count_down"), ClickAreaType.TYPE_COUNTDOWN);
    }

    public void setCountDown(String text) {
        // Null or empty text shows "0" rather than a blank countdown.
        if (TextUtils.isEmpty(text)) {
            countDownText.setText(String.valueOf(0));
        } else {
            countDownText.setText(text);
        }
    }
}
