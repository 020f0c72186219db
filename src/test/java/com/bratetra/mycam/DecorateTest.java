/*
 * Opens DecorateActivity on a 320x400 JPEG in the app's files, with the media store provider
 * registered, and drives its sticker, text, pen and save flows through real clicks and touch
 * events. idle runs the main looper. frame draws the whole window once so the layers attach their
 * child views. addSticker waits in real time for the asynchronously loaded sticker bitmap. The
 * save test subscribes itself to EventBus to catch GalleryRefreshEvent, then builds the gallery
 * activity from the intent that saving started.
 */
package com.bratetra.mycam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bratetra.mycam.gallery.MyGalleryActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import app.ui.StickerItem;
import app.ui.TextStyleHolder;
import event.GalleryRefreshEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Decorate (jobs E1-E4), opened as the gallery's photo menu opens it, on a real JPEG. */
@RunWith(RobolectricTestRunner.class)
public class DecorateTest {
    private DecorateActivity activity;
    private GalleryRefreshEvent refresh;

    @Before
    public void openFromGallery() throws Exception {
        // Registered before the activity exists, so the media rows written when saving land in
        // this provider.
        Robolectric.setupContentProvider(mediastore.MediaStoreProvider.class, "media");
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
        ImageIO.write(new BufferedImage(320, 400, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // As GalleryOpenDecorateListener does through launchScreenWithBundle.
        Bundle bundle = new Bundle();
        bundle.putString("filePath", photo.getPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DecorateActivity.class);
        intent.putExtra("bundle", bundle);
        // setup() takes the activity to resumed and visible, so the views have their layout sizes
        // when the tests read them.
        activity = Robolectric.buildActivity(DecorateActivity.class, intent).setup().get();
        // Runs every task the activity posted to the main looper while it started.
        idle();
    }

    @Test
    public void stickerIsAddedCentredAtHalfSizeDraggedDeletedAndCleared() throws Exception {
        activity.stickerIcon.performClick();
        StickerItem first = addSticker(1);
        // stk01 is 120 px square.
        assertEquals(60, first.bitmap.getWidth());
        // The added bitmap is half of stk01's 120 px, so 60 wide, and it is placed with its centre
        // at the root's centre: top-left is half the root size minus 30, for example x = 510 for a
        // root 1080 wide.
        assertEquals(activity.rootLayout.getWidth() / 2 - 30, first.x);
        assertEquals(activity.rootLayout.getHeight() / 2 - 30, first.y);
        // The layer adds the sticker's view to rootLayout while drawing, so a frame must pass
        // before the parent is checked.
        frame();
        assertSame(activity.rootLayout, first.view.getParent());

        int x = first.x;
        int y = first.y;
        // The test expects the 60 px sticker to end up centred under the touch: x + 40 - 30 = x +
        // 10 on each axis.
        touch(activity.paintingView, MotionEvent.ACTION_MOVE, x + 40, y + 40);
        assertEquals(x + 10, first.x);
        assertEquals(y + 10, first.y);

        StickerItem second = addSticker(2);
        frame();
        touch(activity.paintingView, MotionEvent.ACTION_DOWN, 1, 1);
        // The sticker's own delete button removes only that sticker and its view; the second one
        // stays.
        first.view.findViewById(R.id.mDeleteBtn).performClick();
        assertEquals(1, activity.paintingView.getStickerSize());
        assertNull(first.view.getParent());

        assertEquals(View.VISIBLE, activity.deleteButton.getVisibility());
        // The screen-wide delete button removes every sticker that is left.
        activity.deleteButton.performClick();
        assertEquals(0, activity.paintingView.getStickerSize());
        assertNull(second.view.getParent());
    }

    @Test
    public void textBoxTakesThePickedFontIsTypedDraggedDeletedAndCleared() {
        activity.textIcon.performClick();
        idle();
        // Five fonts, at positions 0 to 4.
        assertEquals(5, activity.stickerRecycler.getAdapter().getItemCount());
        // Each pick adds one text box in that font, and textList keeps the order of the picks, so
        // box 0 has font 2 and three boxes exist.
        pickFont(2);
        pickFont(4);
        pickFont(1);
        frame();
        TextStyleHolder box = activity.editTextView.textList.get(0);
        TextStyleHolder second = activity.editTextView.textList.get(1);
        EditText text = box.view.findViewById(R.id.mEditTextView);
        assertSame(activity.fonts.get(2), text.getTypeface());
        text.requestFocus();
        text.setText("안녕하세요");

        // The test expects the box's x to become the touch's x. Since the box starts at half the
        // layer's width, it ends at width/2 + 5.
        touch(activity.editTextView, MotionEvent.ACTION_MOVE, box.x + 5, box.y + 5);
        assertEquals(activity.editTextView.getWidth() / 2 + 5, box.x);
        frame();
        // The redraw keeps the focus in the box being typed in, not the last one.
        assertTrue(text.isFocused());

        touch(activity.editTextView, MotionEvent.ACTION_DOWN, 1, 1);
        // Deleting boxes 0 and 1 out of three leaves one, the box picked with font 1.
        box.view.findViewById(R.id.mDeleteBtn).performClick();
        second.view.findViewById(R.id.mDeleteBtn).performClick();
        assertEquals(1, activity.editTextView.getTextSize());
        assertNull(box.view.getParent());
        assertFalse(activity.editTextView.textList.contains(second));

        // The screen-wide delete button also empties the text layer.
        activity.deleteButton.performClick();
        assertEquals(0, activity.editTextView.getTextSize());
    }

    @Test
    public void penDrawsInThePickedColourUndoRemovesTheLastStrokeAndDeleteClears() {
        activity.penIcon.performClick();
        // The chosen colour view sets the colour of the next stroke. stroke sends down, move and
        // up.
        activity.penColorView2.performClick();
        stroke(50, 100, 100, 150);
        activity.penColorView4.performClick();
        stroke(60, 200, 120, 260);
        // Two coloured strokes give a size of 2. pathColors maps each Path to the colour chosen
        // when it was drawn, so the last one has penColor4.
        assertEquals(2, activity.penView.getSize());
        Path last = activity.penView.paths.get(1);
        assertEquals(activity.getColor(R.color.penColor4), activity.penView.pathColors.get(last));

        assertEquals(View.VISIBLE, activity.penUndoButton.getVisibility());
        // Undo takes away only the last stroke, from both paths and strokes.
        activity.penUndoButton.performClick();
        assertEquals(1, activity.penView.getSize());
        assertEquals(1, activity.penView.strokes.size());
        assertFalse(activity.penView.paths.contains(last));

        activity.deleteButton.performClick();
        // Clearing empties the pen layer and hides undo, since nothing is left to undo.
        assertEquals(0, activity.penView.getSize());
        assertEquals(View.GONE, activity.penUndoButton.getVisibility());
    }

    @Test
    public void strokesWithoutColourAreNotCountedAlsoAfterUndo() {
        activity.penIcon.performClick();
        activity.penColorView2.performClick();
        stroke(50, 100, 100, 150);
        // Opening another tool resets the pen colour, so the next stroke has none.
        activity.stickerIcon.performClick();
        activity.penIcon.performClick();
        stroke(60, 200, 120, 260);
        // The colourless second stroke is not counted, so the size stays 1.
        assertEquals(1, activity.penView.getSize());

        // Undo after the colourless stroke leaves the count at 1 and undo still visible, so the
        // coloured first stroke can still be undone.
        activity.penUndoButton.performClick();
        assertEquals(1, activity.penView.getSize());
        assertEquals(View.VISIBLE, activity.penUndoButton.getVisibility());
    }

    @Test
    public void saveComposesTheDecorationsIntoTheGalleryThenOpensItRefreshed() throws Exception {
        activity.stickerIcon.performClick();
        StickerItem sticker = addSticker(1);
        activity.textIcon.performClick();
        pickFont(0);
        activity.penIcon.performClick();
        activity.penColorView2.performClick();
        stroke(50, 100, 100, 150);
        // Closing the open tool, then drawing a frame, must leave the save button visible.
        activity.findViewById(R.id.closeBt).performClick();
        frame();
        assertEquals(View.VISIBLE, activity.saveButton.getVisibility());

        View textBox = activity.editTextView.textList.get(0).view;
        // composeBitmap draws on a Robolectric canvas whose shadow records each draw call as text,
        // and the asserts search that text.
        String picture = shadowOf(activity.composeBitmap()).getDescription();
        // The sticker is drawn with a 0.5 scale matrix at its own x and y, the same half size it
        // had when added.
        assertTrue(picture, picture.contains("using matrix Matrix[pre=[scale 0.5 0.5]") && picture.contains("at (" + sticker.x + "," + sticker.y + ")"));
        // The text box goes in as a bitmap the size of the box's view.
        assertTrue(picture, picture.contains("Bitmap (" + textBox.getWidth() + " x " + textBox.getHeight() + ")"));
        // The pen path starts with a move to the first point of the stroke, (50,100).
        assertTrue(picture, picture.contains("Path [Point(50.0,100.0,MOVE_TO)"));

        // The test object subscribes so that onRefresh keeps the event. Unregistering in finally
        // leaves the default bus free of it for later tests.
        EventBus.getDefault().register(this);
        try {
            activity.saveButton.performClick();
            idle();
            try (Cursor row = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{"is_pending", "width", "height"}, null, null, null)) {
                // One image row must exist; is_pending 0 marks the write as finished, and its size
                // must equal the preview image's.
                assertEquals(1, row.getCount());
                row.moveToFirst();
                assertEquals(0, row.getInt(0));
                assertEquals(activity.previewImage.getWidth(), row.getInt(1));
                assertEquals(activity.previewImage.getHeight(), row.getInt(2));
            }
            // Saving ends in a one-button dialog showing mg45. After its OK is clicked, the test
            // expects the refresh event, the gallery start and the activity finishing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(R.string.mg45), ((TextView) dialog.findViewById(R.id.custom_alert_content)).getText().toString());
            dialog.findViewById(R.id.custom_alert_oneOkBt).performClick();
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // The event carries ref_gal "Y", and the gallery intent's bundle carries IS_REFRESH as the
        // string "true".
        assertEquals("Y", refresh.bundle.getString("ref_gal"));
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals("true", gallery.getBundleExtra("bundle").getString("IS_REFRESH"));
        assertTrue(activity.isFinishing());
        // The gallery opens on that bundle and lists the saved picture.
        MyGalleryActivity opened = Robolectric.buildActivity(MyGalleryActivity.class, gallery).setup().get();
        idle();
        assertEquals(1, opened.galleryItems.size());
    }

    @Subscribe
    public void onRefresh(GalleryRefreshEvent event) {
        refresh = event;
    }

    private void idle() {
        // Runs every task due now on the main looper, without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the screen once, as the display does (the layers place their views there), and lays it out. */
    private void frame() {
        View root = activity.getWindow().getDecorView();
        // The bitmap only serves as a drawing target, and its pixels are thrown away.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        idle();
    }

    /** Taps a sticker in the list and waits for Glide to hand over its bitmap. */
    private StickerItem addSticker(int position) throws InterruptedException {
        idle();
        int count = activity.paintingView.getStickerSize();
        activity.stickerRecycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Glide hands the bitmap over from its own thread, so the loop sleeps for real and runs
        // the looper: at most 500 times 10 ms, about 5 s, stopping as soon as the count grows.
        for (int i = 0; i < 500 && activity.paintingView.getStickerSize() == count; i++) {
            Thread.sleep(10);
            idle();
        }
        // The new sticker sits at index count, the size before the tap; if the wait ran out with
        // no sticker added, get throws.
        return activity.paintingView.stickers.get(count);
    }

    private void pickFont(int position) {
        idle();
        // The click goes to the row's mTextView, not to the row itself.
        activity.stickerRecycler.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.mTextView).performClick();
    }

    private void stroke(float x1, float y1, float x2, float y2) {
        touch(activity.penView, MotionEvent.ACTION_DOWN, x1, y1);
        touch(activity.penView, MotionEvent.ACTION_MOVE, x2, y2);
        touch(activity.penView, MotionEvent.ACTION_UP, x2, y2);
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all 0. Going through dispatchTouchEvent lets a
        // touch listener run before onTouchEvent, as on a device.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }
}
