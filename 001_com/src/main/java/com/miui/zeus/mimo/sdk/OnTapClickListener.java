package com.miui.zeus.mimo.sdk;

import android.view.View;

/**
 * Click listener whose work goes in onClickSafe; it can be passed wherever a View.OnClickListener
 * is taken, such as TapClickHelper.setOnTapClickListener.
 */
public interface OnTapClickListener extends View.OnClickListener {
    void onClickSafe(View view);

    @Override
    default void onClick(View view) {
        onClickSafe(view);
    }
}
