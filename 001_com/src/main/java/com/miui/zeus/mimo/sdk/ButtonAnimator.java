package com.miui.zeus.mimo.sdk;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * Draws the eye to an ad's action button with a scale pulse that repeats until cancelled.
 */
public class ButtonAnimator extends BaseAnimator {
    private static final long PULSE_DURATION = 1200;

    /**
     * A pulse that grows more, for big buttons that sit apart from the content.
     */
    private final boolean strong;

    public ButtonAnimator(boolean strong) {
        this.strong = strong;
        setDuration(PULSE_DURATION);
        setRepeatCount(ValueAnimator.INFINITE);
    }

    @Override
    public void buildAnimation(View target) {
        float peak = strong ? 1.15f : 1.08f;
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(target, "scaleX", 1f, peak, 1f),
                ObjectAnimator.ofFloat(target, "scaleY", 1f, peak, 1f)
        );
    }
}
