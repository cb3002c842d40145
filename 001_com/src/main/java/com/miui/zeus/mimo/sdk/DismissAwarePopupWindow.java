/*
 * A PopupWindow that lets a callback take over dismissals caused by key events such as back, while
 * every other dismiss closes the window as usual.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

public class DismissAwarePopupWindow extends PopupWindow {


    private DismissCallback dismissCallback;

    public DismissAwarePopupWindow(Context context) {
        super(context);
    }

    public DismissAwarePopupWindow(View contentView) {
        super(contentView);
    }

    public DismissAwarePopupWindow(int width, int height) {
        super(width, height);
    }

    public DismissAwarePopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    public DismissAwarePopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

    /**
     * Lets the class bypass its own override and close the window directly.
     */
    private void dismissSuper() {
        super.dismiss();
    }

    @Override
    public void dismiss() {
        // A dismiss triggered by a key event (e.g. back) is handed to the callback if one is set
        StackTraceElement[] stackTraceElements = new Exception().getStackTrace();
        // Index 0 of the trace is dismiss itself, so index 1 is its direct caller; only when that
        // caller's method is named dispatchKeyEvent and a callback is set does the callback run
        // instead, leaving the window open unless the callback closes it.
        if (stackTraceElements.length >= 2 && "dispatchKeyEvent".equals(stackTraceElements[1].getMethodName())) {
            DismissCallback callback = dismissCallback;
            if (callback != null) {
                callback.onDismiss();
                return;
            }
        }

        dismissSuper();
    }

    public DismissCallback getDismissCallback() {
        return dismissCallback;
    }

    public void setDismissCallback(DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    public interface DismissCallback {
        void onDismiss();
    }
}
