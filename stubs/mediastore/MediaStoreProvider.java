// Stands in for the phone's media store (Android's MediaStore provider, authority "media"), which
// Robolectric lacks. It keeps the rows of content://media/<volume>/images/media and
// .../video/media in a SQLite database, and each row's bytes in a real file (the row's _data)
// under the app's files dir. Tests and the start register it with
// Robolectric.setupContentProvider(mediastore.MediaStoreProvider.class, "media").
package mediastore;

import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps image and video rows in two SQLite tables with the listed columns, and each row's bytes in
 * a file under the app's files dir; insert names that file, update rescans it, and delete removes
 * it along with the row.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final List<String> COLUMNS = Arrays.asList("_data", "_display_name", "mime_type",
            "relative_path", "is_pending", "date_added", "date_modified", "datetaken", "description",
            "_size", "width", "height", "duration", "mini_thumb_magic", "bucket_id",
            "bucket_display_name", "orientation", "title");
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = getContext().openOrCreateDatabase("media.db", Context.MODE_PRIVATE, null);
        for (String table : new String[]{"images", "video"}) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + String.join(", ", COLUMNS) + ")");
        }
        return true;
    }

    /** "images" or "video" for .../images/media[/id] and .../video/media[/id], else null. */
    private static String table(Uri uri) {
        List<String> s = uri.getPathSegments();
        boolean media = (s.size() == 3 || s.size() == 4) && "media".equals(s.get(2));
        return media && ("images".equals(s.get(1)) || "video".equals(s.get(1))) ? s.get(1) : null;
    }

    private static String where(Uri uri, String selection) {
        return uri.getPathSegments().size() == 4 ? DatabaseUtils.concatenateWhere("_id = ?", selection) : selection;
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        return uri.getPathSegments().size() == 4 ? DatabaseUtils.appendSelectionArgs(
                new String[]{uri.getLastPathSegment()}, selectionArgs == null ? new String[0] : selectionArgs)
                : selectionArgs;
    }

    /** Keeps the columns the store knows (it drops others, such as "desc"). */
    private static ContentValues known(ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.keySet().retainAll(COLUMNS);
        return row;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        if (table == null) throw new IllegalArgumentException("Unknown URI " + uri);
        ContentValues row = known(values);
        // Like the media store, it stamps date_added itself, in seconds.
        row.put("date_added", System.currentTimeMillis() / 1000);
        long id = db.insert(table, null, row);
        if (!row.containsKey("_data")) {
            File dir = new File(getContext().getFilesDir(), "images".equals(table) ? "Pictures" : "Movies");
            dir.mkdirs();
            String name = row.containsKey("_display_name") ? new File(row.getAsString("_display_name")).getName() : "" + id;
            File file = new File(dir, name);
            // On a name clash this stub prefixes the row id, so a second a.jpg inserted as row 7
            // becomes 7_a.jpg, whereas Android's media store appends a number in parentheses.
            if (file.exists()) file = new File(dir, id + "_" + name);
            ContentValues data = new ContentValues();
            data.put("_data", file.getPath());
            db.update(table, data, "_id = ?", new String[]{"" + id});
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        if (table == null) return null;
        return db.query(table, projection, where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
    }

    /** Updates the rows; then, as the media store scans a written file, it fills _size, width and height. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = table(uri);
        if (table == null) throw new IllegalArgumentException("Unknown URI " + uri);
        String where = where(uri, selection);
        String[] args = whereArgs(uri, selectionArgs);
        int count = db.update(table, known(values), where, args);
        try (Cursor c = db.query(table, new String[]{"_id", "_data"}, where, args, null, null, null)) {
            while (c.moveToNext()) {
                File file = new File(c.getString(1));
                if (!file.exists()) continue;
                ContentValues scan = new ContentValues();
                scan.put("_size", file.length());
                // Unlike Android's media store, which also reads a video's width, height and
                // duration, this scan fills only _size for video rows.
                if ("images".equals(table)) {
                    BitmapFactory.Options bounds = new BitmapFactory.Options();
                    bounds.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getPath(), bounds);
                    scan.put("width", bounds.outWidth);
                    scan.put("height", bounds.outHeight);
                }
                db.update(table, scan, "_id = ?", new String[]{c.getString(0)});
            }
        }
        return count;
    }

    /** Deletes the rows and their files. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        if (table == null) throw new IllegalArgumentException("Unknown URI " + uri);
        String where = where(uri, selection);
        String[] args = whereArgs(uri, selectionArgs);
        try (Cursor c = db.query(table, new String[]{"_data"}, where, args, null, null, null)) {
            while (c.moveToNext()) {
                new File(c.getString(0)).delete();
            }
        }
        return db.delete(table, where, args);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
            if (c == null || !c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    /**
     * MediaStore.createDeleteRequest: answers, as the media store does, with a PendingIntent for the
     * user's consent screen, its intent carrying the items as clip data. There is no consent screen
     * here: whoever stands in for the user deletes the items and reports RESULT_OK.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"create_delete_request".equals(method)) {
            return super.call(method, arg, extras);
        }
        Intent consent = new Intent("mediastore.action.DELETE_REQUEST");
        consent.setClipData(extras.getParcelable("clip_data"));
        Bundle result = new Bundle();
        result.putParcelable("result", PendingIntent.getActivity(getContext(), 0, consent, PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, unlike Android's media store, which reports each item's MIME
        // type.
        return null;
    }
}
