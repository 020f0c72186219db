/*
 * Handles the outcome of the intro screen's permission request: when permission is granted it
 * fetches the FCM token, and when permission is denied or the fetch throws, it finishes the
 * activity.
 */
package app.ui;

import com.gun0912.tedpermission.PermissionListener;
import com.bratetra.mycam.IntroActivity;

import java.util.List;

public final class IntroPermissionListener implements PermissionListener {
    public final IntroActivity activity;

    public IntroPermissionListener(IntroActivity activity) {this.activity = activity;}

    @Override
    public final void onPermissionGranted() {
        try {
            activity.fetchFcmToken();
        } catch (Exception e) {
            e.printStackTrace();
            activity.finish();
        }
    }

    @Override
    public final void onPermissionDenied(List<String> deniedPermissions) {
        activity.finish();
    }
}
