/*
 * A zero-size View whose attach, detach and window-visibility callbacks all go to a single
 * OnShownListener. A visible window reports as attached and any other visibility as detached, so
 * the listener can get the same call twice in a row, such as attach followed by VISIBLE.
 */
package com.miui.zeus.mimo.sdk;

import android.view.View;
import android.view.ViewGroup;

/**
 * An empty 0×0 view added to an ad's container: it tells its listener when the container's window
 * shows or hides it (attach, detach, window visibility).
 */
public class ExposureView extends View {
    private static final String TAG = "ExposureView";

    private OnShownListener mOnShownListener;

    public interface OnShownListener {
        void onViewAttached();

        void onViewDetached();
    }

    public ExposureView(ViewGroup container) {
        // Takes only the container's context and does not add itself; the caller adds it.
        super(container.getContext());
        setLayoutParams(new ViewGroup.LayoutParams(0, 0));
    }

    public void setOnShownListener(OnShownListener listener) {
        mOnShownListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.debug(TAG, "onAttachedToWindow");
        if (mOnShownListener != null) {
            mOnShownListener.onViewAttached();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.debug(TAG, "onDetachedFromWindow");
        if (mOnShownListener != null) {
            mOnShownListener.onViewDetached();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Without a listener, the visibility change is ignored.
        if (mOnShownListener == null) {
            return;
        }
        if (visibility == VISIBLE) {
            mOnShownListener.onViewAttached();
        } else {
            mOnShownListener.onViewDetached();
        }
    }
}
