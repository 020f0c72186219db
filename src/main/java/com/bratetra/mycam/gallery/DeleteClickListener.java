package com.bratetra.mycam.gallery;

import android.view.View;

import com.bratetra.mycam.AlertDialogHelper;
import com.bratetra.mycam.R;

/**
 * Closes the action popup and asks for confirmation. The video is deleted only on confirm.
 */
public final class DeleteClickListener implements View.OnClickListener {
    public final GalleryRadioActivity.VideoDeleter listener;

    public DeleteClickListener(GalleryRadioActivity.VideoDeleter videoDeleter) {
        this.listener = videoDeleter;
    }

    @Override
    public void onClick(View v) {
        this.listener.owner.popupWindow.dismiss();
        this.listener.owner.showConfirmDialog(this.listener.owner.getResources().getString(R.string.mg3), this.listener.owner.getResources().getString(R.string.mg64), new AlertDialogHelper.ConfirmCallback() {
            @Override
            public void onCancel() {
                // Dismissing an already dismissed PopupWindow has no effect.
                listener.owner.popupWindow.dismiss();
            }

            @Override
            public void onConfirm() {
                listener.deleteVideo();
            }
        });
    }
}
