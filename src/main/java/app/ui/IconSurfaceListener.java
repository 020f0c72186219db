package app.ui;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.bratetra.mycam.BgIconService2;

import camera.photo.PhotoCamera;

// サービス用のカメラ表示
public final class IconSurfaceListener implements TextureView.SurfaceTextureListener {
    public final BgIconService2 service;

    public IconSurfaceListener(BgIconService2 service) {
        this.service = service;
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        try {
            // The camera can start only once the surface exists, so startup waits for this
            // callback. Failures are printed, not rethrown.
            PhotoCamera.instance.start(service,service.textureView, service.callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false tells TextureView not to release the SurfaceTexture itself.
        return false;
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
