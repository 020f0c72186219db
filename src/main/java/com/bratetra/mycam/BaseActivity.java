/*
 * Base activity that gives subclasses shared screen helpers: one-button and two-button dialogs
 * built with AlertDialogHelper, a single reused toast, screen launches with a slide transition,
 * and a loading overlay that swallows touches. The presenter handler gets this activity as its
 * MessageReceiver, so messages posted to it arrive in handleMessage, which subclasses override.
 * The overlay helpers do nothing until a subclass assigns loadingLayout.
 */
package com.bratetra.mycam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import app.ui.MessageReceiver;
import app.ui.WeakHandler;

public class BaseActivity extends androidx.appcompat.app.AppCompatActivity implements MessageReceiver {

    /**
     * Taken from the runtime class, so each subclass logs under its own simple name.
     */
    public String tag = this.getClass().getSimpleName();
    public View loadingLayout;
    /**
     * Built with this activity as the receiver, so anything sent through it is dispatched to
     * handleMessage.
     */
    public final WeakHandler presenter = new WeakHandler(this);
    public Toast toast = null;

    /**
     * By default every message is ignored; subclasses override this to act on message codes.
     */
    @Override
    public void handleMessage(Message message) {

    }

    public final void showMessage(String message) {
        AlertDialogHelper alertDialogHelper = new AlertDialogHelper(this);
        alertDialogHelper.showOneButtonDialog(message, null);
    }

    public final void showMessageThen(String message, final AlertDialogHelper.OkCallback callback) {
        AlertDialogHelper alertDialogHelper = new AlertDialogHelper(this);
        alertDialogHelper.showOneButtonDialog(message, callback);
    }

    /**
     * One Toast is kept and its text is replaced, so quick calls update the shown toast instead of
     * queuing new ones; it is built from the application context.
     */
    public final void showToast(String message) {
        if (toast == null) {
            toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
        }
        else {
            toast.setText(message);
        }
        toast.show();
    }

    public final void showConfirmDialog(String title, String msg, final AlertDialogHelper.ConfirmCallback callback) {
        AlertDialogHelper alertDialogHelper = new AlertDialogHelper(this);
        alertDialogHelper.showTwoButtonDialog(title, msg, callback);
    }

    public final void launchScreen(Context ctx, Class<?> clz) {
        Intent intent = new Intent(ctx, clz);
        // FLAG_ACTIVITY_NO_USER_ACTION keeps the launch from counting as a user leave, so
        // onUserLeaveHint is not called on this activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivity(intent);
        // Must come right after startActivity for the slide-in and slide-out animations to apply
        // to this transition.
        this.overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
    }

    public final void launchScreenWithBundle(Context ctx, Class<?> clz, Bundle bundle) {
        Intent intent = new Intent(ctx, clz);
        // The options travel as one nested Bundle under the key "bundle", which TakedPhotoActivity
        // reads back with getBundleExtra("bundle").
        intent.putExtra("bundle", bundle);

        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

        startActivity(intent);
        this.overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
    }

    public final void launchTakedPhoto(Context ctx, Bundle bundle) {
        Intent intent = new Intent(ctx, TakedPhotoActivity.class);
        intent.putExtra("bundle", bundle);

        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

        // Request code 60 comes back in this activity's onActivityResult; TakedPhotoActivity sets
        // RESULT_OK after a successful MediaStore delete.
        startActivityForResult(intent, 60);
        this.overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
    }

    public final void showLoadingLayer() {
        // The isShown check keeps an overlay that is already up from being set up again;
        // TouchBlockListener stops touches reaching the views below.
        if ((this.loadingLayout != null) && (!this.loadingLayout.isShown())) {
            this.loadingLayout.setOnTouchListener(new TouchBlockListener());

            // The visibility change is posted to the UI thread, so this can be called from a
            // background thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    public final void hideLoadingLayer() {
        if (loadingLayout == null) return;
        // Hiding is delayed by 500 ms and posted through the view, so it runs on the UI thread
        // even when called from elsewhere.
        loadingLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.GONE);
            }
        }, 500);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
