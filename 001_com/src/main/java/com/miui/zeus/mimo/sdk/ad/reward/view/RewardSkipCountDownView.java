/*
 * Countdown-and-skip strip for the reward ad. After inflation it finds the countdown text, skip
 * button, divider and countdown container. Clicks on the container and the skip button go to
 * whichever SkipClickListener is registered at click time. Callers update the countdown text and
 * show or hide the skip button and divider together.
 */
package com.miui.zeus.mimo.sdk.ad.reward.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.miui.zeus.mimo.sdk.ResourceUtils;
import com.miui.zeus.mimo.sdk.ViewUtils;
import com.miui.zeus.mimo.sdk.click.ClickAreaType;

public class RewardSkipCountDownView extends LinearLayout {

    private SkipClickListener clickListener;
    private TextView countDownText;
    private TextView skipButton;
    private View skipDivider;
    private ViewGroup countDownContainer;

    public RewardSkipCountDownView(Context context) {
        super(context);
    }

    public RewardSkipCountDownView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RewardSkipCountDownView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The layout root must be this class for the cast to succeed.
     */
    public static RewardSkipCountDownView inflate(ViewGroup parent) {
        return (RewardSkipCountDownView) ViewUtils.inflateView(parent, ResourceUtils.getLayoutId("mimo_reward_skip_count_down_view"));
    }

    /**
     * The click handlers read the field through this accessor when a tap happens, so a listener
     * set or replaced after inflation still gets the clicks.
     */
    public static SkipClickListener getClickListener(RewardSkipCountDownView view) {
        return view.clickListener;
    }

    public void setOnItemClickListener(SkipClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        countDownText = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_tv_count_down"));
        skipButton = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_skip"));
        skipDivider = ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_skip_diver"));
        // Only the container is looked up with a click-area type (countdown); the skip button and
        // divider are not.
        countDownContainer = (ViewGroup) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_countdown_container"), ClickAreaType.TYPE_COUNTDOWN);

        countDownContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener registered, taps do nothing.
                if (RewardSkipCountDownView.getClickListener(RewardSkipCountDownView.this) != null) {
                    RewardSkipCountDownView.getClickListener(RewardSkipCountDownView.this).onCountDownClick(view);
                }
            }
        });

        skipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (RewardSkipCountDownView.getClickListener(RewardSkipCountDownView.this) != null) {
                    RewardSkipCountDownView.getClickListener(RewardSkipCountDownView.this).onSkipClick(view);
                }
            }
        });
    }

    /**
     * Button and divider are toggled as a pair, so these methods never leave the divider beside a
     * hidden button.
     */
    public void showSkipButton() {
        skipButton.setVisibility(VISIBLE);
        skipDivider.setVisibility(VISIBLE);
    }

    public void hideSkipButton() {
        skipButton.setVisibility(GONE);
        skipDivider.setVisibility(GONE);
    }

    public void setCountDown(String countDown) {
        // Null or empty text shows "0" instead of clearing the field.
        if (TextUtils.isEmpty(countDown)) {
            countDownText.setText(String.valueOf(0));
        } else {
            countDownText.setText(countDown);
        }
    }

    /**
     * Each callback receives the tapped view: the container for a countdown tap, the skip TextView
     * for a skip tap.
     */
    public interface SkipClickListener {
        void onCountDownClick(View countDownView);

        void onSkipClick(View skipView);
    }
}
