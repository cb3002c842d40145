/*
 * Lays out the card stack. Each layout pass scraps all views and re-adds the first items back to
 * front, so adapter position 0 is added last, draws on top and gets the touch listener. Every card
 * is centred in the height and in the width less marginRight, then shrunk and pushed right by its
 * depth using CardConfig. A down event on the top card records the tool type in
 * CardLayoutSwipeStatusManager and starts an ItemTouchHelper swipe by hand.
 */
package com.miui.zeus.mimo.sdk.view.card;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class CardLayoutManager extends RecyclerView.LayoutManager {
    private final View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            RecyclerView.ViewHolder viewHolder = mRecyclerView.getChildViewHolder(v);
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                int toolType = event.getToolType(0);
                // Tool type 0, which is unknown, leaves the finger flag as it was. The type is
                // stored either way for isValidSwipe.
                if (toolType > 0) {
                    CardLayoutSwipeStatusManager.getInstance().setFinger(true);
                }
                CardLayoutSwipeStatusManager.getInstance().setFingerType(toolType);
                // Needed because the callback turns off swipe-on-touch.
                mItemTouchHelper.startSwipe(viewHolder);
            }
            // Returning false lets the view's own touch handling see the event too.
            return false;
        }
    };
    private ItemTouchHelper mItemTouchHelper;
    private RecyclerView mRecyclerView;
    private CardConfig mConfig;

    public CardLayoutManager(
            @NonNull final RecyclerView recyclerView,
            @NonNull final ItemTouchHelper itemTouchHelper,
            @NonNull final CardConfig cardConfig
    ) {
        this.mRecyclerView = recyclerView;
        this.mItemTouchHelper = itemTouchHelper;
        this.mConfig = cardConfig;
    }

    private <T> T checkIsNull(T ts) {
        ts.getClass();
        return ts;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
        );
    }

    @Override
    public void onLayoutChildren(
            @NonNull final RecyclerView.Recycler recycler,
            @NonNull final RecyclerView.State state
    ) {
        // Every pass rebuilds the stack from scratch, so after onSwiped reorders the list, the new
        // item 0 becomes the top card.
        detachAndScrapAttachedViews(recycler);
        final int itemCount = getItemCount();
        // Lays out one view more than showItemCount. With defaults and 5 items, that is positions
        // 3, 2, 1 and 0.
        if (itemCount > mConfig.getShowItemCount()) {
            for (int position = mConfig.getShowItemCount(); position >= 0; position--) {
                View view = recycler.getViewForPosition(position);
                addView(view);
                measureChildWithMargins(view, 0, 0);
                // Centring excludes marginRight, so a right margin shifts every card left by half
                // of it.
                int widthSpace =
                        getWidth()
                                - getDecoratedMeasuredWidth(view)
                                - mConfig.getMarginRight();
                int heightSpace = getHeight() - getDecoratedMeasuredHeight(view);
                layoutDecoratedWithMargins(
                        view,
                        widthSpace / 2,
                        heightSpace / 2,
                        widthSpace / 2 + getDecoratedMeasuredWidth(view),
                        heightSpace / 2 + getDecoratedMeasuredHeight(view)
                );
                // The extra back card copies the previous level's scale and offset, so it sits
                // exactly behind that card. With defaults, position 3 gets 0.74 and 2 times height
                // over 7, the same as position 2.
                if (position == mConfig.getShowItemCount()) {
                    view.setScaleX(1.0f - (float) (position - 1) * mConfig.getScale());
                    view.setScaleY(1.0f - (float) (position - 1) * mConfig.getScale());
                    view.setTranslationX(
                            1.0f * (float) (position - 1) * (float) view.getMeasuredHeight()
                                    / mConfig.getTranslateX()
                    );
                } else if (position > 0) {
                    // Depth n shrinks by n scale steps and shifts right by n times height over
                    // translateX. Position 1 with a 700 px card gives 0.87 and 100 px.
                    view.setScaleX(1.0f - (float) position * mConfig.getScale());
                    view.setScaleY(1.0f - (float) position * mConfig.getScale());
                    view.setTranslationX(
                            1.0f * (float) position * (float) view.getMeasuredHeight()
                                    / mConfig.getTranslateX()
                    );
                } else {
                    // Only the top card can start a swipe.
                    view.setOnTouchListener(mOnTouchListener);
                }
            }
        } else {
            // With showItemCount or fewer items, every item is laid out, with no hidden back card,
            // and depth equals position.
            for (int position = itemCount - 1; position >= 0; position--) {
                View view = recycler.getViewForPosition(position);
                addView(view);
                measureChildWithMargins(view, 0, 0);
                int widthSpace =
                        getWidth()
                                - getDecoratedMeasuredWidth(view)
                                - mConfig.getMarginRight();
                int heightSpace = getHeight() - getDecoratedMeasuredHeight(view);
                layoutDecoratedWithMargins(
                        view,
                        widthSpace / 2,
                        heightSpace / 2,
                        widthSpace / 2 + getDecoratedMeasuredWidth(view),
                        heightSpace / 2 + getDecoratedMeasuredHeight(view)
                );
                if (position > 0) {
                    view.setScaleX(1.0f - (float) position * mConfig.getScale());
                    view.setScaleY(1.0f - (float) position * mConfig.getScale());
                    view.setTranslationX(
                            1.0f * (float) position * (float) view.getMeasuredHeight()
                                    / mConfig.getTranslateX()
                    );
                } else {
                    view.setOnTouchListener(mOnTouchListener);
                }
            }
        }
    }

}
