/*
 * Click handler in the gallery that closes the popup and shows a confirmation dialog built from
 * two string resources. On confirm it calls the activity's deleteVideoByPath with no arguments.
 */
package app.callbacks;

import android.view.View;

import com.bratetra.mycam.AlertDialogHelper;
import com.bratetra.mycam.R;
import com.bratetra.mycam.gallery.MyGalleryActivity;

public final class TrashConfirmListener implements View.OnClickListener {
    public final MyGalleryActivity activity;

    public TrashConfirmListener(MyGalleryActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.activity.popupWindow.dismiss();
        this.activity.showConfirmDialog(this.activity.getResources().getString(R.string.mg3), this.activity.getResources().getString(R.string.mg64), new AlertDialogHelper.ConfirmCallback() { // from class: app.callbacks.TrashConfirmListener.1
            @Override // com.bratetra.mycam.AlertDialogHelper.ConfirmCallback
            public void onCancel() {
                // Cancel closes the popup once more, having already closed it before the dialog
                // opened; nothing is deleted on this path.
                TrashConfirmListener.this.activity.popupWindow.dismiss();
            }

            @Override // com.bratetra.mycam.AlertDialogHelper.ConfirmCallback
            public void onConfirm() {
                TrashConfirmListener.this.activity.deleteVideoByPath();
            }
        });
    }
}
