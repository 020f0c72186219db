/*
 * Forwards each click to the activity's timer-setting handler, passing the clicked view along
 * unchanged.
 */
package app.ui;

import android.view.View;

import com.bratetra.mycam.MainActivity;

public final class TimerClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public TimerClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.timerSetting(view);
    }
}
