/*
 * Runnable that reads videos from MediaStore, newest first, and builds the radio gallery's list of
 * MyGallVo rows. It keeps only rows whose formatted group text equals the activity's saveDate, and
 * puts a header row (viewType 0) before each run of them. The finished list, possibly partial or
 * empty after an exception, is posted to the activity's presenter as message 1.
 */
package app.callbacks;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.bratetra.mycam.gallery.GalleryRadioActivity;
import com.bratetra.mycam.model.MyGallVo;

import java.util.ArrayList;

public final class VideoListLoader implements Runnable {
    public final GalleryRadioActivity activity;

    public VideoListLoader(GalleryRadioActivity activity) {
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
                String groupText = this.activity.dateGroupFormatter.format(Long.valueOf(dateMillis));
                // There are three outcomes. Empty text gives 9999, text equal to saveDate gives
                // its parsed value, and anything else gives 0, which drops the row below. A
                // saveDate that isn't numeric makes parseLong throw and ends the scan in the
                // catch.
                long group = groupText.equals("") ? 9999L : groupText.equals(this.activity.saveDate) ? Long.parseLong(groupText) : 0L;
                String dateText = this.activity.dateFormatter.format(Long.valueOf(dateMillis));
                item.saveDate = dateText;
                // Rows with group 0 are not added but still set lastGroup to 0, so the next
                // matching row opens a fresh header. Example with saveDate S and group texts S, S,
                // T, S: header, item, item, then T dropped, then header, item.
                if (group != 0) {
                    if (group == 9999) {
                        item.radioOn = 0;
                        item.radioMode = this.activity.radioMode;
                        items.add(item);
                    } else if (lastGroup == 0) {
                        // a new date group starts with a header item
                        MyGallVo header = new MyGallVo();
                        header.viewType = 0;
                        header.radioOn = 1;
                        header.radioMode = this.activity.radioMode;
                        header.saveDate = dateText;
                        items.add(header);
                        item.radioOn = 1;
                        item.radioMode = this.activity.radioMode;
                        items.add(item);
                    } else if (lastGroup != group) {
                        MyGallVo header = new MyGallVo();
                        header.viewType = 0;
                        header.radioOn = 1;
                        header.radioMode = this.activity.radioMode;
                        header.saveDate = dateText;
                        items.add(header);
                        item.radioOn = 1;
                        item.radioMode = this.activity.radioMode;
                        items.add(item);
                    } else {
                        item.radioMode = this.activity.radioMode;
                        items.add(item);
                    }
                }
                // lastGroup is updated for every row, dropped or kept, so any non-matching row
                // between two matching ones breaks the run.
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
