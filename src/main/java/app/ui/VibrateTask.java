package app.ui;

import android.content.Context;
import android.os.Vibrator;

import com.bratetra.mycam.BgIconService2;

// 端末を振動
public final class VibrateTask implements Runnable {
    public final BgIconService2 service;

    public VibrateTask(BgIconService2 service) {
        this.service = service;
    }

    @Override
    public final void run() {
        try {
            // 短いバイブを実施
            Vibrator v = (Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE);
            // A 30 ms pulse. A missing vibrator service or permission throws, and the exception is
            // only printed.
            v.vibrate(30);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
