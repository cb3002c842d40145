/*
 * A guide button whose hand image and text pulse as if pressed, driven by an endless 500 ms
 * animator that starts on inflation. The animator's interpolator serves as a per-frame hook: it
 * scales the hand, resizes the text and switches the ripple state of the text background. show and
 * hide set the hidden flag and start or cancel the animator. Attach and detach pause and resume
 * it, and the hidden flag keeps it stopped.
 */
package com.miui.zeus.mimo.sdk.view;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.ResourceUtils;
import com.miui.zeus.mimo.sdk.ViewUtils;

public class HandGuideBtn extends RelativeLayout {

	private ValueAnimator animator;
	private ImageView handImage;
	private TextView contentText;
	private boolean hidden;

	public HandGuideBtn(Context ctx) {
		this(ctx, null);
	}

	public HandGuideBtn(Context ctx, AttributeSet attributeSet) {
		super(ctx, attributeSet);
	}

	private ValueAnimator getAnimator() {
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1f);
		valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
		valueAnimator.setRepeatMode(ValueAnimator.RESTART);
		valueAnimator.setDuration(500L);
		valueAnimator.setInterpolator(new TimeInterpolator() {
			@Override
			public float getInterpolation(float totalProgress) {
				float scale = 1f;
				if (totalProgress > 0.5f && totalProgress <= 0.82f) {
					scale = 0.9f;
				}
				handImage.setScaleX(scale);
				handImage.setScaleY(scale);
				contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * scale);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					Drawable drawable = contentText.getBackground();
					if (drawable instanceof RippleDrawable) {
						if (scale == 0.9f) {
							((RippleDrawable) drawable).setState(new int[]{
									android.R.attr.state_pressed,
									android.R.attr.state_enabled
							});
						} else {
							((RippleDrawable) drawable).setState(new int[]{
									android.R.attr.state_enabled
							});
						}
					}
				}
				// Progress is returned unchanged, so the timing stays linear and only the side
				// effects above matter.
				return totalProgress;
			}
		});
		return valueAnimator;
	}




	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		contentText = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_btn_content"));
		handImage = (ImageView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_hand_img"));
		animator = getAnimator();
		animator.start();
	}

	public void show() {
		hidden = false;
		if (animator == null) {
			animator = getAnimator();
		}
		if (handImage != null) {
			handImage.setVisibility(VISIBLE);
		}
		animator.start();
	}

	public void hide() {
		hidden = true;
		if (handImage != null) {
			handImage.setVisibility(GONE);
		}
		if (animator != null) {
			animator.cancel();
			// show reuses this same animator, since the field is not cleared here.
			animator.removeAllListeners();
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Detaching cancels the animator, so it is restarted here when the view is attached again,
		// unless it was hidden.
		if (animator != null && !hidden && !animator.isRunning()) {
			animator.start();
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (animator != null) {
			animator.cancel();
		}
	}

	public void setText(CharSequence text) {
		// Needs onFinishInflate to have found the text view first.
		contentText.setText(text);
	}
}
