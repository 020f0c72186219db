package com.bratetra.mycam.gallery;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class PlayVideoListener implements View.OnClickListener {
    public final GalleryRadioActivity.VideoDeleter listener;

    public PlayVideoListener(GalleryRadioActivity.VideoDeleter videoDeleter) {
        this.listener = videoDeleter;
    }

    @Override
    public void onClick(View v) {
        this.listener.owner.popupWindow.dismiss();
        Uri uri = Uri.parse(this.listener.owner.selectedPath);
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(uri, "video/*");
        if (intent.resolveActivity(this.listener.owner.getPackageManager()) != null) {
            this.listener.owner.startActivity(intent);
        }
    }
}
