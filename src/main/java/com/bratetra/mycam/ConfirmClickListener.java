/*
 * Handles the confirm button of a two-button dialog by calling the callback's onConfirm when a
 * callback was given.
 */
package com.bratetra.mycam;

import android.app.Dialog;
import android.view.View;

public final class ConfirmClickListener implements View.OnClickListener {
    public final AlertDialogHelper.ConfirmCallback callback;
    public final Dialog dialog;

    public ConfirmClickListener(AlertDialogHelper.ConfirmCallback callback, Dialog dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        if (callback != null) {
            callback.onConfirm();
        }
        // Dismissal follows the callback and also runs when the callback is null.
        this.dialog.dismiss();
    }
}
