// Stand-in for the obnovia ad SDK's end dialog (its ad page cannot be had): a plain dialog that
// names the ad page and has OK and cancel buttons.
package com.obnovia.sdk.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class EndDialog {
    public final Activity activity;

    public EndDialog(Activity activity) {
        this.activity = activity;
    }

    public void showEndDialog(String url, final EndDialogCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage(url)
                .setPositiveButton("종료", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.okBtn();
                    }
                })
                .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.cancelBtn();
                    }
                })
                .show();
    }
}
