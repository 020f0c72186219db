/*
 * Handles a delete click in the radio gallery's popup. It closes the popup and asks for
 * confirmation, using two string resources as title and message. Only on confirm does it call the
 * static deleteImage with the activity and its selected path; cancelling does nothing.
 */
package app.callbacks;

import android.view.View;

import com.bratetra.mycam.AlertDialogHelper;
import com.bratetra.mycam.R;
import com.bratetra.mycam.gallery.GalleryRadioActivity;

public final class DeleteConfirmListener implements View.OnClickListener {
    public final GalleryRadioActivity activity;

    public DeleteConfirmListener(GalleryRadioActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // The popup is closed before the dialog opens, so it is gone whichever button the user
        // picks.
        this.activity.popupWindow.dismiss();
        // The anonymous callback reaches the activity through the outer listener, so it sees the
        // activity's fields as they are when a button is pressed.
        this.activity.showConfirmDialog(this.activity.getResources().getString(R.string.mg3), this.activity.getResources().getString(R.string.mg64), new AlertDialogHelper.ConfirmCallback() { // from class: app.callbacks.DeleteConfirmListener.1
            @Override // com.bratetra.mycam.AlertDialogHelper.ConfirmCallback
            public void onCancel() {
            }

            @Override // com.bratetra.mycam.AlertDialogHelper.ConfirmCallback
            public void onConfirm() {
                // selectedPath is read when the user confirms, not when the popup was clicked.
                GalleryRadioActivity.deleteImage(DeleteConfirmListener.this.activity, DeleteConfirmListener.this.activity.selectedPath);
            }
        });
    }
}
