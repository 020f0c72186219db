package app.ui;

import android.view.View;

import com.bratetra.mycam.MainActivity;

/**
 * Forwards every click, with the clicked view, to MainActivity.select9_16.
 */
public final class Select9x16ClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public Select9x16ClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.select9_16(v);
    }
}
