/*
 * Handles the only button of a one-button dialog by calling the callback's onOk when a callback
 * was given.
 */
package com.bratetra.mycam;

import android.app.Dialog;
import android.view.View;

public final class SingleOkClickListener implements View.OnClickListener {
    public final AlertDialogHelper.OkCallback callback;
    public final Dialog dialog;

    public SingleOkClickListener(AlertDialogHelper.OkCallback callback, Dialog dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        if (callback != null) {
            callback.onOk();
        }
        // Dismissal follows the callback and also runs when the callback is null.
        this.dialog.dismiss();
    }
}
