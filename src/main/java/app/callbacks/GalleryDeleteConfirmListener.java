package app.callbacks;

import android.view.View;

import com.bratetra.mycam.AlertDialogHelper;
import com.bratetra.mycam.R;
import com.bratetra.mycam.gallery.MyGalleryActivity;

/**
 * Confirms before deleting the file at selectedPath.
 */
public final class GalleryDeleteConfirmListener implements View.OnClickListener {
    public final MyGalleryActivity activity;

    public GalleryDeleteConfirmListener(MyGalleryActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.activity.popupWindow.dismiss();
        // Cancel does nothing. Delete runs only on confirm.
        this.activity.showConfirmDialog(this.activity.getResources().getString(R.string.mg3), this.activity.getResources().getString(R.string.mg64), new AlertDialogHelper.ConfirmCallback() { // from class: app.callbacks.GalleryDeleteConfirmListener.1
            @Override // com.bratetra.mycam.AlertDialogHelper.ConfirmCallback
            public void onCancel() {
            }

            @Override // com.bratetra.mycam.AlertDialogHelper.ConfirmCallback
            public void onConfirm() {
                // selectedPath is read at confirm time, so a change after the click is what gets
                // deleted.
                MyGalleryActivity.deleteImageByPath(GalleryDeleteConfirmListener.this.activity, GalleryDeleteConfirmListener.this.activity.selectedPath);
            }
        });
    }
}
