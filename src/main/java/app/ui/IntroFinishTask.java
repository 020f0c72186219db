package app.ui;

import com.bratetra.mycam.IntroActivity;

/**
 * Hides the loading layer, then finishes IntroActivity without starting another screen.
 */
public final class IntroFinishTask implements Runnable {
    public final IntroActivity activity;

    public IntroFinishTask(IntroActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // ローディング終了
        this.activity.hideLoadingLayer();
        // 画面終了
        this.activity.finish();
    }
}
