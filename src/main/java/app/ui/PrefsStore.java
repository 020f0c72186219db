package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.bratetra.mycam.MainApp;

import imagesize.ImageSize;

/**
 * Static accessors over one preferences file; every call reopens it through MainApp.instance, so
 * that must be set before any call.
 */
public final class PrefsStore {

    // 内部共通
    public static SharedPreferences getPrefs() {
        return MainApp.instance.getSharedPreferences("com.bratetra.mycam.preference", Context.MODE_PRIVATE);
    }

    /** 画像サイズ取得 */
    public static ImageSize getImageSize(String cameraId, int mode) {

        // Camera "0" has its own keys and any other id shares the cam1 keys. Modes other than 1, 2
        // and 3 always return null. cameraId must not be null.
        int width = 0;
        int height = 0;

        if (2 == mode) {
            if (cameraId.equals("0")) {
                width = getPrefs().getInt("savedImageSizeWidth_v_cam0", 0);
                height = getPrefs().getInt("savedImageSizeHeight_v_cam0", 0);
            } else {
                width = getPrefs().getInt("savedImageSizeWidth_v_cam1", 0);
                height = getPrefs().getInt("savedImageSizeHeight_v_cam1", 0);
            }
        } else if (1 == mode) {
            if (cameraId.equals("0")) {
                width = getPrefs().getInt("savedImageSizeWidth_p_cam0", 0);
                height = getPrefs().getInt("savedImageSizeHeight_p_cam0", 0);
            } else {
                width = getPrefs().getInt("savedImageSizeWidth_p_cam1", 0);
                height = getPrefs().getInt("savedImageSizeHeight_p_cam1", 0);
            }
        } else if (3 == mode) {
            if (cameraId.equals("0")) {
                width = getPrefs().getInt("savedImageSizeWidth_gif_cam0", 0);
                height = getPrefs().getInt("savedImageSizeHeight_gif_cam0", 0);
            } else {
                width = getPrefs().getInt("savedImageSizeWidth_gif_cam1", 0);
                height = getPrefs().getInt("savedImageSizeHeight_gif_cam1", 0);
            }
        }

        // A zero width or height, including the 0 default for a missing key, counts as not saved
        // and gives null.
        if (width != 0 && height != 0) {
            ImageSize size = new ImageSize();
            size.width = width;
            size.height = height;
            return size;
        }

        return null;
    }


    /** 画像サイズ保存 */
    public static void saveImageSize(String cameraId, ImageSize size, int mode) {

        // Uses the same key scheme as getImageSize. For an unknown mode nothing is written, but
        // apply still runs. size must be non-null for modes 1 to 3.
        SharedPreferences.Editor editor = getPrefs().edit();

        if (2 == mode) {
            if (cameraId.equals("0")) {
                editor.putInt("savedImageSizeWidth_v_cam0", size.width);
                editor.putInt("savedImageSizeHeight_v_cam0", size.height);
            } else {
                editor.putInt("savedImageSizeWidth_v_cam1", size.width);
                editor.putInt("savedImageSizeHeight_v_cam1", size.height);
            }
        } else if (1 == mode) {
            if (cameraId.equals("0")) {
                editor.putInt("savedImageSizeWidth_p_cam0", size.width);
                editor.putInt("savedImageSizeHeight_p_cam0", size.height);
            } else {
                editor.putInt("savedImageSizeWidth_p_cam1", size.width);
                editor.putInt("savedImageSizeHeight_p_cam1", size.height);
            }
        } else if (3 == mode) {
            if (cameraId.equals("0")) {
                editor.putInt("savedImageSizeWidth_gif_cam0", size.width);
                editor.putInt("savedImageSizeHeight_gif_cam0", size.height);
            } else {
                editor.putInt("savedImageSizeWidth_gif_cam1", size.width);
                editor.putInt("savedImageSizeHeight_gif_cam1", size.height);
            }
        }

        // apply writes to disk in the background, but later reads in this process already see the
        // new values.
        editor.apply();
    }

    /** Aid No */
    public static String getAidNo() {
        return getPrefs().getString("aidNo", "");
    }

    /** VR録画時間 */
    public static long getVrRecordingMs() {
        // Defaults to 60000 ms (one minute) when never set. The key must stay spelled exactly as
        // in setVrRecordingMs.
        return getPrefs().getLong("VR_RECODING_MS", 60000L);
    }

    public static boolean isDrOver() {
        return getPrefs().getBoolean("drOver", false);
    }

    /** 写真QC */
    public static boolean isQcPhoto() {
        // Defaults to true when the key was never written.
        return getPrefs().getBoolean("qc_photo", true);
    }

    // --------------------------------------------------
    // ここから「書き込み系」
    // --------------------------------------------------

    /** Aid No 保存 */
    public static void setAidNo(String aidNo) {
        SharedPreferences.Editor editor = getPrefs().edit();
        // Appending "" stores a null argument as the text "null" rather than as null.
        editor.putString("aidNo", aidNo + "");
        editor.apply();
    }

    public static void setDrOver(boolean dr) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean("drOver", dr);
        editor.apply();
    }

    /** FCM ID 保存 */
    public static void setNFcmId(String nId) {
        SharedPreferences.Editor editor = getPrefs().edit();
        // Same as setAidNo: a null id is stored as the text "null".
        editor.putString("nFcmId", nId + "");
        editor.apply();
    }

    /** 並び順 保存 */
    public static void setSortType(int type) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putInt("SORT_TYPE", type);
        editor.apply();
    }

    /** VR録画時間 保存 */
    public static void setVrRecordingMs(long time) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putLong("VR_RECODING_MS", time);
        editor.apply();
    }
}
