/*
 * View helpers: typed findViewById, layout inflation that can tag the result with a click-area
 * type, reading that tag back, measuring how much of a view is on screen, and shortening a text
 * view's text to six characters plus an ellipsis when it does not fit. The click-area type is
 * stored as its string tag under the mimo_click_area_type_id resource id, and ClickAreaType.typeOf
 * maps it back. Shortening waits for the first layout that gives the view a width.
 */
package com.miui.zeus.mimo.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miui.zeus.mimo.sdk.click.ClickAreaType;

public class ViewUtils {
    public static <T extends View> T findView(@NonNull Activity activity, @IdRes int viewId) {
        // The cast is unchecked, so a wrong target type fails with ClassCastException at the
        // caller's assignment, not here.
        return (T) activity.findViewById(viewId);
    }

    /**
     * The tag is set only when both the view and the type are non-null; a missing view comes back
     * as null untouched.
     */
    public static <T extends View> T findView(@NonNull Activity activity, @IdRes int viewId, ClickAreaType clickAreaType) {
        T view = findView(activity, viewId);
        if (view != null && clickAreaType != null) {
            setClickAreaType(view, clickAreaType);
        }
        return view;
    }

    public static <T extends View> T findView(@NonNull View container, @IdRes int viewId) {
        return (T) container.findViewById(viewId);
    }

    public static <T extends View> T findView(@NonNull View container, @IdRes int viewId, ClickAreaType clickAreaType) {
        T view = findView(container, viewId);
        if (view != null && clickAreaType != null) {
            setClickAreaType(view, clickAreaType);
        }
        return view;
    }

    public static<T extends View> void setClickAreaType(@NonNull T view, @NonNull ClickAreaType clickAreaType) {
        view.setTag(ResourceUtils.getViewId("mimo_click_area_type_id"), clickAreaType.getTag());
    }

    public static <T extends View> ClickAreaType getClickAreaType(@Nullable T view) {
        if (view == null) {
            return null;
        }
        Object obj = view.getTag(ResourceUtils.getViewId("mimo_click_area_type_id"));
        // A view that was never tagged, or tagged with something other than a string, gives null.
        if (!(obj instanceof String)) {
            return null;
        }
        return ClickAreaType.typeOf((String) obj);
    }

    /**
     * @param view the view to check
     * @param visiblePercent required share of the measured height that must be visible
     * @return true if the view is attached, its window is visible and its visible height
     * is at least the given share of its measured height
     */
    public static boolean isViewVisible(View view, double visiblePercent) {
        if (view == null) {
            return false;
        }
        // API 19 and later use isAttachedToWindow. Older versions fall back to checking for a
        // window token.
        if (Build.VERSION.SDK_INT >= 19) {
            if (view.getWindowVisibility() != View.VISIBLE || !view.isAttachedToWindow())
            {
                return false;
            }
        } else {
            if (view.getWindowVisibility() != View.VISIBLE || !isViewAttached(view)) {
                return false;
            }
        }
        Rect rect = new Rect();

        // getGlobalVisibleRect returns false when no part of the view is on screen.
        if(!view.getGlobalVisibleRect(rect)) {
            return false;
        }

        int actualHeight = view.getMeasuredHeight();
        int actualWidth = view.getMeasuredWidth();
        if (actualHeight <= 0 || actualWidth <=0) {
            return false;
        }

        // Only height is compared. For example, a measured height of 200 with visiblePercent 0.5
        // needs at least 100 visible pixels, so a visible rect 120 tall passes.
        return rect.bottom - rect.top >= (double) actualHeight * visiblePercent;
    }

    private static boolean isViewAttached(View paramView) {
        if (Build.VERSION.SDK_INT >= 19) {
            return paramView.isAttachedToWindow();
        }
        return paramView.getWindowToken() != null;
    }

    public static View inflateView(ViewGroup parent, int layoutId) {
        return inflateView(parent, layoutId, false, null);
    }

    public static View inflateView(ViewGroup parent, int layoutId, ClickAreaType clickAreaType) {
        return inflateView(parent, layoutId, false, clickAreaType);
    }

    public static View inflateView(ViewGroup parent, int layoutId, boolean attachToRoot) {
        return inflateView(parent, layoutId, attachToRoot, null);
    }

    public static View inflateView(ViewGroup parent, int layoutId, boolean attachToRoot, ClickAreaType clickAreaType) {
        // Inflating with the parent's context applies its theme, and the parent supplies layout
        // params even when attachToRoot is false.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, attachToRoot);
        if (view != null && clickAreaType != null) {
            setClickAreaType(view, clickAreaType);
        }
        return view;
    }

    public static View inflateView(Context context, int layoutId) {
        return inflateView(context, layoutId, null, null);
    }

    public static View inflateView(Context context, int layoutId, ClickAreaType clickAreaType) {
        return inflateView(context, layoutId, null, clickAreaType);
    }

    public static View inflateView(Context context, int layoutId, ViewGroup parent) {
        return inflateView(context, layoutId, parent, null);
    }

    public static View inflateView(Context context, int layoutId, ViewGroup parent, ClickAreaType clickAreaType) {
        // With a non-null parent, the inflater attaches the layout and returns the parent, so the
        // click-area tag lands on the parent rather than on the inflated root.
        View view =  LayoutInflater.from(context).inflate(layoutId, parent);
        if (view != null && clickAreaType != null) {
            setClickAreaType(view, clickAreaType);
        }
        return view;
    }

    public static void truncateTextWhenLaidOut(@NonNull final TextView view) {
        // A width of zero means the view has not been laid out yet, so the work waits for a global
        // layout pass.
        if (view.getWidth() > 0) {
            truncateText2(view);
        } else {
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (view.getWidth() > 0) {
                        // The listener removes itself on the first pass with a positive width, so
                        // shortening runs only once.
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        ViewUtils.truncateText(view);
                    }
                }
            });
        }
    }

    private static void truncateText2(@NonNull TextView textView) {
        final CharSequence sequence = textView.getText();
        if (sequence == null) {
            return;
        }
        final String text = sequence.toString();
        if (TextUtils.isEmpty(text)) {
            return;
        }

        TextPaint paint = textView.getPaint();
        if (paint == null) {
            return;
        }

        int textWidth = (int) paint.measureText(text);
        // Only text at least as wide as the space inside the horizontal padding is shortened.
        int viewTextWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        if (viewTextWidth > textWidth) {
            //no need to truncate
            return;
        }

        String truncatedTitle = text;
        // Text of six characters or fewer is kept whole even when it does not fit; "Download
        // Manager" becomes "Downlo...".
        if (text.length() > 6) {
            truncatedTitle = text.substring(0, 6) + "...";
        }

        int width = (int) paint.measureText(truncatedTitle);
        ViewGroup.LayoutParams params = textView.getLayoutParams();
        if (params != null) {
            // The view is resized to the shortened text plus both paddings and 6 dp of slack. For
            // example, 100 px of text, 8 px padding on each side and 6 dp at 18 px give 134 px.
            width += textView.getPaddingLeft() + textView.getPaddingRight();
            width += SystemInfoUtils.dpToPx(textView.getContext(), 6);
            params.width = width;
        }
        textView.setLayoutParams(params);

        textView.setText(truncatedTitle);
    }

    /**
     * Shortens at once using the view's current width, without waiting for layout.
     */
    public static void truncateText(TextView textView) {
        truncateText2(textView);
    }
}
