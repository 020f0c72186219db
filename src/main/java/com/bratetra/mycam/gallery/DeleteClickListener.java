/*
 * Wired by GalleryAdapter onto the delete box of the video popup. It reaches the activity through
 * videoDeleter.owner, whose popupWindow and selectedPath the adapter sets when a video row is
 * tapped, and it hands the actual removal to deleteVideo.
 */
package com.bratetra.mycam.gallery;

import android.view.View;

import com.bratetra.mycam.AlertDialogHelper;
import com.bratetra.mycam.R;

/**
 * Closes the action popup and asks for confirmation. The video is deleted only on confirm.
 */
public final class DeleteClickListener implements View.OnClickListener {
    public final GalleryRadioActivity.VideoDeleter videoDeleter;

    public DeleteClickListener(GalleryRadioActivity.VideoDeleter videoDeleter) {
        this.videoDeleter = videoDeleter;
    }

    @Override
    public void onClick(View v) {
        this.videoDeleter.owner.popupWindow.dismiss();
        // The dialog title and message are read from the owner activity's string resources, so
        // they follow that activity's locale.
        this.videoDeleter.owner.showConfirmDialog(this.videoDeleter.owner.getResources().getString(R.string.mg3), this.videoDeleter.owner.getResources().getString(R.string.mg64), new AlertDialogHelper.ConfirmCallback() {
            @Override
            public void onCancel() {
                videoDeleter.owner.popupWindow.dismiss();
            }

            @Override
            public void onConfirm() {
                videoDeleter.deleteVideo();
            }
        });
    }
}
