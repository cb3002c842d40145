/*
 * Swipe lifecycle events from CardItemTouchHelperCallback. onPageChanged gets the wrapped index.
 */
package com.miui.zeus.mimo.sdk.view.card;

public interface OnSwipeListener {

    void onPageSwipeStart();

    void onPageSwiping();

    void onPageSwipeOver();

    void onPageSwiped();

    void onPageChanged(int index);

}
