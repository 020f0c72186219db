/*
 * Robolectric tests of TakedPhotoActivity, the photo viewer, backed by a media store that
 * mediastore.MediaStoreProvider serves. Each test fills the store with addPhoto and opens the
 * viewer through open with a gallery-style bundle. open waits until the activity has its pager
 * adapter. The test then works the pager, the delete dialogs or the emoji button. Dialogs are
 * reached through ShadowDialog's latest dialog, so each click must come after the dialog it
 * targets is shown, and the main looper is idled after clicks so posted work has run before the
 * asserts.
 */
package com.bratetra.mycam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bratetra.mycam.common.MyViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Serves the "media" authority, which the MediaStore URIs use, from the test provider, so
        // the helpers and the activity read the same store.
        Robolectric.setupContentProvider(mediastore.MediaStoreProvider.class, "media");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** Adds a gallery photo taken at the given second; returns its path. */
    private String addPhoto(String name, long dateAdded) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        ContentValues date = new ContentValues();
        date.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        // DATE_ADDED is written as a second update on the new row's URI; it sets the order the
        // viewer lists photos in.
        resolver.update(uri, date, null, null);
        try (Cursor c = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            // The row was just inserted, so the cursor is taken to hold exactly that row; its DATA
            // column is the path the viewer bundle names as selName.
            c.moveToFirst();
            return c.getString(0);
        }
    }

    private int photoCount() {
        try (Cursor c = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    /** Starts the viewer as BaseActivity.launchTakedPhoto does, and waits for its list. */
    private TakedPhotoActivity open(Bundle bundle) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TakedPhotoActivity.class);
        intent.putExtra("bundle", bundle);
        ActivityController<TakedPhotoActivity> controller = Robolectric.buildActivity(TakedPhotoActivity.class, intent).setup();
        TakedPhotoActivity activity = controller.get();
        // The adapter may not be set yet when setup() returns, so each round sleeps 20 ms and runs
        // the main looper's queued tasks. The 250 rounds cap the wait at about 5 s, and the
        // activity is returned even if the adapter is still null.
        for (int i = 0; i < 250 && activity.pagerAdapter == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    /** The gallery's openDetail bundle. */
    private static Bundle galleryBundle(int index, String path) {
        Bundle bundle = new Bundle();
        bundle.putString("galleryYN", "Y");
        bundle.putString("radioMode", "");
        bundle.putInt("selIdx", index);
        bundle.putString("selName", path);
        return bundle;
    }

    private static void clickDialogButton(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is used, so when a click opens a new dialog, the next call
        // targets that one; idling then runs whatever the click posted.
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View deleteButton(MyViewPager pager, int child) {
        return pager.getChildAt(child).findViewById(R.id.deleteBt);
    }

    // D1: opened on the chosen photo of the gallery (newest first, a GIF left out as the gallery's
    // photo list leaves it out); a swipe moves the counter.
    @Test
    public void swipesThroughGalleryWithCounter() throws Exception {
        addPhoto("a.jpg", 100);
        String middle = addPhoto("b.jpg", 200);
        addPhoto("anim.gif", 250);
        addPhoto("c.jpg", 300);

        // Newest first, the list is c (300), b (200), a (100), with the GIF dropped. So b is index
        // 1, and the counter shows index plus one over the count, "2 / 3"; moving to index 2 gives
        // "3 / 3".
        TakedPhotoActivity activity = open(galleryBundle(1, middle));
        MyViewPager pager = activity.findViewById(R.id.image_pager);
        TextView counter = activity.findViewById(R.id.toolbar_fileCnt);

        assertEquals(3, activity.pagerAdapter.getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2 / 3", counter.getText().toString());

        pager.setCurrentItem(2);
        assertEquals("3 / 3", counter.getText().toString());
    }

    // D2: delete asks, removes the photo from the media store and returns RESULT_OK, which makes
    // the gallery reload.
    @Test
    public void deleteAsksThenRemovesPhotoAndReturnsOk() throws Exception {
        String path = addPhoto("only.jpg", 100);
        TakedPhotoActivity activity = open(galleryBundle(0, path));
        MyViewPager pager = activity.findViewById(R.id.image_pager);

        deleteButton(pager, 0).performClick();
        TextView question = ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_content);
        assertEquals(activity.getString(R.string.mg64), question.getText().toString());
        // Nothing is removed before the question is confirmed.
        assertEquals(1, photoCount());

        clickDialogButton(R.id.custom_alert_okBt);
        assertEquals(0, photoCount());
        // Deleting shows a second, one-button dialog; its button leads to the finish and the
        // RESULT_OK checked below.
        clickDialogButton(R.id.custom_alert_oneOkBt);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    // D3: the emoji button opens the emoji panel.
    @Test
    public void emojiButtonOpensPanel() throws Exception {
        TakedPhotoActivity activity = open(galleryBundle(0, ""));

        activity.findViewById(R.id.emoji_btn).performClick();

        // The panel is a PopupWindow, so it is found as the application's latest popup rather than
        // in the activity's view tree.
        PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(panel.isShowing());
    }
}
