/*
 * For each gesture passing through this RelativeLayout, captures the down and up points and the
 * layout's size in a TouchInfo that getViewEventInfo returns. Taps also get the layout's screen
 * position. Interception itself is left to the superclass.
 */
package com.miui.zeus.mimo.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.miui.zeus.mimo.sdk.TouchInfo;

public class EventRecordRelativeLayout extends RelativeLayout {
	private TouchInfo eventInfo;
	private long downTime;
	private int touchSlop;

	public EventRecordRelativeLayout(Context context) {
		this(context, null);
	}

	public EventRecordRelativeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EventRecordRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		eventInfo = new TouchInfo();
		// The slop starts at -1 and is read from ViewConfiguration on the first event, then kept.
		touchSlop = -1;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (touchSlop < 0) {
			touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		}
		// Actions are compared unmasked, so only a plain down or up is recorded. Moves, cancels
		// and other actions change nothing.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downTime = System.currentTimeMillis();
			eventInfo = new TouchInfo();
			eventInfo.downX = (int) ev.getX();
			eventInfo.downY = (int) ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			eventInfo.upX = (int) ev.getX();
			eventInfo.upY = (int) ev.getY();
			eventInfo.width = getWidth();
			eventInfo.height = getHeight();
			float xDiff = Math.abs(eventInfo.upX - eventInfo.downX);
			float yDiff = Math.abs(eventInfo.upY - eventInfo.downY);
			// Elapsed time is taken from wall-clock milliseconds recorded at down and is checked
			// against the tap timeout below.
			float timeDiff = Math.abs(System.currentTimeMillis() - downTime);
			// Only a tap records the view's position on screen
			if (xDiff < touchSlop && yDiff < touchSlop && timeDiff < ViewConfiguration.getTapTimeout()) {
				int[] location = new int[2];
				getLocationOnScreen(location);
				eventInfo.adX = location[0];
				eventInfo.adY = location[1];
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	public TouchInfo getViewEventInfo() {
		return eventInfo;
	}
}
