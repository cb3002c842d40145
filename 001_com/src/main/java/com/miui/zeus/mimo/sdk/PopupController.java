package com.miui.zeus.mimo.sdk;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

/**
 * Shows a popup view in a window over the current Activity and takes it away after its exposure
 * time; the view is detached from its window when the popup goes.
 */
public class PopupController {
    private final PopupContainerView container;
    private final long exposedMs;
    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    private PopupController(View view, long exposedMs) {
        container = new PopupContainerView(view.getContext()).setContent(view);
        this.exposedMs = exposedMs;
    }

    public static PopupController create(View view, long exposedMs) {
        return new PopupController(view, exposedMs);
    }

    /**
     * Shows nothing when there is no live Activity.
     */
    public void show() {
        Activity activity = ActivityTracker.getInstance().getActivity();
        if (activity == null || ActivityUtils.isActivityInvalid(activity)) {
            return;
        }
        container.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
        SdkGlobals.getMainHandler().postDelayed(dismissTask, exposedMs);
    }

    public void dismiss() {
        SdkGlobals.getMainHandler().removeCallbacks(dismissTask);
        container.dismiss();
    }
}
