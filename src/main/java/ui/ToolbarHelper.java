/*
 * Installs a toolbar as the activity's support action bar and turns off the bar's own title.
 */
package ui;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Makes a screen's toolbar its action bar; the screen's layout shows its own title views.
 */
public final class ToolbarHelper {

    public static void setup(AppCompatActivity activity, Toolbar toolbar) {
        activity.setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar was called on the
        // line before.
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
    }
}
