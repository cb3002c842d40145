/*
 * Process-wide touch state shared by CardLayoutManager, which writes it on a down event, and
 * CardItemTouchHelperCallback, which checks it on swipe frames and clears the flag when a swipe
 * ends.
 */
package com.miui.zeus.mimo.sdk.view.card;

public class CardLayoutSwipeStatusManager {

    private boolean mIsFinger;
    private int mFingerType;

    private CardLayoutSwipeStatusManager() {}

    /**
     * The holder class creates the instance on first use.
     */
    public static CardLayoutSwipeStatusManager getInstance() {
        return Holder.MANAGER;
    }

    public boolean isFinger() {
        return mIsFinger;
    }

    public void setFinger(boolean finger) {
        this.mIsFinger = finger;
    }

    public int getFingerType() {
        return this.mFingerType;
    }

    public void setFingerType(int fingerType) {
        this.mFingerType = fingerType;
    }

    /**
     * With the flag set, a tool type above 0 is needed; with the flag clear, 0 or less. So after
     * onPageSwipeOver, frames from a type 1 touch are invalid.
     */
    public boolean isValidSwipe() {
        if (mIsFinger) {
            return this.mFingerType > 0;
        } else {
            return this.mFingerType <= 0;
        }
    }

    public static class Holder {
        private static final CardLayoutSwipeStatusManager MANAGER = new CardLayoutSwipeStatusManager();

        private Holder() {

        }
    }

}
