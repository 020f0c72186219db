/*
 * Forwards each click to the activity's popup menu with the "RatioAction" key, so the popup shows
 * aspect-ratio choices.
 */
package app.ui;

import android.view.View;

import com.bratetra.mycam.MainActivity;

public final class RatioClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public RatioClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.showMenuPopup(view, "RatioAction");
    }

}
