/*
 * Wraps one AnimatorSet that subclasses fill in buildAnimation, with chainable setters for timing.
 * prepare resets the target and builds the animation, and must come before start. play copies the
 * stored repeat count and repeat mode onto each ValueAnimator child, and the stored duration onto
 * the set, then starts it. Start delay and interpolator go straight to the set, while duration and
 * repeat settings take effect only at the next play.
 */
package com.miui.zeus.mimo.sdk;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;

public abstract class BaseAnimator {

    public static final long DEFAULT_DURATION = 1000;

    private AnimatorSet animatorSet;

    private long duration = DEFAULT_DURATION;

    private int repeatCount = 0;
    private int repeatMode = ValueAnimator.RESTART;

    public BaseAnimator() {
        animatorSet = new AnimatorSet();
    }

    public abstract void buildAnimation(View target);

    /**
     * 初始化view,准备动画。
     * 必须在start()之前调用
     */
    public BaseAnimator prepare(View target) {
        resetView(target);
        buildAnimation(target);
        return this;
    }

    public void start() {
        play();
    }

    public void playCopy() {
        // After this call, cancel, isRunning and the other wrappers act on the clone instead of
        // the set that was held before.
        this.animatorSet = animatorSet.clone();
        play();
    }

    public void resetView(View target) {
        // Restores alpha, scale, translation and rotation to neutral values, so a reused view does
        // not start from where an earlier animation left it.
        if (target != null) {
            target.setAlpha(1);
            target.setScaleX(1);
            target.setScaleY(1);
            target.setTranslationX(0);
            target.setTranslationY(0);
            target.setRotation(0);
            target.setRotationY(0);
            target.setRotationX(0);
        }
    }

    public void play() {
        // getChildAnimations returns only direct children, so animators inside a nested set keep
        // their own repeat values.
        ArrayList<Animator> animatorList = animatorSet.getChildAnimations();
        for (Animator animator : animatorList) {
            if (animator instanceof ValueAnimator) {
                ValueAnimator valueAnimator = (ValueAnimator) animator;
                valueAnimator.setRepeatCount(repeatCount);
                valueAnimator.setRepeatMode(repeatMode);
            }
        }

        // The set's duration is applied to every child, replacing any duration a child had.
        animatorSet.setDuration(duration);
        animatorSet.start();
    }

    /**
     * 设置动画持续时间
     */
    public BaseAnimator setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    /**
     * 设置动画启动延迟
     */
    public BaseAnimator setStartDelay(long delay) {
        getAnimatorSet().setStartDelay(delay);
        return this;
    }

    public long getStartDelay() {
        return animatorSet.getStartDelay();
    }

    /**
     * 为此动画添加动画侦听器
     */
    public BaseAnimator addListener(Animator.AnimatorListener listener) {
        animatorSet.addListener(listener);
        return this;
    }

    public void cancel() {
        animatorSet.cancel();
    }

    public boolean isRunning() {
        return animatorSet.isRunning();
    }

    public boolean isStarted() {
        return animatorSet.isStarted();
    }

    /**
     * 删除指定的监听器
     */
    public void removeListener(Animator.AnimatorListener listener) {
        animatorSet.removeListener(listener);
    }

    public void removeAllListeners() {
        animatorSet.removeAllListeners();
    }

    public BaseAnimator setInterpolator(Interpolator interpolator) {
        animatorSet.setInterpolator(interpolator);
        return this;
    }

    public long getDuration() {
        return duration;
    }

    public AnimatorSet getAnimatorSet() {
        return animatorSet;
    }

    public BaseAnimator setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
        return this;
    }

    public BaseAnimator setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }
}
