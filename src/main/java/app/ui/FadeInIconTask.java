package app.ui;

import android.view.HapticFeedbackConstants;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bratetra.mycam.BgIconService2;
import com.bratetra.mycam.R;

public final class FadeInIconTask implements Runnable {
    public final BgIconService2 service;

    public FadeInIconTask(BgIconService2 service) {
        this.service = service;
    }

    @Override
    public final void run() {
        // Must not run after RemoveOverlayTask, which nulls delIcon.
        service.delIcon.setAlpha(1f);
        Animation trans = AnimationUtils.loadAnimation(service.getApplicationContext(), R.anim.translucent_enter);
        service.delIcon.startAnimation(trans);
        service.delIcon.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
    }
}
