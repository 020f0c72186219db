package com.bratetra.mycam.gallery;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class PlayVideoListener implements View.OnClickListener {
    public final GalleryRadioActivity.VideoDeleter videoDeleter;

    public PlayVideoListener(GalleryRadioActivity.VideoDeleter videoDeleter) {
        this.videoDeleter = videoDeleter;
    }

    @Override
    public void onClick(View v) {
        this.videoDeleter.owner.popupWindow.dismiss();
        Uri uri = Uri.parse(this.videoDeleter.owner.selectedPath);
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(uri, "video/*");
        // Starting only when some activity resolves the intent avoids a crash on devices with no
        // matching player.
        if (intent.resolveActivity(this.videoDeleter.owner.getPackageManager()) != null) {
            this.videoDeleter.owner.startActivity(intent);
        }
    }
}
