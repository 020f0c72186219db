package app.ui;

import android.view.View;

import com.bratetra.mycam.MainActivity;

/**
 * Forwards every click, with the clicked view, to MainActivity.selectFull.
 */
public final class SelectFullClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public SelectFullClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.selectFull(v);
    }
}
