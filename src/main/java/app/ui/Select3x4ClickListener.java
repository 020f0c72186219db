package app.ui;

import android.view.View;

import com.bratetra.mycam.MainActivity;

/**
 * Forwards every click, with the clicked view, to MainActivity.select3_4.
 */
public final class Select3x4ClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public Select3x4ClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.select3_4(v);
    }
}
