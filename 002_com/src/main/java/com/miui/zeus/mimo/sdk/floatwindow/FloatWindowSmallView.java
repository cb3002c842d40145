/*
 * Wraps a supplied view in a FrameLayout that can be dragged across the screen as a WindowManager
 * window. onInterceptTouchEvent records the press point and takes over the gesture only once the
 * finger moves past the system touch slop, so plain taps still reach the child. onTouchEvent then
 * shifts the window by each move's delta and calls updateViewLayout. Y values have the status bar
 * height subtracted, and that height is read once by reflection and cached. setLayoutParams must
 * hand over the window's params before a drag starts, because move handling writes into them.
 */
package com.miui.zeus.mimo.sdk.floatwindow;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.miui.zeus.mimo.sdk.Logger;

import java.lang.reflect.Field;

/**
 * 窗口小部件
 */
public class FloatWindowSmallView extends FrameLayout {
    /**
     * Static, so every instance shares one lookup; 0 means not yet read or the lookup failed, and
     * in both cases the next call tries again.
     */
    private static int statusBarHeight;
    /**
     * 小窗口view
     */
    private View view;

    private WindowManager.LayoutParams layoutParams;

    /**
     * 系统窗口
     */
    private WindowManager mWindowManager;

    /**
     * 记录当前手指位置在屏幕上的横坐标值
     */
    private float currentRawX;

    /**
     * 记录当前手指位置在屏幕上的纵坐标值（去除状态栏高度）
     */
    private float currentViewY;

    /**
     * 记录手指按下时在屏幕上的X坐标
     */
    private float downRawX;

    /**
     * 记录手指按下时在屏幕上的Y坐标（去除状态栏高度）
     */
    private float downViewY;

    /**
     * 记录上次手指的位置的X坐标
     */
    private float lastRawX;

    /**
     * 记录上次手指的位置的Y坐标（去除状态栏高度）
     */
    private float lastRawY;

    /**
     * 小悬浮窗部件
     *
     * @param context 上下文
     * @param view    小窗口中显示的view
     */
    public FloatWindowSmallView(Context context, View view) {
        super(context);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.view = view;
        attachView();
    }

    /**
     * 拦截拖拽事件
     *
     * @param event 触屏事件
     * @return true：拦截 false：不拦截
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            ViewConfiguration configuration = ViewConfiguration.get(getContext());
            // Example: with a slop of 24 px, a move from a press at (100,300) to (110,320) gives
            // dx 10 and dy 20, so the gesture is not intercepted; at (100,330) dy is 30 and the
            // drag is taken over.
            int mTouchSlop = configuration.getScaledTouchSlop();

            float dx = event.getRawX() - downRawX;
            // The status bar height is subtracted on both sides, so it cancels out; it only keeps
            // the value in the same coordinates as downViewY.
            float dy = event.getRawY()-getStatusBarHeight() - downViewY;

            if (Math.abs(dy) > mTouchSlop || Math.abs(dx) > mTouchSlop) {
                return true;
            }

        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Resets all anchors at each press so a new drag never starts its deltas from the
            // previous gesture's last position.
            downRawX = event.getRawX();
            downViewY = event.getRawY()-getStatusBarHeight();
            currentRawX = event.getRawX();
            currentViewY = event.getRawY()-getStatusBarHeight();
            lastRawX = event.getRawX();
            lastRawY = event.getRawY()-getStatusBarHeight();
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * 添加view到view中
     */
    void attachView(){
        addView(view);
    }

    /**
     * 监听view移动，拖动时更新窗口位置
     *
     * @param event 触屏事件
     * @return 始终返回false
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int[] position=new int[2];
        this.getLocationInWindow(position);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downViewY = event.getRawY()-getStatusBarHeight();
                currentRawX = event.getRawX();
                currentViewY = event.getRawY()-getStatusBarHeight();
                lastRawX = event.getRawX();
                lastRawY = event.getRawY()-getStatusBarHeight();
                break;

            case MotionEvent.ACTION_UP:
                // Counts as a click only when the release point equals the press point exactly;
                // any fractional movement means no click. A click is only logged here.
                if (downRawX == event.getRawX() && downViewY == event.getRawY() - getStatusBarHeight()) {
                    Logger.error("FloatWindowSmallView", "float view has been clicked");
                }

                break;
            case MotionEvent.ACTION_MOVE:
                currentRawX = event.getRawX();
                currentViewY = event.getRawY() - getStatusBarHeight();

                // With RIGHT gravity, x is measured from the right edge. A finger moving 15 px to
                // the right gives a delta of 15, so x drops by 15 and the window follows the
                // finger; BOTTOM gravity works the same way for y.
                if ((layoutParams.gravity & Gravity.RIGHT) == Gravity.RIGHT) {
                    // The int cast truncates each step's delta, for example 2.7 px becomes 2, so
                    // sub-pixel movement is dropped on every step.
                    layoutParams.x += -(int) (currentRawX - lastRawX);
                } else {
                    layoutParams.x += (int) (currentRawX - lastRawX);
                }

                if ((layoutParams.gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
                    layoutParams.y += -(int) (currentViewY - lastRawY);
                } else {
                    layoutParams.y += (int) (currentViewY - lastRawY);
                }

                // Needs layoutParams set and this view already added to the WindowManager;
                // otherwise this call fails.
                mWindowManager.updateViewLayout(this, layoutParams);
                // Moving the anchor after each update makes every delta incremental rather than
                // measured from the press point.
                lastRawX = currentRawX;
                lastRawY = currentViewY;
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * 设置window布局参数
     *
     * @param layoutParams 窗口布局参数
     */
    public void setLayoutParams(WindowManager.LayoutParams layoutParams) {
        // This overloads View.setLayoutParams with a WindowManager type: it only stores the params
        // for dragging and does not apply them to the view.
        this.layoutParams = layoutParams;
    }

    /**
     * 获取到状态栏的高度
     *
     * @return 状态栏高度的数值
     */
    private int getStatusBarHeight() {
        if (statusBarHeight == 0) {
            try {
                // The framework's internal dimen id is read by reflection and turned into pixels
                // with this view's resources. On any failure the error is logged and 0 is
                // returned, so no offset is applied.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = (Integer) field.get(o);
                statusBarHeight = getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                Logger.error("FloatWindowSmallView", "getStatusBarHeight exception:", e);
            }
        }
        return statusBarHeight;
    }

}
