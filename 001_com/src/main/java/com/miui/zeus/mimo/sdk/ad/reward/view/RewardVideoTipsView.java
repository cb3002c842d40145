/*
 * Dialog view, inflated from mimo_reward_video_tips_dialog, with an abandon button and a continue
 * button. onFinishInflate binds both buttons, and the two setters attach click listeners supplied
 * by the caller.
 */
package com.miui.zeus.mimo.sdk.ad.reward.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.miui.zeus.mimo.sdk.ViewUtils;
import com.miui.zeus.mimo.sdk.ResourceUtils;

public class RewardVideoTipsView extends LinearLayout {

    private TextView abandonView;
    private TextView continueView;

    public RewardVideoTipsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RewardVideoTipsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RewardVideoTipsView(Context context) {
        super(context);
    }

    public static RewardVideoTipsView inflate(ViewGroup parent) {
        return (RewardVideoTipsView) ViewUtils.inflateView(parent, ResourceUtils.getLayoutId("mimo_reward_video_tips_dialog"));
    }

    public static RewardVideoTipsView inflate(Context context) {
        return (RewardVideoTipsView) ViewUtils.inflateView(context, ResourceUtils.getLayoutId("mimo_reward_video_tips_dialog"));
    }

    /**
     * Binds the two buttons once the layout's children exist. A view built only through a
     * constructor never runs this, so both fields stay null.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        abandonView = findViewById(ResourceUtils.getViewId("mimo_reward_video_abandon"));
        continueView = findViewById(ResourceUtils.getViewId("mimo_reward_video_continue"));
    }

    /**
     * Requires onFinishInflate to have run; otherwise abandonView is null and this throws
     * NullPointerException.
     */
    public void setClickAbandonBtn(OnClickListener clickAbandonBtn) {
        abandonView.setOnClickListener(clickAbandonBtn);
    }

    /**
     * Attaches the listener to the continue button, with the same precondition as the abandon
     * setter.
     */
    public void setContinueCancelBtn(OnClickListener continueCancelBtn) {
        continueView.setOnClickListener(continueCancelBtn);
    }
}
