/*
 * Animates and completes left swipes on a looping card stack. CardLayoutManager starts each swipe
 * on touch. In each swipe frame this callback tilts the top card and grows the cards behind it,
 * and onSwiped moves the swiped item to the end of the shared list. Events go to OnSwipeListener,
 * gated by the tool state in CardLayoutSwipeStatusManager. A main-thread handler message,
 * re-queued for one second on every valid frame, marks the end of a swipe.
 */
package com.miui.zeus.mimo.sdk.view.card;

import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.List;

public class CardItemTouchHelperCallback<T> extends ItemTouchHelper.Callback {
    private static final int MESSAGE_WHAT = 10007;
    private final RecyclerView.Adapter mRecyclerAdapter;
    private final List<T> mDataList;
    private final SwipeHandler<T> mSwipeHandler;
    private OnSwipeListener mSwipeListener;
    /**
     * Wraps page indexes. The listener-taking constructor leaves it at -1 until onSwiped reads the
     * list size.
     */
    private int mMaxPosition = -1;
    private int mCurrentPosition = -1;
    private CardConfig mConfig;
    /**
     * Lets onPageSwipeStart fire once per swipe. onPageSwipeOver sets it back to true.
     */
    private boolean mIsSwipeStart = true;

    public CardItemTouchHelperCallback(
            @NonNull final RecyclerView.Adapter recyclerAdapter,
            @NonNull final List<T> dataList,
            @NonNull final CardConfig cardConfig
    ) {
        mRecyclerAdapter = recyclerAdapter;
        mDataList = dataList;
        mMaxPosition = dataList.size();
        mConfig = cardConfig;
        mSwipeHandler = new SwipeHandler<>(this);
    }

    public CardItemTouchHelperCallback(
            @NonNull final RecyclerView.Adapter recyclerAdapter,
            @NonNull final List<T> dataList,
            @NonNull final CardConfig cardConfig,
            @Nullable final OnSwipeListener swipeListener
    ) {
        mRecyclerAdapter = recyclerAdapter;
        mDataList = dataList;
        mSwipeListener = swipeListener;
        mConfig = cardConfig;
        mSwipeHandler = new SwipeHandler<>(this);
    }

    private void onPageSwipeOver() {
        // Clearing the flag makes later frames invalid when the last tool type was positive, so
        // settle frames stop re-arming the timer.
        CardLayoutSwipeStatusManager.getInstance().setFinger(false);
        if (mSwipeListener != null) {
            mSwipeListener.onPageSwipeOver();
        }
        mIsSwipeStart = true;
    }

    private float getThreshold(@NonNull final RecyclerView recyclerView,
                               @NonNull final RecyclerView.ViewHolder viewHolder) {
        // With the default threshold of 0.5 and a 1000 px wide list, this is 500 px, where the
        // drag ratio reaches 1.
        return recyclerView.getWidth() * getSwipeThreshold(viewHolder);
    }

    public void setOnSwipedListener(final OnSwipeListener onSwipeListener) {
        mSwipeListener = onSwipeListener;
    }

    @Override
    public int getMovementFlags(@NonNull final RecyclerView recyclerView,
                                @NonNull final RecyclerView.ViewHolder viewHolder) {
        final int dragFlags = 0;
        int swipeFlags = 0;
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof CardLayoutManager) {
            // Allows only left swipes, and only under CardLayoutManager. Drag flags stay 0.
            swipeFlags = ItemTouchHelper.LEFT;
        }
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder viewHolder1) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull final RecyclerView.ViewHolder viewHolder, final int i) {
        if (mMaxPosition <= 0) {
            mMaxPosition = mDataList.size();
        }
        // From -1 the first swipe gives 1, so with 3 items onPageChanged reports 1, 2, 0, 1 and so
        // on.
        if (mCurrentPosition < 0) {
            mCurrentPosition = 0;
        }
        mCurrentPosition++;
        // Stops the swiped view from starting another swipe. Layout gives the listener to the new
        // top card.
        viewHolder.itemView.setOnTouchListener(null);
        final int layoutPosition = viewHolder.getLayoutPosition();
        // Listeners run before the item is re-added, so they see the list one item short.
        final T remove = mDataList.remove(layoutPosition);
        mRecyclerAdapter.notifyDataSetChanged();
        if (mSwipeListener != null) {
            mSwipeListener.onPageSwiped();
            mSwipeListener.onPageChanged(mCurrentPosition % mMaxPosition);
        }
        // The swiped card goes to the back of the stack so the cards loop.
        mDataList.add(remove);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // Swipes are begun by startSwipe in CardLayoutManager's touch listener instead of by
        // ItemTouchHelper itself.
        return false;
    }

    @Override
    public void onChildDraw(
            @NonNull final Canvas c, @NonNull final RecyclerView recyclerView,
            @NonNull final RecyclerView.ViewHolder viewHolder,
            final float dX, final float dY, final int actionState, final boolean isCurrentlyActive) {
        super.onChildDraw(c,
                recyclerView,
                viewHolder,
                dX,
                dY,
                actionState,
                isCurrentlyActive
        );
        final View itemView = viewHolder.itemView;
        if ((actionState == ItemTouchHelper.ACTION_STATE_SWIPE)) {
            if (mIsSwipeStart) {
                if (CardLayoutSwipeStatusManager.getInstance().isValidSwipe()) {
                    mIsSwipeStart = false;
                    if (mSwipeListener != null) {
                        mSwipeListener.onPageSwipeStart();
                    }
                }
            }
            // Progress is clamped to [-1, 1]. A dX of -250 against a 500 px threshold gives -0.5,
            // so rotation is -0.5 times rotateDegree, which is 0 by default.
            float ratio = dX / getThreshold(recyclerView, viewHolder);
            if (ratio > 1) {
                ratio = 1;
            } else if (ratio < -1) {
                ratio = -1;
            }
            itemView.setRotation(ratio * mConfig.getRotateDegree());
            final int childCount = recyclerView.getChildCount();
            // More children than showItemCount means layout added a hidden back card at child 0,
            // which is left untouched here. The last child is the dragged card, and both loops
            // skip it.
            if (childCount > mConfig.getShowItemCount()) {
                for (int position = 1; position < childCount - 1; position++) {
                    final int level = childCount - position - 1;
                    // Level is the depth under the top card, and each card grows toward the next
                    // level as the ratio nears 1. With scale 0.13, level 2 at ratio 0.5 gets 1 -
                    // 0.26 + 0.065 = 0.805 and an offset of 1.5 instead of 2 times height over
                    // translateX.
                    float size = 1.0F - ((float) level * mConfig.getScale())
                            + mConfig.getScale() * Math.abs(ratio);
                    float xs = ((float) level - Math.abs(ratio));
                    recyclerView.getChildAt(position).setScaleX(size);
                    recyclerView.getChildAt(position).setScaleY(size);
                    recyclerView.getChildAt(position).setTranslationX(
                            xs * (float) itemView.getMeasuredHeight() / mConfig.getTranslateX()
                    );
                }
            } else {
                for (int position = 0; position < childCount - 1; position++) {
                    final int level = childCount - position - 1;
                    float size = 1.0F - ((float) level * mConfig.getScale())
                            + mConfig.getScale() * Math.abs(ratio);
                    float xs = ((float) level - Math.abs(ratio));
                    recyclerView.getChildAt(position).setScaleX(size);
                    recyclerView.getChildAt(position).setScaleY(size);
                    recyclerView.getChildAt(position).setTranslationX(
                            xs * (float) itemView.getMeasuredHeight() / mConfig.getTranslateX()
                    );
                }
            }
            if (mSwipeListener != null) {
                mSwipeListener.onPageSwiping();
            }
            // Each valid frame pushes the message back to 1000 ms away, so onPageSwipeOver runs a
            // second after the last valid frame.
            if (CardLayoutSwipeStatusManager.getInstance().isValidSwipe()) {
                mSwipeHandler.removeMessages(MESSAGE_WHAT);
                mSwipeHandler.sendEmptyMessageDelayed(MESSAGE_WHAT, 1000);
            }
        }
    }

    @Override
    public void clearView(@NonNull final RecyclerView recyclerView, @NonNull final RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        final View itemView = viewHolder.itemView;
        // Only the tilt is undone here. onLayoutChildren sets the other cards' scale and offset.
        itemView.setRotation(0);
    }

    public static class SwipeHandler<T> extends Handler {
        /**
         * Weak so a queued message does not keep the callback reachable. Once the callback is
         * collected, the message does nothing.
         */
        private final WeakReference<CardItemTouchHelperCallback<T>> reference;

        public SwipeHandler(final CardItemTouchHelperCallback<T> cardItemTouchHelperCallback) {
            // Uses the main looper, so onPageSwipeOver and its listener call run on the main
            // thread.
            super(Looper.getMainLooper());
            reference = new WeakReference<>(cardItemTouchHelperCallback);
        }

        @Override
        public void handleMessage(Message msg) {
            if (reference == null) {
                return;
            }
            CardItemTouchHelperCallback<T> cardItemTouchHelperCallback = reference.get();
            if (cardItemTouchHelperCallback == null) {
                return;
            }
            if (msg.what == MESSAGE_WHAT) {
                cardItemTouchHelperCallback.onPageSwipeOver();
            }
        }
    }
}
