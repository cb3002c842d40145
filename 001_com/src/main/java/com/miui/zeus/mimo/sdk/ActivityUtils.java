/*
 * Finds the Activity hosting a view by walking up its parent chain, optionally requiring a
 * particular Activity subtype, and tests whether an Activity can still be used.
 */
package com.miui.zeus.mimo.sdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewParent;

public class ActivityUtils {
    /**
     * Each view's own context is checked on the way up; only a context that is itself an Activity
     * matches, so a context that merely wraps an Activity is not unwrapped here.
     */
    public static Activity getActivity(View startingPoint) {
        View view = startingPoint;
        while (view != null) {
            Context context = view.getContext();
            if (context instanceof Activity) {
                return (Activity) context;
            }

            ViewParent parent = view.getParent();
            if (parent instanceof View) {
                view = (View) parent;
            } else {
                return null;
            }
        }

        return null;
    }

    public static <T extends Activity> T getActivity(View startingPoint, Class<T> activityOfType) {
        Activity activity = getActivity(startingPoint);
        if (activity != null && activityOfType.isInstance(activity)) {
            return (T) activity;
        }

        return null;
    }

    public static boolean isActivityContext(Context context) {
        return context instanceof Activity;
    }

    public static boolean isActivityInvalid(Activity activity) {
        return activity == null || activity.isFinishing()
                || activity.isDestroyed();
    }
}
