/*
 * Feeds image file paths to the reward template carousel, each holder wrapping a
 * RewardTemplateRecyclerItemView in the orientation given to the constructor. With two or more
 * paths, getItemCount reports an effectively endless count and onBindViewHolder wraps the position
 * back into the list with a modulo. Glide loads each file with center crop and rounded corners
 * into the item's avatar image.
 */
package com.miui.zeus.mimo.sdk.ad.reward.recycler;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.miui.zeus.mimo.sdk.ResourceUtils;
import com.miui.zeus.mimo.sdk.SystemInfoUtils;
import com.miui.zeus.mimo.sdk.click.ClickAreaType;

import java.io.File;
import java.util.List;

public class RewardTemplateRecyclerAdapter extends RecyclerView.Adapter<RewardTemplateRecyclerAdapter.RecyclerTemplateViewHolder> {

    private Context mContext;
    private List<String> mDataList;
    private boolean mIsHorizontal;

    public RewardTemplateRecyclerAdapter(Context context, List<String> list, boolean isHorizontal) {
        mContext = context;
        mDataList = list;
        mIsHorizontal = isHorizontal;
    }



    @NonNull
    @Override
    public RecyclerTemplateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RewardTemplateRecyclerItemView recyclerItemView = RewardTemplateRecyclerItemView.newInstance(parent, mIsHorizontal);
        return new RecyclerTemplateViewHolder(recyclerItemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerTemplateViewHolder holder, int position) {
        // The picture click-area tag is stored under a resource-id key, so it must be read back
        // with that same id.
        holder.getRecyclerItemView().setTag(ResourceUtils.getViewId("mimo_click_area_type_id"), ClickAreaType.TYPE_PICTURE.getTag());

        View avatarBgView = holder.getRecyclerItemView().getAvatarBgView();
        // Only adapter position 0 hides the avatar background. With the endless count, later
        // positions that map to the same file still show it.
        if (position == 0) {
            avatarBgView.setVisibility(View.GONE);
        } else {
            avatarBgView.setVisibility(View.VISIBLE);
        }

        // The modulo maps a large position back into the list; with 3 paths, position 7 loads
        // index 1. The corner radius is 10.9dp converted to pixels.
        Glide.with(mContext)
                .load(new File(mDataList.get(position % mDataList.size())))
                .transform(new CenterCrop(), new RoundedCorners(SystemInfoUtils.dpToPx(mContext, 10.9f)))
                .into(holder.getRecyclerItemView().getAvatarImageView());
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives 0 items, so onBindViewHolder never takes a modulo by size 0.
        // One path is shown once without looping; more than one returns Integer.MAX_VALUE so the
        // list keeps scrolling.
        if (mDataList == null || mDataList.isEmpty()) {
            return 0;
        } else if (mDataList.size() == 1) {
            return 1;
        } else {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Keeps the typed item view so binding reaches its avatar views without casting itemView.
     */
    public final class RecyclerTemplateViewHolder extends RecyclerView.ViewHolder {
        private RewardTemplateRecyclerItemView mRecyclerItemView;

        public RecyclerTemplateViewHolder(RewardTemplateRecyclerItemView itemView) {
            super(itemView);
            mRecyclerItemView = itemView;
        }

        public RewardTemplateRecyclerItemView getRecyclerItemView() {
            return mRecyclerItemView;
        }
    }
}
