package com.bratetra.mycam;

import android.hardware.camera2.CameraCaptureSession;

/**
 * Capture callback for the preview's repeating request (torch on or off); nothing here reacts to results.
 */
public class FlashRepeatCallback extends CameraCaptureSession.CaptureCallback {
}
