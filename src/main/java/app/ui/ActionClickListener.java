package app.ui;

import android.view.View;

import com.bratetra.mycam.MainActivity;

/**
 * Ignores the clicked view and calls the static buidSizeList with the activity.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ActionClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity.buidSizeList(activity);
    }
}
