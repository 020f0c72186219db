/*
 * Binds gallery rows into a RecyclerView: date rows show a saved date, and media rows show a
 * Glide-loaded thumbnail, a formatted duration and an optional checkbox. replaceItems refills the
 * list and triggers a full rebind, and onBindViewHolder attaches fresh listeners to every media
 * row. In normal mode a tap stores the row's path on the owning activity, then either opens a
 * centered popup whose actions read that path or launches a viewer. In select mode a tap toggles
 * the row's isSeleted flag, which getSelectedItems later collects. Each popup is stored on the
 * owner so its actions can dismiss it.
 */
package com.bratetra.mycam.gallery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.DeleteConfirmListener;
import app.callbacks.GalleryDeleteConfirmListener;
import app.callbacks.GalleryOpenDecorateListener;
import app.callbacks.GalleryOpenPreviewListener;
import app.callbacks.OpenDecorateListener;
import app.callbacks.OpenPreviewListener;
import app.callbacks.TrashConfirmListener;

import com.bumptech.glide.RequestManager;
import com.bratetra.mycam.R;
import com.bratetra.mycam.model.MyGallVo;

import java.util.ArrayList;

/**
 * Grid adapter for gallery rows. Each row is a date header (viewType 0) or a media item. Which
 * owner handles taps depends on isRadio, so only the field matching the constructor used is
 * ever set.
 */
public final class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows in display order. replaceItems refills this same instance rather than swapping it, and
     * click handlers read it at tap time.
     */
    public ArrayList<MyGallVo> items;

    public RequestManager glideManager;
    public Activity activity;
    public MyGalleryActivity.OwnerRef ownerRef;
    public GalleryRadioActivity.VideoDeleter videoDeleter;
    /**
     * Must match the constructor used. The first constructor leaves videoDeleter null and the
     * second leaves ownerRef null, and the click handler dereferences one or the other.
     */
    public boolean isRadio;
    /**
     * When true, rows show checkboxes and taps toggle selection instead of opening popups; a
     * change only shows once the rows are bound again.
     */
    public boolean selectMode;

    /**
     * Used by the gallery screen; taps are routed to ownerRef.owner.
     */
    public GalleryAdapter(Activity activity, RequestManager glideManager, MyGalleryActivity.OwnerRef ownerRef, int centerOffset) {
        this.items = new ArrayList<>();
        this.ownerRef = ownerRef;
        this.isRadio = false;
        this.glideManager = glideManager;
        this.activity = activity;
        this.isRadio = false;
    }

    /**
     * Used by the radio screen; taps are routed to videoDeleter.owner.
     */
    public GalleryAdapter(GalleryRadioActivity activity, RequestManager glideManager, GalleryRadioActivity.VideoDeleter videoDeleter) {
        this.items = new ArrayList<>();
        this.isRadio = false;
        this.activity = activity;
        this.glideManager = glideManager;
        this.videoDeleter = videoDeleter;
        this.isRadio = true;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int i) {
        // Returns the row's own viewType, which onCreateViewHolder treats as a date row for 0 and
        // a media row for anything else.
        return this.items.get(i).viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Any viewType other than 0 gets the media layout.
        return i == 0
                ? new DateViewHolder(
                LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.viewholder_gallery_date, viewGroup, false))
                :
                new ItemViewHolder(
                        LayoutInflater.from(viewGroup.getContext())
                                .inflate(R.layout.viewholder_gallery, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        final MyGallVo item = this.items.get(position);
        // The branch is chosen by holder class rather than viewType; the two agree because
        // onCreateViewHolder built the holder from the same viewType.
        if (!(holder instanceof DateViewHolder)) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            itemHolder.albumNameLayout.setVisibility(View.GONE);
            // equals is called on item.radioMode, so every media row needs a non-null mode here.
            if (item.radioMode.equals("video")) {
                itemHolder.msgLayout.setVisibility(View.VISIBLE);
            } else {
                itemHolder.msgLayout.setVisibility(View.GONE);
            }

            if (this.selectMode) {
                itemHolder.checkBox.setVisibility(View.VISIBLE);
            } else {
                itemHolder.checkBox.setVisibility(View.GONE);
            }

            // A new listener is attached on every bind, before setChecked below, so a recycled
            // checkbox writes into this row's item and not into the one it showed before.
            itemHolder.checkBox.setOnCheckedChangeListener(new GallerySelectionListener(item));

            // duration is treated as seconds. At 60 or more it is split into hours, minutes and
            // seconds: 3725 gives hour 1, min 2, sec 5 and shows 01:02:05, while 75 shows 01:15
            // because the hour part appears only from one hour up.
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
                    // Hours below 10 get a leading zero; 10 or more print as they are, so 36000
                    // shows 10:00:00.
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
                // Under a minute the value follows a fixed 00: and is padded to two digits, so 7
                // shows 00:07 and 42 shows 00:42.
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

            // Glide loads item.uri as a bitmap into the reused ImageView, replacing the image of
            // whatever row it showed before.
            this.glideManager.asBitmap().load(item.uri).into(itemHolder.imageView);

            // Checked state is restored only in select mode. Because the new listener is already
            // attached, any change this causes writes the same value back to the item.
            if (this.selectMode) {
                itemHolder.checkBox.setChecked(item.isSeleted);
            }

            if (!this.selectMode) {
                // The listener captures position from this bind. It stays correct because
                // replaceItems rebinds every row after the list changes.
                itemHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isRadio) {
                            GalleryRadioActivity owner = videoDeleter.owner;
                            // The path is stored on the owner before any popup opens, because the
                            // play and delete actions read owner.selectedPath later. isGif is a
                            // substring test on the whole path, so "gif" anywhere in it counts.
                            boolean isGif = (owner.selectedPath = item.sdcardPath).contains("gif");
                            // Video rows get a popup with play and delete actions, both going
                            // through videoDeleter.
                            if (item.radioMode.equals("video")) {
                                View popUpView = ((LayoutInflater) owner.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_video_control, null);
                                ConstraintLayout playBox = (ConstraintLayout) popUpView.findViewById(R.id.playBox);
                                ConstraintLayout deleteBox = (ConstraintLayout) popUpView.findViewById(R.id.deleteBox);
                                playBox.setOnClickListener(new PlayVideoListener(videoDeleter));
                                deleteBox.setOnClickListener(new DeleteClickListener(videoDeleter));
                                // popup spans 70% of the screen width
                                Display display = owner.getWindowManager().getDefaultDisplay();
                                Point point = new Point();
                                display.getSize(point);
                                double width = point.x * 0.7;

                                // The height wraps the content, and the last argument makes
                                // the popup focusable. On a 1080 px wide display the popup is 756
                                // px wide.
                                PopupWindow popupWindow = new PopupWindow(popUpView, (int) width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                                popupWindow.showAtLocation(popUpView, Gravity.CENTER, 0, 0);
                                // This replaces any earlier popup reference on the owner; the play
                                // and delete listeners dismiss whichever popup is stored here.
                                owner.popupWindow = popupWindow;
                            } else if (!item.radioMode.equals("photo") && !item.radioMode.equals("")) {
                                ArrayList<String> showImgList = new ArrayList<>();
                                // Paths are taken from every row in order, date rows included, so
                                // selIdx set to the adapter position points at the tapped row's
                                // own entry.
                                for (int i = 0; i < items.size(); ++i) {
                                    showImgList.add(items.get(i).sdcardPath);
                                }
                                Bundle bundle = new Bundle();
                                bundle.putStringArrayList("fileList", showImgList);
                                bundle.putString("galleryYN", "Y");
                                bundle.putInt("selIdx", position);
                                bundle.putString("selName", items.get(position).sdcardPath);
                                owner.launchTakedPhoto(owner, bundle);
                            } else {
                                // Photo rows and rows with an empty mode get a popup with view,
                                // decorate and delete actions.
                                View popUpView = owner.getLayoutInflater().inflate(R.layout.popup_photo_control, null);
                                ConstraintLayout viewBox = (ConstraintLayout) popUpView.findViewById(R.id.viewBox);
                                ConstraintLayout decoBox = (ConstraintLayout) popUpView.findViewById(R.id.decoBox);
                                ConstraintLayout deleteBox = (ConstraintLayout) popUpView.findViewById(R.id.deleteBox);
                                viewBox.setOnClickListener(new OpenPreviewListener(owner, items, position));
                                // Decorate is offered only when the path has no gif in it;
                                // otherwise its box is hidden, leaving view and delete.
                                if (!isGif) {
                                    decoBox.setOnClickListener(new OpenDecorateListener(owner));
                                } else {
                                    decoBox.setVisibility(View.GONE);
                                }
                                deleteBox.setOnClickListener(new DeleteConfirmListener(owner));
                                Display display = owner.getWindowManager().getDefaultDisplay();
                                Point point = new Point();
                                display.getSize(point);
                                double width = point.x * 0.7;

                                PopupWindow popupWindow = new PopupWindow(popUpView, (int) width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                                popupWindow.showAtLocation(popUpView, Gravity.CENTER, 0, 0);
                                owner.popupWindow = popupWindow;
                            }
                        } else {
                            // Mirrors the radio branch above.
                            MyGalleryActivity owner = ownerRef.owner;
                            boolean isGif = (owner.selectedPath = item.sdcardPath).contains("gif");
                            if (item.radioMode.equals("video")) {
                                View popUpView = ((LayoutInflater) owner.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_video_control, null);
                                ConstraintLayout playBox = (ConstraintLayout) popUpView.findViewById(R.id.playBox);
                                ConstraintLayout deleteBox = (ConstraintLayout) popUpView.findViewById(R.id.deleteBox);
                                // Unlike the radio branch, the popup actions here are
                                // app.callbacks listeners built on the MyGalleryActivity owner.
                                playBox.setOnClickListener(new app.callbacks.PlayVideoListener(owner));
                                deleteBox.setOnClickListener(new TrashConfirmListener(owner));
                                Display display = owner.getWindowManager().getDefaultDisplay();
                                Point point = new Point();
                                display.getSize(point);
                                double width = point.x * 0.7;

                                PopupWindow popupWindow = new PopupWindow(popUpView, (int) width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                                popupWindow.showAtLocation(popUpView, Gravity.CENTER, 0, 0);
                                owner.popupWindow = popupWindow;
                            } else if (!item.radioMode.equals("photo") && !item.radioMode.equals("")) {
                                // Only gif mode opens the detail screen; any other mode outside
                                // video, photo and empty does nothing on tap.
                                if (item.radioMode.equals("gif")) {
                                    MyGalleryActivity.openDetail(owner, position, items);
                                }
                            } else {
                                View popUpView = owner.getLayoutInflater().inflate(R.layout.popup_photo_control, null);
                                ConstraintLayout viewBox = (ConstraintLayout) popUpView.findViewById(R.id.viewBox);
                                ConstraintLayout decoBox = (ConstraintLayout) popUpView.findViewById(R.id.decoBox);
                                ConstraintLayout deleteBox = (ConstraintLayout) popUpView.findViewById(R.id.deleteBox);
                                viewBox.setOnClickListener(new GalleryOpenPreviewListener(owner, position, items));
                                if (!isGif) {
                                    decoBox.setOnClickListener(new GalleryOpenDecorateListener(owner));
                                } else {
                                    decoBox.setVisibility(View.GONE);
                                }
                                deleteBox.setOnClickListener(new GalleryDeleteConfirmListener(owner));
                                Display display = owner.getWindowManager().getDefaultDisplay();
                                Point point = new Point();
                                display.getSize(point);
                                double width = point.x * 0.7;

                                PopupWindow popupWindow = new PopupWindow(popUpView, (int) width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                                popupWindow.showAtLocation(popUpView, Gravity.CENTER, 0, 0);
                                owner.popupWindow = popupWindow;
                            }
                        }
                    }
                });
            } else {
                // In select mode a tap on the image toggles this item and its checkbox together.
                itemHolder.imageView.setOnClickListener(new ToggleSelectListener(item, itemHolder));
            }
        } else {
            DateViewHolder dateHolder = (DateViewHolder) holder;
            // Date rows only show saveDate and get no listeners.
            dateHolder.dateText.setText(item.saveDate);
        }
    }

    /**
     * Copies the given rows into the existing list. If addAll throws, as it does for a null
     * argument, the list stays empty after the clear, and notifyDataSetChanged still runs so the
     * grid redraws with no rows.
     */
    public void replaceItems(ArrayList<MyGallVo> arrayList) {
        try {
            this.items.clear();
            this.items.addAll(arrayList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

    /**
     * Collects rows whose isSeleted flag is set, in list order, into a new list that is empty when
     * nothing is selected. The flags are written by the checkbox and toggle listeners.
     */
    public ArrayList<MyGallVo> getSelectedItems() {
        ArrayList<MyGallVo> selItems = new ArrayList<>();
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.get(i).isSeleted) {
                selItems.add(this.items.get(i));
            }
        }
        return selItems;
    }

    /**
     * Looks up one media row's child views once, at inflation, so binding doesn't search the view
     * tree again.
     */
    public final class ItemViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup rootView;
        public ConstraintLayout albumNameLayout;
        public ConstraintLayout msgLayout;
        public ImageView imageView;
        public AppCompatCheckBox checkBox;
        public TextView durationText;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.rootView = (ViewGroup) itemView;
            this.albumNameLayout = (ConstraintLayout) this.rootView.findViewById(R.id.gallery_albumNameLayout);
            this.msgLayout = (ConstraintLayout) this.rootView.findViewById(R.id.transcoder_msgLayout);
            this.imageView = (ImageView) this.rootView.findViewById(R.id.gallery_image);
            this.checkBox = (AppCompatCheckBox) this.rootView.findViewById(R.id.gallery_check);
            this.durationText = (TextView) this.rootView.findViewById(R.id.duration);
        }
    }

    /**
     * Holds the title view of a date row.
     */
    public final class DateViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup rootView;
        public TextView dateText;

        public DateViewHolder(View itemView) {
            super(itemView);
            this.rootView = (ViewGroup) itemView;
            this.dateText = (TextView) this.rootView.findViewById(R.id.downloadDateTitle);
        }
    }
}
