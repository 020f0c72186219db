/*
 * OK callback that does nothing, so pressing OK only dismisses the dialog.
 */
package com.bratetra.mycam;

public final class EmptyCallback implements AlertDialogHelper.OkCallback {
    @Override
    public final void onOk() {

    }
}
