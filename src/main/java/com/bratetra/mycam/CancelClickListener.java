/*
 * Handles the cancel button of a two-button dialog by calling the callback's onCancel when a
 * callback was given.
 */
package com.bratetra.mycam;

import android.app.Dialog;
import android.view.View;

public final class CancelClickListener implements View.OnClickListener {
    public final AlertDialogHelper.ConfirmCallback callback;
    public final Dialog dialog;

    public CancelClickListener(AlertDialogHelper.ConfirmCallback callback, Dialog dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        if (callback != null) {
            callback.onCancel();
        }
        // Dismissal follows the callback and also runs when the callback is null.
        this.dialog.dismiss();
    }
}
