/*
 * Records where each touch gesture inside this FrameLayout starts and ends, along with the
 * layout's size, into a TouchInfo that getViewEventInfo exposes. Taps also store the layout's
 * position on screen. The method returns the superclass result, so recording never changes which
 * child receives the events.
 */
package com.miui.zeus.mimo.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.miui.zeus.mimo.sdk.TouchInfo;

public class EventRecordFrameLayout extends FrameLayout {
	private TouchInfo eventInfo;
	private long downTime;
	private int touchSlop;

	public EventRecordFrameLayout(Context context) {
		this(context, null);
	}

	public EventRecordFrameLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EventRecordFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		eventInfo = new TouchInfo();
		// -1 marks the slop as not yet read. The first intercepted event loads it.
		touchSlop = -1;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (touchSlop < 0) {
			touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downTime = System.currentTimeMillis();
			// Each press gets a new record, so values from the previous gesture never carry into
			// this one.
			eventInfo = new TouchInfo();
			eventInfo.downX = (int) ev.getX();
			eventInfo.downY = (int) ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			eventInfo.upX = (int) ev.getX();
			eventInfo.upY = (int) ev.getY();
			eventInfo.width = getWidth();
			eventInfo.height = getHeight();
			// Example with a slop of 8: down at (100,200) and up at (105,203) within the tap
			// timeout give diffs of 5 and 3, so the screen position is stored.
			float xDiff = Math.abs(eventInfo.upX - eventInfo.downX);
			float yDiff = Math.abs(eventInfo.upY - eventInfo.downY);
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
