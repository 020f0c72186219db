package camera.photo;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Keeps PhotoCamera.jpegRotation in step with the device tilt, with the same mapping as the main
 * camera screen.
 */
public final class OrientationListener extends OrientationEventListener {
    public final PhotoCamera camera;

    public OrientationListener(PhotoCamera camera, Context context) {
        super(context);
        this.camera = camera;
    }

    @Override
    public final void onOrientationChanged(int orientation) {
        if (orientation >= 315) {
            camera.jpegRotation = 90;
        } else if (orientation >= 225) {
            camera.jpegRotation = 0;
        } else if (orientation >= 135) {
            camera.jpegRotation = 270;
        } else if (orientation >= 46) {
            camera.jpegRotation = 180;
        } else {
            camera.jpegRotation = 90;
        }
    }
}
