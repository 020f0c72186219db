/*
 * Dialog OK handler for the radio gallery: when the user presses OK it calls reloadList, and it
 * holds nothing but the activity reference.
 */
package app.callbacks;

import com.bratetra.mycam.AlertDialogHelper;
import com.bratetra.mycam.gallery.GalleryRadioActivity;

public final class RadioActionCallback implements AlertDialogHelper.OkCallback {
    public final GalleryRadioActivity activity;

    public RadioActionCallback(GalleryRadioActivity activity) {
        this.activity = activity;
    }

    @Override // com.bratetra.mycam.AlertDialogHelper.OkCallback
    public void onOk() {
        this.activity.reloadList();
    }
}
