package app.ui;

import com.bratetra.mycam.IntroActivity;

import camera.photo.PhotoCallbacks;

/**
 * Carries the intro on to the ad ID and device-info step once StartupTask has ended.
 */
public final class IntroCallback implements PhotoCallbacks.Callback {
    public final IntroActivity activity;

    public IntroCallback(IntroActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onFinished() {
        activity.fetchAdId();
    }
}
