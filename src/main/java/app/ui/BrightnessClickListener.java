/*
 * Forwards each click to the activity's screen-brightness handler, passing the clicked view along
 * unchanged.
 */
package app.ui;

import android.view.View;

import com.bratetra.mycam.MainActivity;

public final class BrightnessClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public BrightnessClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.screenBrightSetting(view);
    }
}
