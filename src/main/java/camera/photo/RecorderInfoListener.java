package camera.photo;

import android.media.MediaRecorder;

/**
 * PhotoCamera only takes photos, so its recorder never has anything to report.
 */
public final class RecorderInfoListener implements MediaRecorder.OnInfoListener {

    @Override
    public final void onInfo(MediaRecorder mr, int what, int extra) {
    }
}
