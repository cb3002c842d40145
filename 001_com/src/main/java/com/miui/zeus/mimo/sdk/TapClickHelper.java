/*
 * Turns raw touch events on a view into clicks. A press counts as a tap when the finger moves less
 * than the system touch slop and lifts before the long-press timeout. The installed listener
 * replaces any touch listener already on the view. The flag decides whether the view's own touch
 * handling still sees the events.
 */
package com.miui.zeus.mimo.sdk;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class TapClickHelper {
    public static void setOnTapClickListener(View view, View.OnClickListener listener) {
        // Consumes every event, so the view's own click and long-click handling never runs.
        setOnTapClickListener(view, true, listener);
    }

    public static void setOnTapClickListener(View view, final boolean consumeEvent,
                                             final View.OnClickListener listener) {
        if (view == null) {
            return;
        }

        view.setOnTouchListener(new View.OnTouchListener() {
            private float downRawX;
            private float downRawY;
            private long downTime;
            private int touchSlop = -1;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The slop is read on the first event because it is scaled for the view's context;
                // -1 marks it as not yet loaded.
                if (touchSlop < 0) {
                    touchSlop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    downTime = System.currentTimeMillis();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    float deltaRawX = Math.abs(event.getRawX() - downRawX);
                    float deltaRawY = Math.abs(event.getRawY() - downRawY);
                    float deltaTime = Math.abs(System.currentTimeMillis() - downTime);
                    // Both moves must be strictly under the slop and the press shorter than the
                    // long-press timeout, so a long press or a drag fires nothing.
                    if (deltaRawX < touchSlop && deltaRawY < touchSlop
                            && deltaTime < ViewConfiguration.getLongPressTimeout()
                            && listener != null) {
                        listener.onClick(v);
                    }
                }

                // Returning false here lets the view's normal handling run as well as the tap
                // check.
                return consumeEvent;
            }
        });
    }
}
