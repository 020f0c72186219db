package com.bratetra.mycam;

import android.hardware.camera2.CameraCaptureSession;

/**
 * Capture callback for the still capture of takeHighResPhoto; the image itself arrives at ImageSaveListener; nothing here reacts to results.
 */
public class PhotoCaptureCallback extends CameraCaptureSession.CaptureCallback {
}
