/*
 * Shows a RecyclerView list of typefaces, one row per font, with each name drawn in its own
 * typeface. Only row 0 shows a done view. Each bind attaches fresh click listeners that record
 * that row's position. Taps reach the adapter's FontListener through those listeners, and a name
 * tap reports isDone as false.
 */
package com.bratetra.mycam;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public final class FontAdapter extends RecyclerView.Adapter {
    public ArrayList<Typeface> fonts;
    public FontListener listener = null;
    public FontAdapter(ArrayList<Typeface> fonts) {
        this.fonts = fonts;
    }

    @Override
    public final int getItemCount() {
        // A null font list is treated as empty, so the list shows zero rows instead of failing.
        return fonts != null ? fonts.size() : 0;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets RecyclerView add the row itself while still using
        // the parent's layout params.
        return new FontViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text_list, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        FontViewHolder viewHolder = (FontViewHolder)holder;
        Typeface font = fonts.get(position);
        // Only row 0 shows the done button, and every bind resets this, so a recycled row never
        // keeps it.
        viewHolder.doneView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        viewHolder.nameView.setTypeface(font);
        // The position is fixed when the row is bound. It stays correct only because any change to
        // the list is followed by a rebind.
        viewHolder.nameView.setOnClickListener(new FontItemClickListener(this, position));
        viewHolder.doneView.setOnClickListener(new FontDoneClickListener(this, position));
    }

    /**
     * Holds the two text views of an item_text_list row. The view with id mImageView is read as a
     * TextView and used as the done control.
     */
    public final class FontViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView doneView;

        public FontViewHolder(View view) {
            super(view);
            nameView = (TextView)view.findViewById(R.id.mTextView);
            doneView = (TextView)view.findViewById(R.id.mImageView);
        }
    }

    /**
     * The position is the bound row index, and isDone tells a done tap apart from a name tap.
     */
    public interface FontListener {
        void onFontClick(int position, boolean isDone);
    }
}
