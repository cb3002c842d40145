/*
 * A FrameLayout that is the content of a PopupWindow it builds in its constructor, so showing or
 * dismissing the window attaches or detaches this layout. Views passed to setContentView become
 * children of this layout, and its attach and detach callbacks are forwarded to a PopupListener as
 * show and dismiss events. Window calls are wrapped so exceptions are logged instead of thrown.
 * isShowing reports false when the query fails, and cancel dismisses the window and then clears
 * the children.
 */
package com.miui.zeus.mimo.sdk.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.miui.zeus.log.Logger;

import java.lang.reflect.Method;

/**
 * 弹窗容器
 */
public final class PopupContainer extends FrameLayout
        implements DialogInterface {

    private static final String TAG = "PopupWindow";
    private Context context;
    //组件
    private View contentView;
    /**
     * Assigned in the constructor; every show, dismiss, size and touch call acts on this window.
     */
    private PopupWindow window;
    //监听
    private PopupListener listener;

    public PopupContainer(Context context) {
        super(context);
        this.context = getContext();
        // contentView is still null at this point, so createWindow takes the Context branch.
        window = createWindow(this.context);
    }

    /**
     * Builds a full-screen, touchable, focusable window that accepts outside touches and hosts
     * this layout as its content whichever constructor branch runs; its default background is
     * replaced by a transparent ColorDrawable.
     */
    private PopupWindow createWindow(Context context) {
        PopupWindow popupWindow;
        if (contentView != null) {
            popupWindow = new PopupWindow(contentView);
        } else {
            popupWindow = new PopupWindow(context);
        }
        popupWindow.setHeight(LayoutParams.MATCH_PARENT);
        popupWindow.setWidth(LayoutParams.MATCH_PARENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // The window's content is always this layout, so views added through setContentView sit
        // inside it instead of becoming the window content directly.
        popupWindow.setContentView(this);
        Drawable mBackground = popupWindow.getBackground();
        Rect mBackgroundPadding = new Rect();
        mBackground.getPadding(mBackgroundPadding);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // The layout type is set through reflection; if that fails, the window keeps its default
        // type and only a log entry records it.
        applyWindowLayoutType(popupWindow, 1999);
        return popupWindow;
    }

    //设置背景
    @Override
    public void setBackgroundDrawable(Drawable background) {
        // Sends the drawable to the popup window instead of this view; calls made while window is
        // still null are ignored.
        if (window != null) {
            window.setBackgroundDrawable(background);
        }
    }

    //设置可触发外部
    public void setOutsideTouchable(boolean outsideTouchable) {
        window.setOutsideTouchable(outsideTouchable);
    }

    //设置监听
    public void setListener(PopupListener mListener) {
        listener = mListener;
    }

    //设置宽高
    public void setPopupWidth(int pxw) {
        try {
            // A failure is logged and the previous width stays in effect; setPopupHeight below
            // follows the same rule.
            window.setWidth(pxw);
        } catch (Exception e) {
            Logger.error("PopupWindow", "setWidth e : ", e);
                    }
    }

    public void setPopupHeight(int pxw) {
        try {
            window.setHeight(pxw);
        } catch (Exception e) {
            Logger.error("PopupWindow", "setHeight e : ", e);
        }
    }

    //初始化窗口

    private void initWindow() {
                this.context = getContext();
        PopupWindow popupWindow;
        if (contentView != null) {
            popupWindow = new PopupWindow(contentView);
        } else {
            popupWindow = new PopupWindow(context);
        }
        popupWindow.setHeight(LayoutParams.MATCH_PARENT);
        popupWindow.setWidth(LayoutParams.MATCH_PARENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(this);
        Drawable mBackground = popupWindow.getBackground();
        Rect mBackgroundPadding = new Rect();
        mBackground.getPadding(mBackgroundPadding);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        applyWindowLayoutType(popupWindow, 1999);
        this.window = popupWindow;
    }

    /**
     * Looks up PopupWindow's declared setWindowLayoutType(int) by name and invokes it on the given
     * instance; any exception, such as the method not being found, is logged and swallowed.
     */
    private static void applyWindowLayoutType(PopupWindow instance, int layoutType) {
        try {
            Class cl = Class.forName(PopupWindow.class.getName());
            Method setWindowLayoutType = cl.getDeclaredMethod("setWindowLayoutType",
                    new Class[]{Integer.TYPE});
            setWindowLayoutType.invoke(instance, new Object[]{
                            layoutType});
        } catch (Exception e) {
            Logger.error("PopupWindow", "setWindowType e : ", e);
        }
    }

    //过程方法
    public final boolean isShowing() {
        // Returns false both when the window is hidden and when the query throws.
        try {
            return window.isShowing();
        } catch (Exception e) {
            Logger.error("PopupWindow", "isShowing e : ", e);
                  }
        return false;
    }

    private void showAsDropDown(final View anchor, final int xoffset,
                                final int yoffset) {
        try {
            window.showAsDropDown(anchor, xoffset, yoffset);
        } catch (Exception e) {
            Logger.warn("PopupWindow", "showAsDropDown e : ", e);
         }
    }

    /**
     * Shows the window over parent p's window with gravity g and offsets x and y; a failure is
     * logged as a warning and the window stays hidden.
     */
    public final void showAtLocation(final View p, final int g, final int x,
                                     final int y) {
        try {
            window.showAtLocation(p, g, x, y);
        } catch (Exception e) {
            Logger.warn("PopupWindow", "showAtLocation e : ", e);
            
        }
    }

    /**
     * 更新内容视图
     */
    public final PopupContainer setContentView(View view) {
        // Keeps a single child: earlier children are removed before the new view is added, and the
        // window itself is not rebuilt.
        this.removeAllViews();
        this.contentView = view;
        this.addView(contentView);
        return this;
    }

    /**
     * 关闭弹窗
     */
    public final void dismiss() {
        try {
            window.dismiss();
        } catch (Exception e) {
            Logger.error("PopupWindow", "dismiss e : ", e);
                  }
    }

    @Override
    public void cancel() {
        // Differs from dismiss only in also clearing this layout's children afterward.
        dismiss();
        this.removeAllViews();
    }


    /*属性监听*/

    @Override
    protected void onDetachedFromWindow() {
        // Detachment is treated as the dismiss event, so any removal of this layout from its
        // window reaches the listener; listener exceptions are logged.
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
        // Attachment, which happens when the window is shown, is reported as the show event.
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
     * Receives this container on each attach (onShow) and detach (onDismiss).
     */
    public interface PopupListener {
        void onShow(PopupContainer container);

        void onDismiss(PopupContainer container);
    }
}
