/*
 * Forwards each click to the activity's flash handler, passing the clicked view along unchanged.
 */
package app.ui;

import android.view.View;

import com.bratetra.mycam.MainActivity;

public final class FlashClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public FlashClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.flashOn(view);
    }

}
