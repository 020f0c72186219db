/*
 * Adapts View.OnClickListener so that subclasses implement a no-argument onClicked(); the clicked
 * view is dropped.
 */
package listener;

import android.view.View;

/**
 * A click listener whose subclasses handle the click in onClicked().
 */
public abstract class ClickListener implements View.OnClickListener {
    public abstract void onClicked();

    @Override
    public void onClick(View view) {
        onClicked();
    }
}
