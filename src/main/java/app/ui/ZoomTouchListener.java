/*
 * Sends touches on the preview to the activity's scale detector, then applies zoomLevel to the
 * grid overlay so that it scales with the camera zoom.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

import com.bratetra.mycam.MainActivity;

public final class ZoomTouchListener implements View.OnTouchListener {
    public final MainActivity activity;

    public ZoomTouchListener(MainActivity activity) {this.activity = activity;}

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // The detector runs first so that the scale applied below reads zoomLevel after this event
        // has been handled.
        activity.scaleDetector.onTouchEvent(event);
        activity.gridView.setScaleX(activity.zoomLevel);
        activity.gridView.setScaleY(activity.zoomLevel);
        activity.gridView.invalidate();
        // Returning true consumes every event, so the view keeps receiving the later events of a
        // pinch gesture.
        return true;
    }
}
