/*
 * Runs the self-timer for a photo: once per second it shows the capture overlay and the seconds
 * remaining, and at the end it logs an analytics event and triggers a capture on the activity.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.bratetra.mycam.MainActivity;

public final class CaptureCountdownTimer extends CountDownTimer {
    public final MainActivity activity;

    public CaptureCountdownTimer(MainActivity activity, long millisToCount) {
        super(millisToCount, 1000);
        this.activity = activity;
    }

    @Override
    @SuppressLint("MissingPermission")
    public final void onFinish() {
        // The busy flag is set before the capture starts and is not cleared here, even when the
        // capture throws.
        activity.busy = true;
        FirebaseAnalytics.getInstance(activity).logEvent("TAKE_PHOTO_USE_TIMER",new Bundle());
        try {
            // The high-resolution path is used only when the preference is on and the activity is
            // not in GIF mode; every other case uses takePhoto.
            if (PrefsStore.isQcPhoto() && !activity.gifMode) {
                activity.takeHighResPhoto();
            } else {
                activity.takePhoto();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public final void onTick(long millisUntilFinished) {
        activity.capturingView.setVisibility(View.VISIBLE);
        activity.captureTimerText.setVisibility(View.VISIBLE);
        // The cast binds to millisUntilFinished before the division, and the added 1 rounds up, so
        // 2400 ms left shows 3.
        activity.captureTimerText.setText(String.valueOf((int) millisUntilFinished / 1000 + 1));
    }
}
