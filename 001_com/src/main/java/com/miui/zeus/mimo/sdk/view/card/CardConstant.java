/*
 * Default CardConfig values. Translate X is a divisor of card height, and scale is the shrink per
 * depth level.
 */
package com.miui.zeus.mimo.sdk.view.card;

public final class CardConstant {
    public static final int DEFAULT_SHOW_ITEM_COUNT = 3;
    public static final int DEFAULT_TRANSLATE_X = 7;
    public static final int DEFAULT_MARGIN_RIGHT = 0;
    public static final float DEFAULT_SCALE = 0.13f;

    public static final float DEFAULT_ROTATE_DEGREE = 0.0f;
}
