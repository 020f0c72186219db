package app.ui;

import com.bratetra.mycam.IntroActivity;

import camera.photo.PhotoCallbacks;

/**
 * Overrides nothing; it only holds the IntroActivity reference.
 */
public final class IntroCallback implements PhotoCallbacks.Callback {
    public final IntroActivity activity;

    public IntroCallback(IntroActivity activity) {
        super();
        this.activity = activity;
    }
}
