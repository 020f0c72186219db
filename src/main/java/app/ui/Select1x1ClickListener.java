package app.ui;

import android.view.View;

import com.bratetra.mycam.MainActivity;

/**
 * Forwards every click, with the clicked view, to MainActivity.select1_1.
 */
public final class Select1x1ClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public Select1x1ClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.select1_1(v);
    }
}
