/*
 * Click handler that closes the gallery popup and asks Android to open selectedPath as video with
 * an ACTION_VIEW intent.
 */
package app.callbacks;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.bratetra.mycam.gallery.MyGalleryActivity;

/**
 * Plays selectedPath in any app that can view video.
 */
public final class PlayVideoListener implements View.OnClickListener {
    public final MyGalleryActivity activity;

    public PlayVideoListener(MyGalleryActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.activity.popupWindow.dismiss();
        Uri uri = Uri.parse(this.activity.selectedPath);
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(uri, "video/*");
        // If no installed app can handle the intent, the click only closes the popup, instead of
        // letting startActivity throw.
        if (intent.resolveActivity(this.activity.getPackageManager()) != null) {
            this.activity.startActivity(intent);
        }
    }
}
