/*
 * Callback that PhotoCamera hands to each repeating preview request. Each override only calls the
 * base implementation, so the start, completion and failure of a frame cause no app action.
 */
package camera.photo;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

public final class CaptureCallback extends CameraCaptureSession.CaptureCallback {

    @Override
    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        // The per-frame metadata in result reaches this method but is not read.
        super.onCaptureCompleted(session, request, result);

    }

    @Override
    public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
        super.onCaptureFailed(session, request, failure);

    }

    @Override
    public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request, long timestamp, long frameNumber) {
        super.onCaptureStarted(session, request, timestamp, frameNumber);

    }
}
