/*
 * Drives the gallery screens under Robolectric against a media store provider registered for each
 * test. Tests seed photo and video rows with fixed add times, then open MyGalleryActivity or
 * GalleryRadioActivity with app-style extras. They wait in settle for the background loaders
 * before reading adapters, popups, dialogs and started intents. All helpers share the one
 * ContentResolver set in setUp, so whatever a test adds, deletes or saves is what the next load
 * sees.
 */
package com.bratetra.mycam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bratetra.mycam.gallery.GalleryRadioActivity;
import com.bratetra.mycam.gallery.MyGalleryActivity;
import com.bratetra.mycam.model.MyGallVo;
import com.obnovia.sdk.views.MyBanner;

import event.GalleryRefreshEvent;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    // 2023-06-15, 2023-07-15 and 2024-06-15, each 12:00 UTC, in seconds
    private static final long JUN_2023 = 1686830400L;
    private static final long JUL_2023 = 1689422400L;
    private static final long JUN_2024 = 1718452800L;

    /**
     * The application's resolver, through which every seed, count and lookup goes, so all of them
     * reach the provider registered in setUp.
     */
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Registered under the "media" authority before each test, so the activities and these
        // helpers read and write the same rows.
        Robolectric.setupContentProvider(mediastore.MediaStoreProvider.class, "media");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** Adds a media store row added at the given second; returns its path. */
    private String add(Uri collection, String name, long dateAdded, int durationMs) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        // Stored under its raw column name; photos pass 0, and c1 expects 75_000 ms to show as
        // 01:15, since 75 s is 1 min 15 s.
        values.put("duration", durationMs);
        Uri uri = resolver.insert(collection, values);
        // The add time is set by an update after the insert rather than in the insert values;
        // every expected order and year or month group follows from these seconds.
        ContentValues date = new ContentValues();
        date.put(MediaStore.MediaColumns.DATE_ADDED, dateAdded);
        resolver.update(uri, date, null, null);
        // The path is read back from the provider because the gallery's items carry that path and
        // the assertions compare against it.
        try (Cursor c = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    private String photo(String name, long dateAdded) {
        return add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, name, dateAdded, 0);
    }

    private String video(String name, long dateAdded, int durationMs) {
        return add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, name, dateAdded, durationMs);
    }

    private int count(Uri collection) {
        // A null projection asks for all columns; only the row count is used, to see whether a
        // delete reached the provider.
        try (Cursor c = resolver.query(collection, null, null, null, null)) {
            return c.getCount();
        }
    }

    /** True while a gallery loader thread is still running. */
    private static boolean loading() {
        // A background load is recognised by a run frame in an inner class of MyGalleryActivity or
        // in a class whose name ends in Loader.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                String c = e.getClassName();
                if (e.getMethodName().equals("run") && (c.startsWith("com.bratetra.mycam.gallery.MyGalleryActivity$") || c.endsWith("Loader"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Lets the loader threads finish and their lists reach the screen, then lays the list out. */
    private static void settle(RecyclerView list) throws InterruptedException {
        // It stops only after three polls in a row find no loader running, at least 60 ms at 20 ms
        // each; a busy poll resets the count to 0. The main looper is drained on every poll so
        // posted results reach the adapter.
        for (int quiet = 0; quiet < 3; ) {
            Thread.sleep(20);
            quiet = loading() ? 0 : quiet + 1;
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A fixed 1080 x 1920 layout makes the RecyclerView bind rows, so row() can find view
        // holders by adapter position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /** Opens the gallery with the bundle MainActivity.openGallery builds. */
    private MyGalleryActivity openGallery(String radioMode, String action) throws InterruptedException {
        Bundle extras = new Bundle();
        extras.putString("act_gal", action);
        extras.putString("mode_gallery", "");
        extras.putString("IS_REFRESH", "false");
        // "" opens on photos and "video" on the video tab, as c1, c4 and the loader test use it.
        extras.putString("radioMode", radioMode);
        return open(extras);
    }

    private MyGalleryActivity open(Bundle bundle) throws InterruptedException {
        // Everything travels as one Bundle under the "bundle" extra, the same form c2 reuses when
        // reopening from the group screen's back intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyGalleryActivity.class).putExtra("bundle", bundle);
        MyGalleryActivity activity = Robolectric.buildActivity(MyGalleryActivity.class, intent).setup().get();
        settle(activity.galleryRecyclerView);
        return activity;
    }

    private static List<String> paths(List<MyGallVo> items) {
        List<String> paths = new ArrayList<>();
        for (MyGallVo vo : items) {
            // A viewType 0 item is a group header with no file, so it becomes "header " plus its
            // label; a list reads like ["header 2023년", path, path].
            paths.add(vo.viewType == 0 ? "header " + vo.saveDate : vo.sdcardPath);
        }
        return paths;
    }

    private static View row(RecyclerView list, int position) {
        // Throws NullPointerException when no holder is bound at that position, so callers settle
        // the list first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the item's image, then the given box of the popup it opens. */
    private static void popup(RecyclerView list, int position, int box) {
        row(list, position).findViewById(R.id.gallery_image).performClick();
        // The popup is the application's latest PopupWindow, so each popup() call acts on the one
        // its own tap opened.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(box).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void dialogButton(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void c1_browsesPhotosNewestFirstInThreeColumnsAndVideosInTheirTab() throws Exception {
        String older = photo("old.jpg", JUN_2023);
        String newer = photo("new.jpg", JUN_2024);
        photo("anim.gif", JUL_2023);
        String clip = video("clip.mp4", JUL_2023, 75_000);

        MyGalleryActivity activity = openGallery("", "single");
        // The GIF, added between the two photos in time, is expected nowhere in the list, which
        // runs newest first.
        assertEquals(List.of(newer, older), paths(activity.photoAdapter.items));
        assertEquals(3, ((GridLayoutManager) activity.galleryRecyclerView.getLayoutManager()).getSpanCount());

        click(activity, R.id.gallery_vid);
        settle(activity.galleryRecyclerView);
        assertEquals(List.of(clip), paths(activity.photoAdapter.items));
        View item = row(activity.galleryRecyclerView, 0);
        // Only video rows are expected to show this layout, which holds the duration text checked
        // next.
        assertEquals(View.VISIBLE, item.findViewById(R.id.transcoder_msgLayout).getVisibility());
        assertEquals("01:15", ((TextView) item.findViewById(R.id.duration)).getText().toString());
    }

    @Test
    public void c2_groupsByYearKeepsTheChoiceAndOpensAGroup() throws Exception {
        String jun23 = photo("a.jpg", JUN_2023);
        String jul23 = photo("b.jpg", JUL_2023);
        String jun24 = photo("c.jpg", JUN_2024);

        MyGalleryActivity activity = openGallery("", "single");
        click(activity, R.id.gallery_year);
        settle(activity.galleryRecyclerView);
        // Year grouping switches to the grouped adapter, so items are read from groupedAdapter
        // rather than photoAdapter.
        assertTrue(activity.groupedMode);
        // One item per year, the newest of each: JUN_2024 for 2024 and JUL_2023, not JUN_2023, for
        // 2023.
        assertEquals(List.of(jun24, jul23), paths(activity.groupedAdapter.items));
        assertEquals("2023년", activity.groupedAdapter.items.get(1).saveDate);

        // the 2023 row opens that year with its header and items
        row(activity.galleryRecyclerView, 1).findViewById(R.id.gallery_image).performClick();
        // This intent is fed straight into a new GalleryRadioActivity, so the group screen gets
        // exactly the extras the gallery sent.
        Intent group = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GalleryRadioActivity.class.getName(), group.getComponent().getClassName());
        GalleryRadioActivity radio = Robolectric.buildActivity(GalleryRadioActivity.class, group).setup().get();
        settle(radio.galleryRecyclerView);
        // Inside the group there is one header for 2023, then both of its photos, newest first.
        assertEquals(List.of("header 2023년", jul23, jun23), paths(radio.adapter.items));

        // back returns to the gallery, still grouped by year
        radio.onBackPressed();
        // Back starts the gallery again, and the bundle it passes is expected to bring year
        // grouping with it.
        Intent back = shadowOf(radio).getNextStartedActivity();
        MyGalleryActivity again = open(back.getBundleExtra("bundle"));
        assertEquals(List.of(jun24, jul23), paths(again.groupedAdapter.items));

        // the choice is kept for the next opening, which shows the same groups
        MyGalleryActivity reopened = openGallery("", "single");
        assertTrue(((RadioButton) reopened.findViewById(R.id.gallery_year)).isChecked());
        assertEquals(List.of(jun24, jul23), paths(reopened.groupedAdapter.items));
        assertEquals("2023년", reopened.groupedAdapter.items.get(1).saveDate);
    }

    @Test
    public void c3_photoMenuViewsDecoratesAndDeletes() throws Exception {
        String older = photo("a.jpg", JUN_2023);
        String newer = photo("b.jpg", JUN_2024);
        MyGalleryActivity activity = openGallery("", "single");
        RecyclerView list = activity.galleryRecyclerView;
        ShadowActivity shadow = shadowOf(activity);

        // Position 1 is the older photo, because the list runs newest first.
        popup(list, 1, R.id.viewBox);
        ShadowActivity.IntentForResult viewer = shadow.getNextStartedActivityForResult();
        assertEquals(TakedPhotoActivity.class.getName(), viewer.intent.getComponent().getClassName());
        // The viewer's result returns under this request code; c5 feeds RESULT_OK back through it
        // to trigger a reload.
        assertEquals(60, viewer.requestCode);
        assertEquals(1, viewer.intent.getBundleExtra("bundle").getInt("selIdx"));
        assertEquals(older, viewer.intent.getBundleExtra("bundle").getString("selName"));

        popup(list, 0, R.id.decoBox);
        Intent decorate = shadow.getNextStartedActivity();
        assertEquals(DecorateActivity.class.getName(), decorate.getComponent().getClassName());
        assertEquals(newer, decorate.getBundleExtra("bundle").getString("filePath"));

        popup(list, 0, R.id.deleteBox);
        // Confirming removes the row from the provider at once; the list is checked only after the
        // one-button dialog that follows is dismissed.
        dialogButton(R.id.custom_alert_okBt);
        assertEquals(1, count(MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
        dialogButton(R.id.custom_alert_oneOkBt);
        settle(list);
        assertEquals(List.of(older), paths(activity.photoAdapter.items));
    }

    @Test
    public void c4_videoMenuPlaysAndDeletes() throws Exception {
        String clip = video("clip.mp4", JUN_2024, 5_000);
        // a video player on the device
        ComponentName player = new ComponentName("com.example.player", "com.example.player.Play");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(player);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataType("video/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(player, filter);

        MyGalleryActivity activity = openGallery("video", "single");
        RecyclerView list = activity.galleryRecyclerView;
        popup(list, 0, R.id.playBox);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // The data is the stored file path itself, and the MIME type is set separately.
        assertEquals(clip, play.getData().toString());
        assertEquals("video/*", play.getType());

        popup(list, 0, R.id.deleteBox);
        dialogButton(R.id.custom_alert_okBt);
        assertEquals(0, count(MediaStore.Video.Media.EXTERNAL_CONTENT_URI));
        dialogButton(R.id.custom_alert_oneOkBt);
        settle(list);
        assertEquals(0, activity.photoAdapter.getItemCount());
    }

    @Test
    public void c5_reloadsWhenDecorateSavesOrTheViewerDeletes() throws Exception {
        String first = photo("a.jpg", JUN_2023);
        MyGalleryActivity activity = openGallery("", "single");
        RecyclerView list = activity.galleryRecyclerView;

        // Decorate saves a photo, tells the gallery, and opens it with its bundle
        String saved = photo("deco.jpg", JUN_2024);
        Bundle bundle = new Bundle();
        bundle.putString("IS_REFRESH", "true");
        bundle.putString("ref_gal", "Y");
        // Posting on the default EventBus reaches the open gallery, which then reloads with the
        // new row first.
        EventBus.getDefault().post(new GalleryRefreshEvent(bundle));
        settle(list);
        assertEquals(List.of(saved, first), paths(activity.photoAdapter.items));
        // A new gallery opened with the same bundle, IS_REFRESH "true" and ref_gal "Y", shows the
        // same two rows.
        assertEquals(List.of(saved, first), paths(open(bundle).photoAdapter.items));

        // the viewer deletes the photo and finishes with RESULT_OK
        popup(list, 0, R.id.viewBox);
        Intent viewer = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The viewer is never run; its delete is done directly on the provider by matching the
        // data column to the path.
        resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + " = ?", new String[]{saved});
        // RESULT_OK for the viewer's intent makes the gallery reload, after which the deleted
        // photo is gone.
        shadowOf(activity).receiveResult(viewer, Activity.RESULT_OK, null);
        settle(list);
        assertEquals(List.of(first), paths(activity.photoAdapter.items));
    }

    @Test
    public void c6_bannerWithCode1ShowsInTheAdBox() throws Exception {
        // Started before the gallery opens, because the loop below only waits for a banner and
        // never asks for one.
        apiserver.ApiServer.start();
        MyGalleryActivity activity = openGallery("", "single");
        // At most 250 polls of 20 ms, about 5 s, stopping as soon as the ad box has a child.
        for (int i = 0; i < 250 && activity.adBox.getChildCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, activity.adBox.getChildCount());
        MyBanner banner = (MyBanner) activity.adBox.getChildAt(0);
        assertTrue(shadowOf(banner).getLastLoadedUrl().endsWith("/banner.html"));
        // A tapped link on a phone without the browser it names stays in the banner.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, a start that no activity resolves fails, so true here means the
        // link stayed in the WebView.
        assertTrue(shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, "https://example.com/"));
    }

    @Test
    public void c7_multiChecksSeveralAndDeletesThemTogether() throws Exception {
        String a = photo("a.jpg", JUN_2023);
        String b = photo("b.jpg", JUL_2023);
        String c = photo("c.jpg", JUN_2024);
        MyGalleryActivity activity = openGallery("", "multi");
        RecyclerView list = activity.galleryRecyclerView;
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.gallery_check).getVisibility());

        row(list, 0).findViewById(R.id.gallery_image).performClick();
        // Positions 0 and 2 are c (JUN_2024) and a (JUN_2023), which leaves b as the one survivor
        // checked at the end.
        row(list, 2).findViewById(R.id.gallery_image).performClick();
        assertTrue(((CheckBox) row(list, 2).findViewById(R.id.gallery_check)).isChecked());
        click(activity, R.id.selectBt);

        // on Android 11 and later one system request covers both (request code 2)
        assertEquals(2, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // The request's ClipData holds one URI per checked photo, here 2.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(2, request.getClipData().getItemCount());
        // the user allows it: the system deletes them and answers RESULT_OK
        for (int i = 0; i < 2; i++) {
            // The test plays the system's part, deleting both URIs itself before reporting the
            // answer.
            resolver.delete(request.getClipData().getItemAt(i).getUri(), null, null);
        }
        // onActivityResult is called directly with code 2, matching the IntentSender request, and
        // this triggers the reload.
        activity.onActivityResult(2, Activity.RESULT_OK, null);
        settle(list);
        assertEquals(List.of(b), paths(activity.photoAdapter.items));
    }

    @Test
    public void loadersKeepTheNewestOfEachGroupOrOneGroupWithItsHeader() throws Exception {
        String jun23 = video("a.mp4", JUN_2023, 1_000);
        String jul23 = video("b.mp4", JUL_2023, 1_000);
        String jun24 = video("c.mp4", JUN_2024, 1_000);

        MyGalleryActivity activity = openGallery("video", "single");
        // The plain video list keeps all three, newest first, and its first item has a radioOn of
        // 0.
        assertEquals(List.of(jun24, jul23, jun23), paths(activity.photoAdapter.items));
        assertEquals(0, activity.photoAdapter.items.get(0).radioOn);
        click(activity, R.id.gallery_month);
        settle(activity.galleryRecyclerView);
        assertEquals(List.of(jun24, jul23, jun23), paths(activity.groupedAdapter.items));
        // Month grouping gives one item per month, so all three remain; the JUN_2023 group is
        // labelled 2023년 06월.
        assertEquals("2023년 06월", activity.groupedAdapter.items.get(2).saveDate);

        // the group screen lists only its own month, under one header
        row(activity.galleryRecyclerView, 1).findViewById(R.id.gallery_image).performClick();
        Intent group = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        GalleryRadioActivity radio = Robolectric.buildActivity(GalleryRadioActivity.class, group).setup().get();
        settle(radio.galleryRecyclerView);
        // Row 1 is July 2023, whose single video is listed under its header; the June video of the
        // same year is left out.
        assertEquals(List.of("header 2023년 07월", jul23), paths(radio.adapter.items));
    }

    @Test
    public void groupScreenDeletesAPhotoOrVideoDirectlyOnThisSdk() throws Exception {
        String jun23 = photo("a.jpg", JUN_2023);
        photo("b.jpg", JUL_2023);
        video("clip.mp4", JUL_2023, 1_000);
        // The group screen is opened directly with the 2023 label, its display format yyyy년, the
        // grouping pattern yyyy and radioMode "" for photos.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryRadioActivity.class)
                .putExtra("act_gal", "single").putExtra("mode_gallery", "image").putExtra("saveDate", "2023년")
                .putExtra("dateFormatStr", "yyyy년").putExtra("dateGroupFormatStr", "yyyy").putExtra("radioMode", "");
        GalleryRadioActivity photos = Robolectric.buildActivity(GalleryRadioActivity.class, intent).setup().get();
        settle(photos.galleryRecyclerView);
        // no consent is needed for the app's own files: the row goes at once
        popup(photos.galleryRecyclerView, 1, R.id.deleteBox);
        dialogButton(R.id.custom_alert_okBt);
        dialogButton(R.id.custom_alert_oneOkBt);
        settle(photos.galleryRecyclerView);
        // Position 1 held JUL_2023's photo, the first item after the header, so only the June
        // photo remains.
        assertEquals(List.of("header 2023년", jun23), paths(photos.adapter.items));

        GalleryRadioActivity videos = Robolectric.buildActivity(GalleryRadioActivity.class, intent.putExtra("radioMode", "video")).setup().get();
        settle(videos.galleryRecyclerView);
        popup(videos.galleryRecyclerView, 1, R.id.deleteBox);
        dialogButton(R.id.custom_alert_okBt);
        // Only the video collection changes: its one row goes while one photo remains.
        assertEquals(0, count(MediaStore.Video.Media.EXTERNAL_CONTENT_URI));
        assertEquals(1, count(MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
    }

    @Test
    public void groupScreenAndGallerySaveACachedImageWithTheAppAsItsDescription() throws Exception {
        photo("a.jpg", JUN_2023);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryRadioActivity.class)
                .putExtra("mode_gallery", "image").putExtra("saveDate", "2023년")
                .putExtra("dateFormatStr", "yyyy년").putExtra("dateGroupFormatStr", "yyyy").putExtra("radioMode", "");
        GalleryRadioActivity radio = Robolectric.buildActivity(GalleryRadioActivity.class, intent).setup().get();
        settle(radio.galleryRecyclerView);
        // A three-byte file in the cache directory is enough, since only the resulting media store
        // row is checked.
        Files.write(new File(radio.getCacheDir(), "saved.jpg").toPath(), new byte[]{1, 2, 3});
        // A message with what 10 carries the cache file name as obj. The presenter is expected to
        // publish the file to the images with the package name as its description and to hide the
        // convert layout.
        radio.presenter.sendMessage(radio.presenter.obtainMessage(10, "saved.jpg"));
        settle(radio.galleryRecyclerView);
        assertEquals(radio.getPackageName(), description("saved.jpg"));
        assertEquals(View.GONE, radio.convertLayout.getVisibility());

        // the gallery publishes a finished conversion the same way
        MyGalleryActivity gallery = openGallery("", "single");
        Files.write(new File(gallery.getCacheDir(), "converted.jpg").toPath(), new byte[]{1, 2, 3});
        gallery.presenter.sendMessage(gallery.presenter.obtainMessage(10, "converted.jpg"));
        settle(gallery.galleryRecyclerView);
        assertEquals(gallery.getPackageName(), description("converted.jpg"));
    }

    /**
     * Finds the image row by display name and returns its description; fails the test when no row
     * was saved under that name.
     */
    private String description(String name) {
        try (Cursor c = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DESCRIPTION},
                MediaStore.Images.Media.DISPLAY_NAME + " = ?", new String[]{name}, null)) {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        }
    }
}
