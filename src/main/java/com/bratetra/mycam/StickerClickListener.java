/*
 * Handles a tap on a sticker row in DecorateActivity. Row 0 works as the finish item: it leaves
 * sticker mode, hides the sticker controls and restores the save and other controls. Any other row
 * resets the activity's matrix to half scale and loads that sticker's resource as a bitmap through
 * Glide into a StickerLoadCallback, together with a newly inflated sticker view.
 */
package com.bratetra.mycam;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.StickerLoadCallback;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public final class StickerClickListener implements View.OnClickListener {

    public final StickerAdapter adapter;
    public final StickerAdapter.StickerViewHolder holder;

    @Override
    public final void onClick(View view) {
        // The position is read at click time and can be NO_POSITION while the row is being removed
        // or rebound.
        int position = holder.getAdapterPosition();
        // -1 表示无有效位置
        if (position != RecyclerView.NO_POSITION && adapter.listener != null) {
            StickerAdapter.StickerListener listener = adapter.listener;
            // The listener must be a DecorateStickerListener, or this cast throws.
            final DecorateActivity activity = ((DecorateStickerListener) listener).activity;
            // Index 0 ends sticker mode instead of adding a sticker.
            if (position == 0) {
                // 贴入完成
                activity.hideDeleteAndUndo();
                activity.stickerRecycler.setVisibility(View.GONE);
                activity.guideView.setVisibility(View.GONE);
                // stickerMode is cleared before updateSaveVisibility, which then runs with sticker
                // mode already off.
                activity.stickerMode = false;
                activity.updateSaveVisibility();
                activity.bringControlsToFront();
            } else {
                // 新贴图
                View stickerItemView = activity.getLayoutInflater().inflate(R.layout.item_sticker_list, null);
                // Each new sticker starts from a fresh matrix scaled by 0.5 on both axes,
                // replacing any earlier transform.
                activity.matrix = new Matrix();
                activity.matrix.preScale(0.5f, 0.5f);
                RequestManager requestManager = Glide.with(activity);
                // The position is looked up in activity.stickerList, so that list must line up row
                // for row with the adapter's data. DiskCacheStrategy.ALL caches both the source
                // and the decoded result.
                RequestBuilder<Bitmap> requestBuilder = requestManager.asBitmap().load(activity.stickerList.get(position).value).diskCacheStrategy(DiskCacheStrategy.ALL);
                requestBuilder.into(new StickerLoadCallback(activity, stickerItemView));
            }
        }
    }

    public StickerClickListener(StickerAdapter adapter, StickerAdapter.StickerViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }
}
