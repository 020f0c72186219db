/*
 * Exercises the camera main screen under Robolectric with CameraFixture's camera, whose still
 * capture and JPEG image shadows are installed by the Config annotation. It also registers a media
 * store and the TedPermission provider, then checks preview, capture, timer, ratio, size, zoom,
 * brightness and navigation. open() starts MainActivity, gives the preview its surface, completes
 * the permission activity and waits for the loading layer to go, so every test begins from a live
 * preview. Time moves only when idle() advances the main looper, which is how the timer and hide
 * delays are stepped.
 */
package com.bratetra.mycam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CaptureRequest;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bratetra.mycam.gallery.MyGalleryActivity;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.gun0912.tedpermission.TedPermissionActivity;
import com.gun0912.tedpermission.provider.TedPermissionProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.ui.PrefsStore;
import imagesize.ImageSize;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CameraFixture.StillCapture.class, CameraFixture.JpegImage.class})
public class MainScreenTest {
    // External image collection that photos() reads and b1 seeds.
    static final Uri IMAGES = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
    Application app;
    ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Camera, media and audio permissions are granted up front, so the permission activity in
        // open() has nothing left to ask.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.RECORD_AUDIO);
        CameraFixture.install(app);
        Robolectric.setupContentProvider(mediastore.MediaStoreProvider.class, "media");
        Robolectric.setupContentProvider(TedPermissionProvider.class, "com.bratetra.mycam.tedpermissionprovider");
        // Overlay permission is on by default; b15 turns it off before opening so the prompt
        // shows.
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** Starts the screen as IntroActivity does, gives the preview its surface and grants the camera. */
    MainActivity open() throws InterruptedException {
        Intent intent = new Intent(app, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity a = controller.get();
        // The fixture supplies the TextureView's surface after setup and before the permission
        // step runs.
        CameraFixture.provideSurface(a.textureView);
        // The next started activity is TedPermission's; running it through setup lets the
        // permission check finish with the grants made in setUp.
        Robolectric.buildActivity(TedPermissionActivity.class, shadowOf(a).getNextStartedActivity()).setup();
        // LoadLatestImageTask answers from its own thread.
        for (int i = 0; i < 100 && a.loadingLayout.getVisibility() != View.GONE; i++) {
            Thread.sleep(10);
            idle(100);
        }
        return a;
    }

    static void idle(long millis) {
        // Advances the main looper clock by the given time and runs what came due, which is how
        // the timer, capture and brightness delays pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String thumbnail(MainActivity a) {
        // String.valueOf turns a missing Glide request into "null", so contains() fails with a
        // message instead of throwing.
        return String.valueOf(new DrawableImageViewTarget(a.thumbnailImage).getRequest());
    }

    /** The gallery's photos, oldest first: display name and file. */
    List<String[]> photos() {
        List<String[]> rows = new ArrayList<>();
        // Sorting by _id gives insertion order, so index 0 is the first saved photo and the last
        // index is the newest.
        try (Cursor c = app.getContentResolver().query(IMAGES, new String[]{"_display_name", "_data"}, null, null, "_id")) {
            while (c.moveToNext()) {
                rows.add(new String[]{c.getString(0), c.getString(1)});
            }
        }
        return rows;
    }

    /** Opens the overflow menu and taps one of its items. */
    static void menu(MainActivity a, int item) {
        a.overflowButtonLayout.performClick();
        a.popupWindow.getContentView().findViewById(item).performClick();
        idle(0);
    }

    static int icon(ImageView view) {
        // The icon is compared by the resource id Robolectric records for the drawable.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The row of the open size popup that reads text, after laying the whole list out (the screen shows only some). */
    static View sizeRow(MainActivity a, String text) {
        View content = a.popupWindow.getContentView();
        // The width is fixed at 300 and the height left unspecified, so the list grows as tall as
        // all its rows and binds every one before the search.
        content.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        content.layout(0, 0, 300, content.getMeasuredHeight());
        RecyclerView list = content.findViewById(R.id.cameraImageSizeRecycleView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.equals(((TextView) list.getChildAt(i)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // List rows use an upper-case X, as in "1280 X 720 (16 : 9)", while the size label uses a
        // lower-case x.
        throw new AssertionError("no row " + text);
    }

    /** Two fingers on view, moved from span to span2 (pixels). */
    static void pinch(View view, float span, float span2) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // Pointer ids 0 and 1 keep the two fingers distinct across events.
        props[1].id = 1;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_DOWN, 1, props, span));
        // The second finger's index, 1, is packed into the action above
        // ACTION_POINTER_INDEX_SHIFT.
        view.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, span));
        for (int step = 1; step <= 10; step++) {
            // Ten moves 10 ms apart spread the span evenly: for 200 to 400, step 5 puts the
            // fingers 300 px apart.
            view.dispatchTouchEvent(fingers(t + step * 10, MotionEvent.ACTION_MOVE, 2, props, span + (span2 - span) * step / 10));
        }
        // The second finger lifts first; the first then ends the gesture with ACTION_UP at t +
        // 200.
        view.dispatchTouchEvent(fingers(t + 200, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, span2));
        view.dispatchTouchEvent(fingers(t + 200, MotionEvent.ACTION_UP, 1, props, span2));
    }

    static MotionEvent fingers(long time, int action, int count, MotionEvent.PointerProperties[] props, float span) {
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // Both fingers sit at y 200, centred on x 500, so a span of 200 puts them at 400 and 600.
        coords[0].x = 500 - span / 2;
        coords[1].x = 500 + span / 2;
        coords[0].y = coords[1].y = 200;
        // Precision is 1 on both axes; meta state, buttons, device, edge flags, source and flags
        // are all 0.
        return MotionEvent.obtain(time, time, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void b1_previewOpensBackCameraAtSavedRatioShowsNewestImageAndLoadingLeaves() throws Exception {
        // An empty row is inserted and then filled with the fixture's JPEG, giving the thumbnail a
        // newest image to show.
        Uri old = app.getContentResolver().insert(IMAGES, new ContentValues());
        try (OutputStream out = app.getContentResolver().openOutputStream(old)) {
            out.write(CameraFixture.JPEG);
        }
        // VIEW_RATIO 1 is the 3:4 entry in b9's table, hence ratio34Mode and a 0.75 preview below.
        PrefsStore.getPrefs().edit().putInt("VIEW_RATIO", 1).apply();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Without an accelerometer there would be no listener for the lifecycle checks below to
        // count.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

        MainActivity a = open();

        // "0" is the back camera; b7 switches to "1" and back.
        assertEquals("0", a.cameraDevice.getId());
        assertNotNull(a.captureSession);
        assertTrue(a.ratio34Mode);
        assertEquals(0.75, (double) a.previewSize.getHeight() / a.previewSize.getWidth(), 0.001);
        assertEquals(R.drawable.btn_ratio_34_w, icon(a.ratioButton));
        assertTrue(thumbnail(a), thumbnail(a).contains("file://" + photos().get(0)[1]));
        assertEquals(View.GONE, a.loadingLayout.getVisibility());
        // The tilt is read while the screen lives, and no longer once it is gone.
        assertFalse(shadowOf(sensors).getListeners().isEmpty());
        controller.pause().stop().destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void b2_shutterSavesPhotoToGalleryOnBothQualityPaths() throws Exception {
        MainActivity a = open();

        // With qc_photo at its default, the file must hold the fixture's JPEG byte for byte.
        a.captureButton.performClick();
        idle(1000);
        assertEquals(1, photos().size());
        assertArrayEquals(CameraFixture.JPEG, Files.readAllBytes(new File(photos().get(0)[1]).toPath()));
        assertTrue(thumbnail(a).contains(photos().get(0)[0]));

        // Turning qc_photo off takes the other save path, whose file is only checked to be
        // non-empty.
        PrefsStore.getPrefs().edit().putBoolean("qc_photo", false).apply();
        a.captureButton.performClick();
        idle(1000);
        assertEquals(2, photos().size());
        assertTrue(new File(photos().get(1)[1]).length() > 0);
        assertTrue(thumbnail(a).contains(photos().get(1)[0]));
        assertEquals(View.GONE, a.capturingView.getVisibility());
    }

    @Test
    public void b3_timerCountsDownThenShootsAndItsIconClearsIt() throws Exception {
        MainActivity a = open();
        menu(a, R.id.actionTimerLayout);
        a.popupWindow.getContentView().findViewById(R.id.sec5Layout).performClick();
        assertEquals(View.VISIBLE, a.timerLayout.getVisibility());
        assertEquals(R.drawable.time_5_on, icon(a.timerIcon));

        a.captureButton.performClick();
        // At 2 s the countdown shows and nothing is saved; by 5.5 s in all the shot has been
        // taken.
        idle(2000);
        assertEquals(View.VISIBLE, a.captureTimerText.getVisibility());
        assertEquals(0, photos().size());
        idle(3500);
        assertEquals(1, photos().size());
        assertEquals(View.GONE, a.captureTimerText.getVisibility());

        // Tapping the timer indicator clears the timer, so the next shot lands within 500 ms.
        a.timerLayout.performClick();
        assertEquals(View.GONE, a.timerLayout.getVisibility());
        a.captureButton.performClick();
        idle(500);
        assertEquals(2, photos().size());
    }

    @Test
    public void b7_switchTurnsToFrontCameraAndBack() throws Exception {
        MainActivity a = open();
        a.switchCameraButton.performClick();
        idle(100);
        assertEquals("1", a.cameraDevice.getId());
        // The button is clickable again after a switch, so the second tap goes through.
        assertTrue(a.switchCameraButton.isClickable());
        a.switchCameraButton.performClick();
        idle(100);
        assertEquals("0", a.cameraDevice.getId());
    }

    @Test
    public void b8_torchOnFromOverflowAndOffFromItsIndicator() throws Exception {
        MainActivity a = open();
        menu(a, R.id.actionFlashLayout);
        assertTrue(a.flashOn);
        assertEquals(View.VISIBLE, a.flashLayout.getVisibility());
        // The indicator turns the torch off and becomes INVISIBLE rather than GONE.
        a.flashLayout.performClick();
        assertFalse(a.flashOn);
        assertEquals(View.INVISIBLE, a.flashLayout.getVisibility());
    }

    @Test
    public void b9_eachRatioGivesItsShapeIconAndIsKept() throws Exception {
        MainActivity a = open();
        int[][] choices = { // item, VIEW_RATIO, icon, preview height/width x 10000
                {R.id.ratio11Layout, 3, R.drawable.btn_ratio_11_w, 10000},
                {R.id.ratio34Layout, 1, R.drawable.btn_ratio_34_w, 7500},
                {R.id.ratio916Layout, 2, R.drawable.btn_ratio_916_w, 5625},
                {R.id.ratiofullLayout, 4, R.drawable.full_btn_ratio_full, 7500}};
        for (int[] c : choices) {
            a.ratioButton.performClick();
            a.popupWindow.getContentView().findViewById(c[0]).performClick();
            assertEquals(c[1], PrefsStore.getPrefs().getInt("VIEW_RATIO", 0));
            assertEquals(c[2], icon(a.ratioButton));
            // Integer division, e.g. 10000 * 1080 / 1920 = 5625 for 9:16; full screen is expected
            // to give the same 7500 as 3:4.
            assertEquals(c[3], 10000 * a.previewSize.getHeight() / a.previewSize.getWidth());
        }
        // The loop ends on full screen; 1:1 is picked last so the next open() must restore it from
        // VIEW_RATIO 3.
        assertTrue(a.fullRatioMode);
        a.ratioButton.performClick();
        a.popupWindow.getContentView().findViewById(R.id.ratio11Layout).performClick();

        MainActivity next = open();
        assertTrue(next.squareMode);
        assertEquals(R.drawable.btn_ratio_11_w, icon(next.ratioButton));
    }

    @Test
    public void b10_sizeListIsTheCameraSizesForTheModeAndAPickIsKeptAndShown() throws Exception {
        MainActivity a = open();
        assertEquals("4000 x 3000 (4 : 3)", a.saveImageSizeText.getText().toString());
        a.saveImageSizeText.performClick();
        RecyclerView list = a.popupWindow.getContentView().findViewById(R.id.cameraImageSizeRecycleView);
        assertEquals(6, list.getAdapter().getItemCount());
        sizeRow(a, "1280 X 720 (16 : 9)").performClick();
        assertEquals("1280 x 720 (16 : 9)", a.saveImageSizeText.getText().toString());
        // The pick is saved under camera "0" and mode 1; the video pick below goes to mode 2 and
        // leaves this one untouched.
        assertEquals(1280, PrefsStore.getImageSize("0", 1).width);

        a.videoModeButton.performClick(); // video mode: only the recorder's sizes under 2000 px
        menu(a, R.id.selectSaveImageSizeLayout);
        assertEquals(5, ((RecyclerView) a.popupWindow.getContentView().findViewById(R.id.cameraImageSizeRecycleView)).getAdapter().getItemCount());
        sizeRow(a, "640 X 480 (4 : 3)").performClick();
        assertEquals("640 x 480 (4 : 3)", a.saveImageSizeText.getText().toString());
        assertEquals(640, PrefsStore.getImageSize("0", 2).width);
        assertEquals(1280, PrefsStore.getImageSize("0", 1).width);
    }

    @Test
    public void b11_gridToggleIsKeptAndPinchZoomsPreviewAndPhoto() throws Exception {
        MainActivity a = open();
        pinch(a.gridView, 200, 400);
        // Doubling the finger span is expected to zoom past 1.5, and the same level scales the
        // preview.
        assertTrue(a.zoomLevel > 1.5f);
        assertEquals(a.zoomLevel, a.textureView.getScaleX(), 0.001f);
        a.captureButton.performClick();
        idle(1000);
        int w = (int) (2000 / a.zoomLevel), h = (int) (1500 / a.zoomLevel); // the centre of the 4000x3000 array
        // The crop is centred on 2000,1500 and shrinks with zoom: at zoom 2, w = 1000 and h = 750
        // give Rect(1000, 750, 3000, 2250).
        assertEquals(new Rect(2000 - w, 1500 - h, 2000 + w, 1500 + h), CameraFixture.lastCapture.get(CaptureRequest.SCALER_CROP_REGION));

        assertEquals(View.VISIBLE, a.gridView.getVisibility());
        a.findViewById(R.id.imageview_grid_btn).performClick();
        assertEquals(View.GONE, a.gridView.getVisibility());
        // The grid choice outlives the screen: a fresh open() starts with the grid hidden.
        assertEquals(View.GONE, open().gridView.getVisibility());
    }

    @Test
    public void b12_brightnessSliderSetsScreenBrightnessAndHidesAfter5s() throws Exception {
        MainActivity a = open();
        menu(a, R.id.actionSunLayout);
        assertEquals(View.VISIBLE, a.brightnessBox.getVisibility());
        a.brightnessSeekBar.setProgress(40);
        // Progress 40 gives 0.4 brightness; progress 3 gives 0.1 rather than 0.03, so low values
        // are held at a floor.
        assertEquals(0.4f, a.getWindow().getAttributes().screenBrightness, 0.001f);
        a.brightnessSeekBar.setProgress(3);
        assertEquals(0.1f, a.getWindow().getAttributes().screenBrightness, 0.001f);
        // 5.1 s of looper time passes the 5 s after which the box hides.
        idle(5100);
        assertEquals(View.INVISIBLE, a.brightnessBox.getVisibility());
        menu(a, R.id.actionSunLayout); // after the hide, the menu shows it again
        assertEquals(View.VISIBLE, a.brightnessBox.getVisibility());
    }

    @Test
    public void b13_settingsAndGalleryOpenButNotWhileRecording() throws Exception {
        MainActivity a = open();
        a.findViewById(R.id.configBtLayout).performClick();
        assertEquals(ConfigActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.thumbnailImage.performClick();
        Intent gallery = shadowOf(a).getNextStartedActivity();
        assertEquals(MyGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals("single", gallery.getBundleExtra("bundle").getString("act_gal"));
        assertEquals("", gallery.getBundleExtra("bundle").getString("radioMode"));

        a.videoModeButton.performClick();
        a.thumbnailImage.performClick();
        // In video mode the gallery is asked to open on its video tab.
        assertEquals("video", shadowOf(a).getNextStartedActivity().getBundleExtra("bundle").getString("radioMode"));

        a.captureButton.performClick();
        // In video mode the shutter starts recording; meanwhile neither the gallery nor settings
        // opens, and a toast with mg9 shows instead.
        idle(100);
        assertTrue(a.recording);
        a.thumbnailImage.performClick();
        a.findViewById(R.id.configBtLayout).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(app.getString(R.string.mg9), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void b14_backTwiceLeavesOrTheEndDialogShows() throws Exception {
        MainActivity a = open();
        // The first back press leaves the screen open and the second one finishes it.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());

        // With useEndPopup 1 in ad_settings, back shows an alert whose message is endUrl plus a
        // time parameter, and the screen stays open.
        app.getSharedPreferences("ad_settings", 0).edit().putInt("useEndPopup", 1).putString("endUrl", "http://127.0.0.1/end").apply();
        MainActivity b = open();
        b.onBackPressed();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("http://127.0.0.1/end?time="));
        assertFalse(b.isFinishing());
    }

    @Test
    public void b15_overlayPromptOpensTheSettingAndHidesOnceGranted() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity a = open();
        assertEquals(View.VISIBLE, a.overlayPermissionLayout.getVisibility());
        a.findViewById(R.id.overlayPermissionBt).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, null);
        // When the settings result comes back, the screen rechecks the permission and hides the
        // prompt once it is granted.
        assertEquals(View.GONE, a.overlayPermissionLayout.getVisibility());
    }

    @Test
    public void b16_clearadResetsTheAdStateAndTestShowsTheDeleteDialog() throws Exception {
        app.getSharedPreferences("jjpWs", 0).edit().putString("key_h_kc_name", "app").apply();
        MainActivity a = open();
        a.findViewById(R.id.clearad).performClick();
        // The 0 default passed to getLong shows that the -1 was actually written.
        assertEquals("", app.getSharedPreferences("jjpWs", 0).getString("key_h_kc_name", null));
        assertEquals(-1L, app.getSharedPreferences("jjp", 0).getLong("key_intro_action", 0));
        a.findViewById(R.id.test).performClick();
        assertEquals("영상 한개가 삭제됩니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void sizePicksFollowTheClosestRatioFromTheListsStart() throws Exception {
        MainActivity a = open();
        // Each call takes a height:width ratio and gets the first listed size with the closest
        // ratio: 9:16 gives 1920 x 1080, 3:4 gives 1440 x 1080.
        assertEquals(new Size(1920, 1080), a.pickVideoSize(9, 16));
        assertEquals(new Size(1440, 1080), a.pickVideoSize(3, 4));
        assertEquals(new Size(1080, 1080), a.pickVideoSize(1, 1));
        assertEquals(new Size(4000, 3000), a.pickPhotoSize(1080, 1440));
        a.switchCameraButton.performClick(); // the front camera has no square size
        idle(100);
        // With no square size on the front camera, 1:1 falls back to 640 x 480.
        assertEquals(new Size(640, 480), a.pickVideoSize(1, 1));
    }

    @Test
    public void savedSizeIsKeptPerCameraAndMode() {
        // Sizes are keyed by camera id and mode, so saving for "0" in mode 1 leaves camera "1" and
        // modes 2 and 3 empty.
        ImageSize size = new ImageSize();
        size.width = 1280;
        size.height = 720;
        PrefsStore.saveImageSize("0", size, 1);
        assertEquals(720, PrefsStore.getImageSize("0", 1).height);
        assertNull(PrefsStore.getImageSize("1", 1));
        assertNull(PrefsStore.getImageSize("0", 2));
        assertNull(PrefsStore.getImageSize("0", 3));
        PrefsStore.saveImageSize("1", size, 3);
        assertEquals(1280, PrefsStore.getImageSize("2", 3).width); // every other id shares camera 1's keys
        assertNull(PrefsStore.getImageSize("0", 3));
    }

    @Test
    public void busyShutterTakesOnePhotoAndZoomStaysWithinTheCamerasRange() throws Exception {
        MainActivity a = open();
        a.captureButton.performClick();
        // The second tap arrives while the first capture is busy and is expected to be dropped,
        // leaving one photo and busy cleared.
        a.captureButton.performClick();
        idle(1000);
        assertEquals(1, photos().size());
        assertFalse(a.busy);

        // A span from 200 to 1200 asks for 6x but the zoom stops at 4; three halving pinches from
        // 4 would reach 0.5, yet it stops at 1.
        pinch(a.gridView, 200, 1200);
        assertEquals(4f, a.zoomLevel, 0.001f);
        pinch(a.gridView, 400, 200);
        pinch(a.gridView, 400, 200);
        pinch(a.gridView, 400, 200);
        assertEquals(1f, a.zoomLevel, 0.001f);
    }
}
