/*
 * Binds rows into a RecyclerView for the radio list. Every row, whatever its viewType, uses one
 * layout showing the saved date, a Glide thumbnail and a formatted duration. The adapter-wide mode
 * decides whether the message overlay shows on all rows. Tapping a thumbnail opens
 * GalleryRadioActivity with that row's date and mode through OpenRadioListener. No method here
 * changes items after construction; callers fill the public list directly.
 */
package com.bratetra.mycam.gallery;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bratetra.mycam.R;
import com.bratetra.mycam.model.MyGallVo;

import java.util.ArrayList;

public final class RadioGalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Callers fill this list and must notify the adapter after changing it, since no method here
     * does.
     */
    public ArrayList<MyGallVo> items = new ArrayList<>();
    public Activity activity;
    public RequestManager glideManager;
    /**
     * Compared with "video" to show the message overlay on every row; a null mode just hides it,
     * because equals is called on the literal.
     */
    public String mode;

    public RadioGalleryAdapter(Activity activity, RequestManager glideManager, String mode) {
        this.items = new ArrayList<>();
        this.activity = activity;
        this.mode = mode;
        this.glideManager = glideManager;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int i) {
        // The row's viewType is reported, but onCreateViewHolder ignores it, so every row gets the
        // same holder.
        return this.items.get(i).viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new RadioItemViewHolder(
                LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.viewholder_gallery_radio, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        MyGallVo item = this.items.get(position);
        RadioItemViewHolder itemHolder = (RadioItemViewHolder) holder;
        itemHolder.downloadDateText.setText(item.saveDate);
        // Raises the date label above its siblings so the thumbnail doesn't cover it.
        itemHolder.downloadDateText.bringToFront();
        itemHolder.albumNameLayout.setVisibility(View.GONE);
        if ("video".equals(this.mode)) {
            itemHolder.msgLayout.setVisibility(View.VISIBLE);
        } else {
            itemHolder.msgLayout.setVisibility(View.GONE);
        }

        // The checkbox is always hidden, yet a fresh selection listener is still attached, so a
        // recycled checkbox can only write to this row's item.
        itemHolder.checkBox.setVisibility(View.GONE);
        itemHolder.checkBox.setOnCheckedChangeListener(new RadioSelectionListener(item));

        // Same formatting as GalleryAdapter: 75 seconds shows 01:15, 3725 shows 01:02:05, and
        // under a minute the value is padded after 00:, so 7 shows 00:07.
        int videoTime = item.duration;
        if (videoTime >= 60) {
            int sec = videoTime % 60;
            int min = videoTime / 60;
            int hour = 0;
            if (min >= 60) {
                hour = min / 60;
                min %= 60;
            }

            String strTemp = "";
            if (hour > 0) {
                StringBuilder sb = new StringBuilder();
                if (hour < 10) {
                    sb.append("0");
                } else {
                    sb.append("");
                }
                sb.append(hour).append(":");
                strTemp = sb.toString();
            }

            StringBuilder time = new StringBuilder(strTemp);
            if (min < 10) {
                time.append("0");
            }
            time.append(min).append(":");

            if (sec < 10) {
                time.append("0");
            }
            time.append(sec);

            strTemp = time.toString();
            itemHolder.durationText.setText(strTemp);
        } else {
            StringBuilder sb;
            if (videoTime < 10) {
                sb = new StringBuilder("00:0");
                sb.append(item.duration);
            } else {
                sb = new StringBuilder("00:");
                sb.append(item.duration);
                sb.append("");
            }
            itemHolder.durationText.setText(sb.toString());
        }
        this.glideManager.asBitmap().load(item.uri).into(itemHolder.imageView);

        // Each bind attaches a listener holding this row's item, so a recycled view opens the row
        // it currently shows.
        itemHolder.imageView.setOnClickListener(new OpenRadioListener(item));
    }

    /**
     * Looks up one row's child views once, at inflation.
     */
    public final class RadioItemViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup rootView;
        public ConstraintLayout albumNameLayout;
        public ConstraintLayout msgLayout;
        public ImageView imageView;
        public AppCompatCheckBox checkBox;
        public TextView downloadDateText;
        public TextView durationText;

        public RadioItemViewHolder(View itemView) {
            super(itemView);
            this.rootView = (ViewGroup) itemView;
            this.albumNameLayout = (ConstraintLayout) this.rootView.findViewById(R.id.gallery_albumNameLayout);
            this.msgLayout = (ConstraintLayout) this.rootView.findViewById(R.id.transcoder_msgLayout);
            this.imageView = (ImageView) this.rootView.findViewById(R.id.gallery_image);
            this.checkBox = (AppCompatCheckBox) this.rootView.findViewById(R.id.gallery_check);
            this.downloadDateText = (TextView) this.rootView.findViewById(R.id.downloadDateTitle);
            this.durationText = (TextView) this.rootView.findViewById(R.id.duration);
        }
    }
}
