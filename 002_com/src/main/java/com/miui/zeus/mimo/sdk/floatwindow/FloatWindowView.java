/*
 * Wraps one content view in a draggable layer and moves the window that holds it by rewriting its
 * WindowManager.LayoutParams as the finger moves. onInterceptTouchEvent records the touch start
 * and takes over the gesture once movement passes the touch slop, so smaller touches can still
 * reach the content view. onTouchEvent then shifts the window by the distance moved since the
 * previous event. setWindowLayoutParams must be called before a drag starts, because moves change
 * those params. Y values are taken relative to the status bar, whose height is cached in a static
 * field shared by all instances.
 */
package com.miui.zeus.mimo.sdk.floatwindow;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.miui.zeus.logging.Logger;

import java.lang.reflect.Field;

public final class FloatWindowView extends FrameLayout {
    private static final String TAG = "FloatWindowSmallView";
    private float currentX;
    private float currentY;
    private float downX;
    private float downY;
    private View contentView;
    private float lastX;
    private float lastY;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    /**
     * Zero means not yet resolved, so a failed lookup is tried again on the next call.
     */
    private static int statusBarHeight;

    public FloatWindowView(Context context, View contentView) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        this.contentView = contentView;
        addContentView();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionevent) {
        int i;
        if (motionevent.getAction() == MotionEvent.ACTION_MOVE) {
            i = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            float f = motionevent.getRawX() - downX;
            float f1 = motionevent.getRawY() - (float) getStatusBarHeight() - downY;
            // For example, with a slop of 8 px and a 10 px move to the right this returns true,
            // and the rest of the gesture goes to onTouchEvent.
            if (Math.abs(f1) > (float) i || Math.abs(f) > (float) i) {
                return true;
            }
        } else if (motionevent.getAction() == MotionEvent.ACTION_DOWN) {
            // The start point is recorded here because onTouchEvent does not get this DOWN when a
            // child takes it.
            downX = motionevent.getRawX();
            downY = motionevent.getRawY() - (float) getStatusBarHeight();
            currentX = motionevent.getRawX();
            currentY = motionevent.getRawY() - (float) getStatusBarHeight();
            lastX = motionevent.getRawX();
            lastY = motionevent.getRawY() - (float) getStatusBarHeight();
        }
        return super.onInterceptTouchEvent(motionevent);
    }

    private void addContentView() {
        addView(contentView);
    }

    public boolean onTouchEvent(MotionEvent motionevent) {
        int ai[] = new int[2];
        getLocationInWindow(ai);
        switch (motionevent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = motionevent.getRawX();
                downY = motionevent.getRawY() - (float) getStatusBarHeight();
                currentX = motionevent.getRawX();
                currentY = motionevent.getRawY() - (float) getStatusBarHeight();
                lastX = motionevent.getRawX();
                lastY = motionevent.getRawY() - (float) getStatusBarHeight();
                break;

            case MotionEvent.ACTION_MOVE:
                currentX = motionevent.getRawX();
                currentY = motionevent.getRawY() - (float) getStatusBarHeight();
                // With right gravity, x counts from the right edge, so moving the finger 5 px
                // right lowers x by 5.
                if ((layoutParams.gravity & Gravity.RIGHT) == Gravity.RIGHT) {
                    layoutParams.x -= (int) (currentX - lastX);
                } else {
                    layoutParams.x += (int) (currentX - lastX);
                }
                // The same applies to bottom gravity, where y counts up from the bottom edge.
                if ((layoutParams.gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
                    layoutParams.y -= (int) (currentY - lastY);
                } else {
                    layoutParams.y += (int) (currentY - lastY);
                }
                // The same params object is changed in place and sent back on every move.
                windowManager.updateViewLayout(this, layoutParams);
                // Storing the current point means each move adds only the change since the
                // previous event, not since the start.
                lastX = currentX;
                lastY = currentY;
                break;

            case MotionEvent.ACTION_UP:
                if (downX == motionevent.getRawX() && downY == motionevent.getRawY()) {
                    Logger.error(TAG, "float view has been clicked");
                }
                break;
            default:
                break;
        }
        return false;
    }

    public void setWindowLayoutParams(WindowManager.LayoutParams layoutparams) {
        layoutParams = layoutparams;
    }

    private int getStatusBarHeight() {
        if (statusBarHeight == 0) {
            try {
                // Reads the platform's status bar dimension id by reflection; if any step throws,
                // the error is logged and the height stays 0.
                Class<?> class1 = Class.forName("com.android.internal.R$dimen");
                Object obj = class1.newInstance();
                Field field = class1.getField("status_bar_height");
                int i = ((Integer) field.get(obj)).intValue();
                statusBarHeight = getResources().getDimensionPixelSize(i);
            } catch (Exception e) {
                Logger.error(TAG, "getStatusBarHeight exception:", e);
            }
        }
        return statusBarHeight;
    }
}
