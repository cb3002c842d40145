/*
 * A Runnable that re-posts itself on the given Handler every tenth of TimeUtils.MILLIS_PER_SECOND.
 * Each run checks the view's window visibility, attachment and visible height. The timer starts at
 * the first visible check and resets whenever a check fails, so the visible time must be
 * continuous. Once the required time has passed, it removes its pending posts, sets reported and
 * calls onAdShow; later runs return at once. The owner starts it with handler.post and stops it
 * with removeCallbacks.
 */
package com.miui.zeus.mimo.sdk;

import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * Polls a view until at least half its height has been visible for 500 ms, then reports the show
 * once.
 */
public class ExposureChecker implements Runnable {

    private static final String TAG = "NativeAdImpressMonitor";
    /**
     * The duration the view must be visible before calling the impression callback
     */
    private final int requiredDuration;
    /**
     * The fraction of the view's height that must be visible.
     */
    private static final double VISIBLE_RATIO = 0.5;
    /**
     * The time at which the view was first seen visible, or 0 if it is not visible
     */
    private long firstVisibleTime = 0L;
    /**
     * Set when the callback fires; every later run then does nothing, so one instance reports at
     * most once.
     */
    private boolean reported = false;

    private Handler handler;
    private View view;

    private AdShowListener callback;

    public interface AdShowListener {

        void onAdShow();
    }

    public ExposureChecker(@NonNull Handler handler, @NonNull View view, @NonNull AdShowListener callback) {
        this.handler = handler;
        // Half of TimeUtils.MILLIS_PER_SECOND: the continuous visible time that run waits for.
        requiredDuration = TimeUtils.MILLIS_PER_SECOND / 2;
        this.callback = callback;
        this.view = view;
    }

    @Override
    public void run() {
        if (reported) {
            return;
        }
        Logger.verbose(TAG, "execute MonitorImpressTask");
        // A null view stops polling, since there is no repost; the checker stays idle until it is
        // posted again.
        if (view == null) {
            firstVisibleTime = 0;
            return;
        }
        if (isVisibleEnough(view, VISIBLE_RATIO)) {
            long currentTime = System.currentTimeMillis();
            // Example: the first visible check at time T stores T, and the run where now − T
            // reaches requiredDuration reports.
            if (firstVisibleTime == 0L) {
                firstVisibleTime = currentTime;
            }
            if (currentTime - firstVisibleTime >= requiredDuration) {
                // Drops any queued copy of this runnable, so no check runs after the report.
                handler.removeCallbacks(this);

                reported = true;
                notifyImpression();
            } else {
                handler.postDelayed(this, TimeUtils.MILLIS_PER_SECOND / 10);
            }
        } else {
            // Keeps polling but restarts the timer, so a view that scrolls out and back needs the
            // full duration again.
            handler.postDelayed(this, TimeUtils.MILLIS_PER_SECOND / 10);
            firstVisibleTime = 0L;
            reported = false;
        }
    }

    private boolean isVisibleEnough(View view, double ratio) {
        if (view == null) {
            return false;
        }
        // The view must be attached and in a visible window; a detached view or hidden window
        // fails before any geometry is read.
        if (Build.VERSION.SDK_INT >= 19) {
            if (view.getWindowVisibility() != View.VISIBLE || !view.isAttachedToWindow()) {
                return false;
            }
        } else {
            if (view.getWindowVisibility() != View.VISIBLE || !isAttachedCompat(view)) {
                return false;
            }
        }
        Rect visibleRect = new Rect();
        // False when no part of the view is on screen; otherwise the visible part is filled in, in
        // global coordinates.
        boolean globalVisible = view.getGlobalVisibleRect(visibleRect);
        if (!globalVisible) {
            return false;
        }
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        if (height <= 0 || width <= 0) {
            return false;
        }
        // Only height counts: a 400 px tall view needs at least 200 visible rows, however much of
        // its width is clipped.
        int heightVisible = visibleRect.bottom - visibleRect.top;
        return heightVisible >= height * ratio;
    }

    private boolean isAttachedCompat(@NonNull View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return view.isAttachedToWindow();
        } else {
            // Before KitKat, a window token is present only while the view is attached.
            return view.getWindowToken() != null;
        }
    }

    private void notifyImpression() {
        callback.onAdShow();
    }
}
