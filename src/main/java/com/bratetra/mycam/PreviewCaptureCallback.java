package com.bratetra.mycam;

import android.hardware.camera2.CameraCaptureSession;

/**
 * Capture callback for the recording's repeating request; nothing here reacts to results.
 */
public class PreviewCaptureCallback extends CameraCaptureSession.CaptureCallback {
}
