/*
 * A FrameLayout that is itself the content of a PopupWindow it builds: full-screen, focusable,
 * outside-touchable and transparent. Child views given to setContentView are shown inside it.
 * Sizing, show, dismiss and isShowing calls are wrapped so that exceptions are logged instead of
 * thrown. Showing and dismissing the window attach and detach this view, which is where the
 * PopupListener gets onShow and onDismiss.
 */
package com.miui.zeus.mimo.sdk.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import java.lang.reflect.Method;

import com.miui.zeus.mimo.sdk.Logger;

public class PopupView extends FrameLayout implements DialogInterface {

    protected PopupWindow popupWindow;
    protected Context mContext;
    protected View contentView;
    private PopupListener listener;

    public PopupView(Context context) {
        super(context);
        init();
    }

    /**
     * Runs from the constructor, before any setContentView, so contentView is still null and
     * createPopupWindow takes the context branch.
     */
    private void init() {
        mContext = getContext();
        popupWindow = createPopupWindow(mContext);
    }

    /**
     * An exception is reported as not showing.
     */
    public boolean isShowing(){
        boolean showing;
        try {
            showing = popupWindow.isShowing();
        } catch (Exception e) {
            showing = false;
            Logger.error("PopupWindow", "isShowing e : ", e);
        }
        return showing;
    }

    public void setHeight(int height){
        try {
            popupWindow.setHeight(height);
        } catch (Exception e) {
            Logger.error("PopupWindow", "setHeight e : ", e);
        }
    }

    public void setWidth(int width){
        try {
            popupWindow.setWidth(width);
        } catch (Exception e) {
            Logger.error("PopupWindow", "setWidth e : ", e);
        }
    }

    public void setOutsideTouchable(boolean outsideTouchable){
        popupWindow.setOutsideTouchable(outsideTouchable);
    }

    public void setListener(PopupListener listener) {
        this.listener = listener;
    }

    public void setBackgroundDrawable(Drawable drawable) {
        if (popupWindow != null) {
            popupWindow.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Builds a match-parent window (-1 for both sizes) that takes focus and touches, and whose
     * content is this view itself rather than contentView.
     */
    private PopupWindow createPopupWindow(Context context) {
        PopupWindow window;
        if (contentView != null) {
            window = new PopupWindow(contentView);
        } else {
            window = new PopupWindow(context);
        }
        window.setHeight(-1);
        window.setWidth(-1);
        window.setTouchable(true);
        window.setFocusable(true);
        window.setOutsideTouchable(true);

        window.setContentView(this);

        Rect rect = new Rect();
        Drawable background = window.getBackground();
        background.getPadding(rect);
        // A transparent background means only the content's own drawing shows.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setWindowType(window, 1999);
        return window;
    }

    /**
     * Sets the window layout type through reflection.
     */
    private void setWindowType(PopupWindow window, int type) {
        // Looks the method up by name at run time; if it is absent or the call fails, the error is
        // logged and the window keeps its existing type.
        try {
            Method declaredMethod = Class.forName(PopupWindow.class.getName())
                    .getDeclaredMethod("setWindowLayoutType", new Class[] {int.class});
            declaredMethod.invoke(window, type);
        } catch (Exception e) {
            Logger.error("PopupWindow", "setWindowType e : ", e);
        }
    }

    public final void showAtLocation(View view, int gravity, int x, final int y) {
        try {
            popupWindow.showAtLocation(view,gravity,x,y);
        } catch (Exception e) {
            Logger.warn("PopupWindow", "showAtLocation e : ", e);
        }
    }

    /**
     * Replaces any earlier child, so the popup holds one content view, and returns this for
     * chaining. The window already has this view as its content, so the window itself needs no
     * update.
     */
    public final PopupView setContentView(View view) {
        removeAllViews();
        this.contentView = view;
        addView(this.contentView);
        return this;
    }


    @Override
    public void dismiss() {
        try {
            popupWindow.dismiss();
        } catch (Exception e) {
            Logger.error("PopupWindow", "dismiss e : ", e);
        }
    }

    @Override
    public void cancel() {
        dismiss();
        removeAllViews();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            if (listener != null) {
                listener.onDismiss(this);
            }
        } catch (Exception e) {
            Logger.error("PopupWindow", "onDetachedFromWindow e : ", e);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            if (listener != null) {
                listener.onShow(this);
            }
        } catch (Exception e) {
            Logger.error("PopupWindow", "onAttachedToWindow e : ", e);
        }
    }

    /**
     * Receives show and dismiss notifications from the attach and detach hooks.
     */
    public interface PopupListener {
        void onShow(PopupView popup);

        void onDismiss(PopupView popup);
    }
}
