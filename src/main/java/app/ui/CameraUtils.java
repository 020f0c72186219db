/*
 * Static helpers for the camera screen: a countdown label, a horizontal centring offset computed
 * from the window width, creation of the app's public Pictures and Movies subfolders, and
 * recursive deletion used to empty the cache directory. The methods hold no state between calls,
 * and none calls another except clearCache, which delegates to deleteRecursive.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Insets;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowInsets;
import android.view.WindowMetrics;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class CameraUtils {
    public static double ratio;

    /**
     * Splits the milliseconds into whole minutes and leftover seconds, each padded to two digits
     * after a fixed prefix; for example 125000 ms gives minutes 2 and seconds 125 - 120 = 5, so
     * "02:05". Values of 100 minutes or more print with more digits.
     */
    public static String formatElapsedTime(long elapsed) {
        StringBuilder sb = new StringBuilder("남은시간 ");
        return sb.append(String.format(Locale.KOREA, "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(elapsed), TimeUnit.MILLISECONDS.toSeconds(elapsed) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(elapsed)))).toString();
    }

    public static int getCenterOffset(Activity activity) {
        int px;
        int availableWidth;

        try {

            // This is 20 dp in pixels; any failure falls back to a
            // zero margin.
            px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0F, activity.getResources().getDisplayMetrics());
        } catch (Exception e) {
            px = 0;
        }
        // Multiplying by 10 and dividing by 10.0 leaves px unchanged apart from truncation, so the
        // margin equals the 20 dp value, e.g. 60 px at a density of 3.
        final int margin = (int) (10 * px / 10.0d);

        // On API 30 and later, the width comes from the current window bounds minus the left and
        // right system-bar insets. Older versions use the display's full pixel width.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics currentWindowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
            Insets insets = currentWindowMetrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
            availableWidth = (currentWindowMetrics.getBounds().width() - insets.left) - insets.right;
        } else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            availableWidth = displayMetrics.widthPixels;
        }

        // Half of the remaining width; with 1080 px available and a 60 px margin this returns
        // (1080 - 60) / 2 = 510.
        return (availableWidth - margin) / 2;
    }

    /**
     * Returns true when the folder already exists, otherwise the result of mkdirs, so false means
     * the folder could not be created.
     */
    public static boolean createPicturesFolder() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "IamMuteCamera");
        if (!dir.exists()) {
            return dir.mkdirs(); // directory is created;
        }
        return true;
    }

    public static boolean createMoviesFolder() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "IamMuteCamera");
        if (!dir.exists()) {
            return dir.mkdirs(); // directory is created;
        }
        return true;
    }

    /**
     * Removes the cache directory together with its contents; any exception is printed and not
     * rethrown.
     */
    public static void clearCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteRecursive(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Deletes depth-first and stops at the first child that fails, returning false and leaving the
     * rest in place. A null or nonexistent path returns false, and a directory whose listing is
     * null is treated as empty.
     */
    public static boolean deleteRecursive(File dir) {
        if (dir == null) {
            return false;
        }
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (String child : children) {
                    boolean success = deleteRecursive(new File(dir, child));
                    if (!success) {
                        return false;
                    }
                }
            }
            return dir.delete();
        } else if (dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }
}
