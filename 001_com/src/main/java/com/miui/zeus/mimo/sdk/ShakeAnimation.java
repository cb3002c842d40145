package com.miui.zeus.mimo.sdk;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Animation that rotates the target view back and forth with a fading swing.
 */
public class ShakeAnimation extends BaseAnimator {

    @Override
    public void buildAnimation(View target) {
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(target, "rotation", 0, 10, -10, 6, -6, 3, -3, 0)
        );
    }
}
