package app.ui;

import android.view.View;

import com.bratetra.mycam.MainActivity;

/**
 * Forwards every click, with the clicked view, to the matching MainActivity timer popup handler.
 */
public final class Timer2SecClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public Timer2SecClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.setTimer2(v);
    }
}
