package camera.photo;

import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * Once the copied photo is indexed, the cache file is deleted and message 20 ends the capture.
 */
public final class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
    public final PhotoCamera camera;
    public final File src;

    public ScanCompletedListener(PhotoCamera camera, File src) {
        this.camera = camera;
        this.src = src;
    }

    @Override
    public final void onScanCompleted(String path, Uri uri) {
        src.delete();
        camera.handler.sendMessage(camera.handler.obtainMessage(20, uri));
    }
}
