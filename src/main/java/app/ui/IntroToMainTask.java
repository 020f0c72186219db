package app.ui;

import com.bratetra.mycam.IntroActivity;
import com.bratetra.mycam.MainActivity;

/**
 * Hides the loading layer, starts MainActivity, then finishes IntroActivity so Back does not
 * return to it.
 */
public final class IntroToMainTask implements Runnable {

    public final IntroActivity activity;

    public IntroToMainTask(IntroActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.hideLoadingLayer();
        // MainActivity 起動
        this.activity.launchScreen(this.activity, MainActivity.class);

        // IntroActivity 終了
        activity.finish();
    }
}
