package app.ui;

import android.view.View;

import com.bratetra.mycam.MainActivity;

/**
 * Forwards every click, with the clicked view, to the matching MainActivity timer popup handler.
 */
public final class TimerOffClickListener implements View.OnClickListener {
    public final MainActivity activity;

    /**
     * Holds the activity strongly for as long as the listener lives.
     */
    public TimerOffClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.clearTimer(v);
    }
}
