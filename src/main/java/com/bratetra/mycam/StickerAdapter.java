/*
 * Shows the sticker choices as a RecyclerView list, using each ValueHolder's value as the
 * background resource of its row. Every bound row gets a StickerClickListener that holds the
 * adapter and the row's view holder, and the click itself is handled there.
 */
package com.bratetra.mycam;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.ValueHolder;

import java.util.ArrayList;

public final class StickerAdapter extends RecyclerView.Adapter {
    public ArrayList<ValueHolder> stickers;
    public StickerListener listener = null;
    public StickerAdapter(ArrayList stickers) {
        this.stickers = stickers;
    }

    @Override
    public final int getItemCount() {
        // A null sticker list gives zero rows.
        return stickers != null ? stickers.size() : 0;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StickerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker_list, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StickerViewHolder viewHolder = (StickerViewHolder)holder;
        ValueHolder sticker = stickers.get(position);

        // sticker.value is used as a drawable resource id, so each entry must hold a valid id.
        viewHolder.imageView.setBackgroundResource(sticker.value);
        // The holder is passed instead of the position, so a click reads the row's current adapter
        // position and not the one from bind time.
        viewHolder.itemView.setOnClickListener(new StickerClickListener(this, viewHolder));
    }

    public final class StickerViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public StickerViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.mImageView);
        }
    }
    /**
     * Has no methods. StickerClickListener casts whatever is set here to DecorateStickerListener
     * to get at the activity.
     */
    public interface StickerListener {

    }
}
