/*
 * Runnable that reads the device's videos from MediaStore, newest first, and turns each row into a
 * MyGallVo. It keeps one entry per date group and posts the list to the gallery activity's
 * presenter as message 1. Grouping uses the activity's dateGroupFormatStr and labels use
 * dateFormatStr, both read again on every row. The list is sent even after a failure, so the
 * receiver may get a partial or empty list.
 */
package app.callbacks;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.bratetra.mycam.gallery.MyGalleryActivity;
import com.bratetra.mycam.model.MyGallVo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public final class GalleryVideoLoader implements Runnable {
    public final MyGalleryActivity activity;

    public GalleryVideoLoader(MyGalleryActivity activity) {
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public void run() {
        ArrayList items = new ArrayList();
        // Android 10 and later query the URI built from the volume name "external"; older releases
        // use the EXTERNAL_CONTENT_URI constant.
        Uri contentUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? MediaStore.Video.Media.getContentUri("external") : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = null;
        try {
            String[] projection = {"_data", "_id", "duration", "_size", "width", "height", "mini_thumb_magic", "date_added"};
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                this.activity.getPackageName();
            }
            // Rows arrive newest first, and the loop compares each row's group only with the row
            // just before it.
            cursor = this.activity.getContentResolver().query(contentUri, projection, null, null, "date_added DESC");
            long lastGroup = 0;
            while (cursor.moveToNext()) {
                MyGallVo item = new MyGallVo();
                int idColumn = cursor.getColumnIndex("_id");
                int dataColumn = cursor.getColumnIndex("_data");
                int durationColumn = cursor.getColumnIndex("duration");
                int sizeColumn = cursor.getColumnIndex("_size");
                int widthColumn = cursor.getColumnIndex("width");
                int heightColumn = cursor.getColumnIndex("height");
                cursor.getColumnIndex("mini_thumb_magic");
                int dateAddedColumn = cursor.getColumnIndex("date_added");
                item.viewType = 1;
                item.fileId = cursor.getLong(idColumn);
                item.sdcardPath = cursor.getString(dataColumn);
                // Duration goes from milliseconds to whole seconds and size from bytes to whole
                // kilobytes, both truncating: 2500 ms gives 2 and 1536 bytes gives 1.
                item.duration = cursor.getInt(durationColumn) / 1000;
                item.size = (int) (cursor.getLong(sizeColumn) / 1024);
                item.width = cursor.getInt(widthColumn);
                item.height = cursor.getInt(heightColumn);
                item.uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, item.fileId);
                // date_added is stored in seconds, so it is multiplied by 1000 before formatting.
                long dateMillis = cursor.getLong(dateAddedColumn) * 1000;
                String groupText = new SimpleDateFormat(this.activity.dateGroupFormatStr, Locale.KOREA).format(Long.valueOf(dateMillis));
                // Empty group text maps to 9999. Any other text must parse as a long; if it
                // doesn't, the NumberFormatException lands in the catch, which ends the scan but
                // keeps the rows already collected.
                long group = groupText.equals("") ? 9999L : Long.parseLong(groupText);
                item.saveDate = new SimpleDateFormat(this.activity.dateFormatStr, Locale.KOREA).format(Long.valueOf(dateMillis));
                // only the first item of each date group is listed
                if (group == 9999) {
                    // Rows without a group text get radioOn 0, and they are the only kept rows
                    // that don't carry copies of the two format strings.
                    item.radioOn = 0;
                    item.radioMode = this.activity.radioMode;
                    items.add(item);
                } else if (lastGroup == 0) {
                    item.radioOn = 1;
                    item.radioMode = this.activity.radioMode;
                    item.dateFormatStr = this.activity.dateFormatStr;
                    item.dateGroupFormatStr = this.activity.dateGroupFormatStr;
                    items.add(item);
                } else if (lastGroup != group) {
                    item.radioOn = 1;
                    item.radioMode = this.activity.radioMode;
                    item.dateFormatStr = this.activity.dateFormatStr;
                    item.dateGroupFormatStr = this.activity.dateGroupFormatStr;
                    items.add(item);
                }
                // lastGroup is updated for every row, kept or not. For example, groups 5, 5, 7
                // keep the first 5 row and the 7 row. An empty-text row sets lastGroup to 9999, so
                // the next dated row counts as a new group.
                lastGroup = group;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        this.activity.presenter.sendMessage(this.activity.presenter.obtainMessage(1, items));
    }
}
