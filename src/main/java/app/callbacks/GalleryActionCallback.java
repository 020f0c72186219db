/*
 * Dialog OK handler for the gallery activity: when the user presses OK it reloads the gallery, and
 * it holds nothing but the activity reference.
 */
package app.callbacks;

import com.bratetra.mycam.AlertDialogHelper;
import com.bratetra.mycam.gallery.MyGalleryActivity;

public final class GalleryActionCallback implements AlertDialogHelper.OkCallback {
    public final MyGalleryActivity activity;

    public GalleryActionCallback(MyGalleryActivity activity) {
        this.activity = activity;
    }

    @Override // com.bratetra.mycam.AlertDialogHelper.OkCallback
    public void onOk() {
        this.activity.reloadGallery();
    }
}
