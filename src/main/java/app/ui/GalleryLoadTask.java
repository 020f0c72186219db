package app.ui;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.bratetra.mycam.TakedPhotoActivity;
import com.bratetra.mycam.model.MyGallVo;

import java.util.ArrayList;
import java.util.List;

// ギャラリーからデータを取得
public final class GalleryLoadTask implements Runnable {
    /**
     * Runs the MediaStore query on whichever thread executes it, then reports back through
     * activity.presenter.
     */
    public final TakedPhotoActivity activity;

    public GalleryLoadTask(TakedPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        List<String> imagePathArray = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // ボリューム名としてExternal指定
            queryUri = MediaStore.Images.Media.getContentUri("external");
        }

        Cursor cursor = null;
        try {
            String[] projection = new String[]{
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.WIDTH,
                    MediaStore.Images.Media.HEIGHT,
                    MediaStore.Images.Media.MINI_THUMB_MAGIC,
                    MediaStore.Images.Media.DATE_ADDED
            };

            String selection = null;
            String[] selectionArgs = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                activity.getPackageName();
            }

            // Newest first by DATE_ADDED. Any exception, including a null cursor, ends the scan,
            // but the paths gathered so far are still sent.
            cursor = activity.getContentResolver().query(queryUri,
                    projection, selection, selectionArgs,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");

            while (cursor.moveToNext()) {
                MyGallVo photo = new MyGallVo();

                int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                int dataIndex = cursor
                        .getColumnIndex(MediaStore.Images.Media.DATA);
                int sizeIndex = cursor
                        .getColumnIndex(MediaStore.Images.Media.SIZE);
                int widthIndex = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH);
                int heightIndex = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);
                int magicIndex = cursor
                        .getColumnIndex(MediaStore.Images.Media.MINI_THUMB_MAGIC);
                int dateAddedIndex = cursor
                        .getColumnIndex(MediaStore.Images.Media.DATE_ADDED);

                photo.viewType = 1;
                photo.fileId = cursor.getLong(idIndex);
                photo.sdcardPath = cursor.getString(dataIndex);
                // Size in KB by integer division; for example, 5000 bytes gives 4.
                photo.size = cursor.getInt(sizeIndex) / 1024;
                photo.width = cursor.getInt(widthIndex);
                photo.height = cursor.getInt(heightIndex);
                // The content URI is built from the row id on EXTERNAL_CONTENT_URI, whatever
                // queryUri was.
                photo.uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo.fileId);

                // In "gif" mode, rows whose path has no ".gif" anywhere are skipped. The match is
                // case-sensitive, and a null path throws and ends the scan. In photo mode GIFs are
                // skipped as the gallery's photo list skips them, so selIdx counts the same list.
                if (TextUtils.equals("gif", this.activity.radioMode) && !photo.sdcardPath.contains(".gif")) {
                    continue;
                } else if ((TextUtils.equals("", this.activity.radioMode) || TextUtils.equals("photo", this.activity.radioMode)) && (photo.sdcardPath.contains("gif") || photo.sdcardPath.contains("GIF"))) {
                    continue;
                }

                imagePathArray.add(photo.sdcardPath);

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }

        // Always sends message 999 with the list, even after an error, so the receiver may get an
        // empty or partial list.
        this.activity.presenter.sendMessage(
                this.activity.presenter.obtainMessage(999, imagePathArray)
        );
    }
}
