package camera.photo;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;

/**
 * Sends the still request once takePicture's session (preview plus JPEG reader) is configured.
 */
public final class CaptureSessionCallback extends CameraCaptureSession.StateCallback {
    public final CaptureRequest.Builder captureBuilder;
    public final Handler handler;

    public CaptureSessionCallback(CaptureRequest.Builder captureBuilder, Handler handler) {
        this.captureBuilder = captureBuilder;
        this.handler = handler;
    }

    @Override
    public void onConfigured(CameraCaptureSession session) {
        // Kept so message 20 closes this session with the device.
        PhotoCamera.instance.captureSession = session;
        try {
            session.capture(captureBuilder.build(), new CaptureCallback(), handler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            PhotoCamera.instance.reportProcessingError();
        }
    }

    @Override
    public void onConfigureFailed(CameraCaptureSession session) {
        PhotoCamera.instance.reportProcessingError();
    }
}
