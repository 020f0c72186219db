/*
 * Click handler for a gallery popup item. It closes the popup and launches the decorate screen
 * through the activity's launchScreenWithBundle helper.
 */
package app.callbacks;

import android.os.Bundle;
import android.view.View;

import com.bratetra.mycam.DecorateActivity;
import com.bratetra.mycam.gallery.MyGalleryActivity;

/**
 * Opens DecorateActivity with the gallery's current selectedPath under the key filePath.
 */
public final class GalleryOpenDecorateListener implements View.OnClickListener {
    public final MyGalleryActivity activity;

    public GalleryOpenDecorateListener(MyGalleryActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.activity.popupWindow.dismiss();
        // The path is read at click time, so whatever selectedPath holds then, including null,
        // goes into the bundle.
        String filePath = this.activity.selectedPath;
        Bundle bundle = new Bundle();
        bundle.putString("filePath", filePath);
        this.activity.launchScreenWithBundle(this.activity, DecorateActivity.class, bundle);
    }
}
