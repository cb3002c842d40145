package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import java.lang.reflect.Method;

/**
 * The type Popup container view.
 */
public class PopupContainerView extends FrameLayout implements DialogInterface {
    /**
     * The constant tag.
     */
    private static final String TAG = PopupContainerView.class.getSimpleName();
    /**
     * The popup window.
     */
    public DismissAwarePopupWindow popupWindow;
    /**
     * The Context.
     */
    public Context context;
    /**
     * The Content view.
     */
    public View contentView;
    /**
     * Receives attach and detach events for this view. It may be null.
     */
    private WindowListener windowListener;
    private int statusBarHeight;
    private int navigationBarHeight;
    private int screenHeight;

    /**
     * Instantiates a new Popup container view.
     *
     * @param context the context
     */
    public PopupContainerView(Context context) {
        // A FrameLayout that serves as the content view of its own popup window and exposes that
        // window through DialogInterface.
        super(context);
        initialize(context);
    }

    private void initialize(Context context) {
        this.context = context;

        // These measurements must be taken before createPopupWindow, because it sizes the window
        // from them.
        statusBarHeight = SystemInfoUtils.getStatusBarHeight(context);
        navigationBarHeight = SystemInfoUtils.getNavigationBarHeight(context);
        screenHeight = SystemInfoUtils.getScreenHeight(context);

        popupWindow = createPopupWindow(this.context);
    }

    private DismissAwarePopupWindow createPopupWindow(Context context) {
        DismissAwarePopupWindow popupWindow;
        // The window is made taller than the screen so it also covers the status and navigation
        // bars. For example 2340 + 80 + 130 = 2550px. This only works because clipping is disabled
        // below.
        int height = screenHeight + statusBarHeight + navigationBarHeight;
        if (contentView != null) {
            popupWindow = new DismissAwarePopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                    height);
        } else {
            popupWindow = new DismissAwarePopupWindow(context);
        }
        popupWindow.setHeight(height);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(this);
        popupWindow.setClippingEnabled(false);

        Rect rect = new Rect();
        popupWindow.getBackground().getPadding(rect);
        // The transparent drawable replaces the default background, so only this view's children
        // are visible.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Sets the window layout type through reflection. If the call fails, the failure is logged
        // and the window keeps its default type.
        setWindowType(popupWindow, 1999);
        return popupWindow;
    }

    private void setWindowType(PopupWindow popupWindow, int type) {
        try {
            Class<?> c = Class.forName(PopupWindow.class.getName());
            Method m = c.getDeclaredMethod("setWindowLayoutType", int.class);
            m.invoke(popupWindow, type);
        } catch (Exception ex) {
            Logger.error(TAG, "setWindowType e : ", ex);
        }
    }

    public static String getLogTag() {
        return TAG;
    }

    public boolean isShowing() {
        boolean isShowing = false;
        try {
            // Any exception is reported as not showing.
            isShowing = popupWindow.isShowing();
        } catch (Exception ex) {
            Logger.error(TAG, "isShowing e : ", ex);
        }
        return isShowing;
    }

    /**
     * Back press listener.
     */
    public void setBackPressListener() {
        if (popupWindow != null) {
            // The dismiss callback installed here only logs.
            popupWindow.setDismissCallback(new DismissAwarePopupWindow.DismissCallback() {
                @Override
                public void onDismiss() {
                    Logger.debug(PopupContainerView.getLogTag(), "back pressed");
                }
            });
        }
    }

    /**
     * Clear back press callback.
     */
    public void clearBackPressListener() {
        if (popupWindow != null) {
            popupWindow.setDismissCallback(null);
        }
    }

    /**
     * The interface Window listener.
     */
    public interface WindowListener {
        /**
         * On window detached.
         *
         * @param popupContainer the popup container
         */
        void onWindowDetached(PopupContainerView popupContainer);

        /**
         * On window attached.
         *
         * @param popupContainer the popup container
         */
        void onWindowAttached(PopupContainerView popupContainer);
    }

    /**
     * Sets height.
     *
     * @param height the height
     */
    public void setHeight(int height) {
        try {
            popupWindow.setHeight(height);
        } catch (Exception ex) {
            Logger.error(TAG, "setHeight e : ", ex);
        }
    }

    /**
     * Sets width.
     *
     * @param width the width
     */
    public void setWidth(int width) {
        try {
            popupWindow.setWidth(width);
        } catch (Exception ex) {
            Logger.error(TAG, "setWidth e : ", ex);
        }
    }

    /**
     * Sets outside dismiss.
     *
     * @param outsideDismiss the outside dismiss
     */
    public void setOutsideDismiss(boolean outsideDismiss) {
        // Unlike the other setters, this call is not guarded, so it throws if popupWindow is null.
        popupWindow.setOutsideTouchable(outsideDismiss);
    }


    /**
     * Sets window listener.
     *
     * @param windowListener the window listener
     */
    public void setOnWindowListener(WindowListener windowListener) {
        this.windowListener = windowListener;
    }

    /**
     * Sets focusable on the content view.
     *
     * @param focusable whether the content view is focusable
     */
    @Override
    public void setFocusable(boolean focusable) {
        // Applies focusability to the content child, not to this container. It does nothing until
        // setContent has been called.
        if (contentView != null) {
            contentView.setFocusable(focusable);
        }
    }

    /**
     * Show at location.
     *
     * @param parent  the parent
     * @param gravity the gravity
     * @param x       the x
     * @param y       the y
     */
    public final void showAtLocation(View parent, int gravity, int x, int y) {
        try {
            popupWindow.showAtLocation(parent, gravity, x, y);
        } catch (Exception ex) {
            Logger.debug(TAG, "showAtLocation e : ", ex);
        }
    }

    /**
     * Show as drop down.
     *
     * @param anchor  the anchor
     * @param xOff    the x off
     * @param yOffset the y offset
     */
    public final void showAsDropDown(View anchor, int xOff, int yOffset) {
        try {
            popupWindow.showAsDropDown(anchor, xOff, yOffset);
        } catch (Exception ex) {
            Logger.debug(TAG, "showAsDropDown e : ", ex);
        }
    }

    /**
     * Sets content.
     *
     * @param contentView the content view
     * @return the content
     */
    public final PopupContainerView setContent(View contentView) {
        // Holds at most one child: any previous content is removed first. Returns this so calls
        // can be chained.
        removeAllViews();
        this.contentView = contentView;
        addView(contentView);
        return this;
    }

    @Override
    public void dismiss() {
        try {
            popupWindow.dismiss();
        } catch (Exception ex) {
            Logger.error(TAG, "dismiss e : ", ex);
        }
    }


    /**
     * Cancel.
     */
    public void cancel() {
        // Dismisses the window first and then drops the content views.
        dismiss();
        removeAllViews();

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // The listener is copied to a local variable so that a concurrent
            // setOnWindowListener(null) after the null check cannot cause an NPE. Listener
            // exceptions are logged, not propagated.
            WindowListener listener = windowListener;
            if (listener != null) {
                listener.onWindowDetached(this);
            }
        } catch (Exception ex) {
            Logger.error(TAG, "onDetachedFromWindow e : ", ex);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            WindowListener listener = windowListener;
            if (listener != null) {
                listener.onWindowAttached(this);
            }
        } catch (Exception ex) {
            Logger.error(TAG, "onAttachedToWindow e : ", ex);
        }
    }
}
