/*
 * Click handler for the radio gallery's popup. It closes the popup and opens the decorate screen
 * through launchScreenWithBundle on the same activity.
 */
package app.callbacks;

import android.os.Bundle;
import android.view.View;

import com.bratetra.mycam.DecorateActivity;
import com.bratetra.mycam.gallery.GalleryRadioActivity;

/**
 * Opens DecorateActivity for the activity's current selectedPath, passed under the key filePath.
 */
public final class OpenDecorateListener implements View.OnClickListener {
    public final GalleryRadioActivity activity;

    public OpenDecorateListener(GalleryRadioActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.activity.popupWindow.dismiss();
        // selectedPath is read at click time, so a path chosen after the listener was built is the
        // one passed, and a null path is stored as null.
        String filePath = this.activity.selectedPath;
        Bundle bundle = new Bundle();
        bundle.putString("filePath", filePath);
        this.activity.launchScreenWithBundle(this.activity, DecorateActivity.class, bundle);
    }
}
