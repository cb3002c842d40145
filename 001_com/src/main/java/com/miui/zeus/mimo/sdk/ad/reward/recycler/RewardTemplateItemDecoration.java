/*
 * Centers each reward template card in the RecyclerView by giving every item equal left/right and
 * top/bottom offsets. Each offset is the parent's size minus a fixed card size in dp, halved; the
 * card size depends on the orientation flag passed to the constructor.
 */
package com.miui.zeus.mimo.sdk.ad.reward.recycler;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.zeus.mimo.sdk.SystemInfoUtils;

public class RewardTemplateItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * 是否横向展示
     */
    private boolean mIsHorizontal;

    public RewardTemplateItemDecoration(boolean horizontal) {
        mIsHorizontal = horizontal;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                               @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int leftInset;
        int topInset;
        if (mIsHorizontal) {
            // The horizontal card is 206.5dp by 336.7dp. For example, a 1080px-wide parent and a
            // card converted to 620px give (1080 - 620) / 2 = 230px on each side.
            leftInset = (parent.getWidth() - SystemInfoUtils.dpToPx(view.getContext(), 206.5f)) / 2;
            topInset = (parent.getHeight() - SystemInfoUtils.dpToPx(view.getContext(), 336.7f)) / 2;
        } else {
            // Vertical mode uses a larger card of 280dp by 466.7dp.
            leftInset = (parent.getWidth() - SystemInfoUtils.dpToPx(view.getContext(), 280)) / 2;
            topInset = (parent.getHeight() - SystemInfoUtils.dpToPx(view.getContext(), 466.7f)) / 2;
        }
        // The same inset goes on opposite sides so the card sits in the middle; integer division
        // drops an odd leftover pixel.
        outRect.left = leftInset;
        outRect.right = leftInset;
        outRect.top = topInset;
        outRect.bottom = topInset;
    }
}
