package app.ui;

import com.bratetra.mycam.BgIconService2;

// 箱アイコンviewを画面から削除
public final class RemoveOverlayTask implements Runnable {
    public final BgIconService2 service;

    public RemoveOverlayTask(BgIconService2 service) {
        this.service = service;
    }

    @Override
    public final void run() {
        // The fields are nulled only when removal succeeds. On failure the exception is dropped
        // and both keep their values.
        try {
            service.windowManager.removeViewImmediate(service.delIconView);
            service.delIconView = null;
            service.delIcon = null;
        } catch (Exception ignored) {
        }
    }
}
