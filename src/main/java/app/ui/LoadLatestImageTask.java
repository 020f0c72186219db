/*
 * Looks up the most recently added image in the shared MediaStore and posts it to the activity's
 * handler as a MyGallVo. The query runs in run(), so the work happens on whatever thread executes
 * this Runnable. The result is posted in every case: if nothing is found or the query fails, the
 * handler receives a MyGallVo with its default field values.
 */
package app.ui;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.bratetra.mycam.MainActivity;
import com.bratetra.mycam.model.MyGallVo;

public final class LoadLatestImageTask implements Runnable {
    public final MainActivity activity;

    public LoadLatestImageTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {

        MyGallVo myGallVo = new MyGallVo();

        Uri contentUri;
        // From API 29 the external volume is named explicitly. Older versions use the fixed
        // external images URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        } else {
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }

        Cursor cursor = null;

        try {
            // Sorting by DATE_ADDED descending puts the newest image in the first row, so only
            // that row is read. If the query returns null, the resulting NullPointerException is
            // caught below.
            cursor = activity.getContentResolver().query(contentUri, new String[]{
                    MediaStore.MediaColumns.DATA,
                    MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.SIZE, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT, MediaStore.Images.ImageColumns.MINI_THUMB_MAGIC, MediaStore.Images.ImageColumns.DATE_ADDED,}, null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
            if (cursor.moveToNext()) {


                int columnIndex_id = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                int columnIndex_path = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                int columnIndex_size = cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE);
                int columnIndex_width = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH);
                int columnIndex_height = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);
                int columnIndex_miniProjection = cursor.getColumnIndex(MediaStore.Images.ImageColumns.MINI_THUMB_MAGIC);
                int columnIndex_date = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED);

                // viewType 1 marks an entry that was filled from a real row; an empty result
                // leaves the default.
                myGallVo.viewType = 1;

                myGallVo.fileId = cursor.getLong(columnIndex_id);
                myGallVo.sdcardPath = cursor.getString(columnIndex_path);
                // The size is stored in whole kilobytes by integer division, so 2,560,000 bytes
                // becomes 2500.
                myGallVo.size = cursor.getInt(columnIndex_size) / 1024;
                myGallVo.width = cursor.getInt(columnIndex_width);
                myGallVo.height = cursor.getInt(columnIndex_height);
                // The content URI is built by appending the row ID to the external images URI,
                // whichever URI was queried above.
                myGallVo.uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, myGallVo.fileId);

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // deliver the latest image (message 40) to the activity's handler
        activity.presenter.sendMessage(activity.presenter.obtainMessage(40, myGallVo));
    }
}
