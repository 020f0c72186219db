/*
 * Grabs the TextureView's current frame, scales it by the zoom level, and saves it as a temporary
 * bitmap.
 */
package app.ui;

import com.bratetra.mycam.MainActivity;

import java.io.IOException;

import androidx.core.math.MathUtils;

public final class SaveBitmapTask implements Runnable {
    public final MainActivity activity;

    public SaveBitmapTask(MainActivity activity) {this.activity = activity;}

    @Override
    public final void run() {
        try {

            // The zoom is clamped to between 1 and maxZoom, so a zoomLevel of 0.8 scales by 1.
            MainActivity.saveTempBitmap(activity, MainActivity.scaleBitmap(activity, activity.textureView.getBitmap(), MathUtils.clamp(activity.zoomLevel, 1f, activity.maxZoom)));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
