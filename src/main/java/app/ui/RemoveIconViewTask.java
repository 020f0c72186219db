package app.ui;

import com.bratetra.mycam.BgIconService2;

// テクスチャビューを画面から削除
public final class RemoveIconViewTask implements Runnable {
    public final BgIconService2 service;

    public RemoveIconViewTask(BgIconService2 service) {
        this.service = service;
    }

    @Override
    public final void run() {
        // If removal throws, the exception is dropped and textureView keeps its old value.
        try {
            service.windowManager.removeViewImmediate(service.textureView);
            service.textureView = null;
        } catch (Exception ignored) {
        }
    }
}
