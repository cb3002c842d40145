/*
 * Holds mutable stack settings that CardLayoutManager reads on each layout pass and
 * CardItemTouchHelperCallback reads on each swipe frame.
 */
package com.miui.zeus.mimo.sdk.view.card;

public class CardConfig {
    /**
     * Layout adds adapter positions from this value down to 0 when there are more items than this.
     * Otherwise it adds every item.
     */
    public int showItemCount = CardConstant.DEFAULT_SHOW_ITEM_COUNT;
    /**
     * Divisor of card height for the offset at each depth: 7 with a 700 px card gives 100 px per
     * level.
     */
    public int translateX = CardConstant.DEFAULT_TRANSLATE_X;
    public int marginRight = CardConstant.DEFAULT_MARGIN_RIGHT;
    /**
     * Shrink per depth level: 0.13 makes level 1 cards 0.87 and level 2 cards 0.74.
     */
    public float scale = CardConstant.DEFAULT_SCALE;
    public float rotateDegree = CardConstant.DEFAULT_ROTATE_DEGREE;

    public int getShowItemCount() {
        return showItemCount;
    }

    public void setShowItemCount(final int showItemCount) {
        this.showItemCount = showItemCount;
    }

    public int getTranslateX() {
        return translateX;
    }

    public void setTranslateX(final int translateX) {
        this.translateX = translateX;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(final float scale) {
        this.scale = scale;
    }

    public float getRotateDegree() {
        return rotateDegree;
    }

    public void setRotateDegree(final float rotateDegree) {
        this.rotateDegree = rotateDegree;
    }

    public int getMarginRight() {
        return marginRight;
    }

    public void setMarginRight(final int marginRight) {
        this.marginRight = marginRight;
    }
}
