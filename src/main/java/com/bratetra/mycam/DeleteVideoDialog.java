package com.bratetra.mycam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Asks before a video is deleted: the message, with OK running okListener and cancel closing.
 */
public class DeleteVideoDialog {
    public final Activity activity;

    public DeleteVideoDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(String title, String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
