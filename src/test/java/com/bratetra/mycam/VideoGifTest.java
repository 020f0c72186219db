/*
 * Robolectric tests of MainActivity's video and GIF modes, from shutter presses through to rows in
 * the media store and the frame viewer. setUp registers the media store and permission providers,
 * installs the camera fixture and a 720p camcorder profile, and grants all runtime permissions.
 * start() then opens the screen, answers the permission screen and waits until both the camera
 * device and the capture session exist. Saving and capture work finish later, so checks go through
 * waitFor, which alternates main-looper time with real sleeps. saved() and bytesOf() read the
 * results back through the content resolver, counting only published rows.
 */
package com.bratetra.mycam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.bratetra.mycam.common.MyViewPager;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.gun0912.tedpermission.TedPermissionActivity;
import com.gun0912.tedpermission.provider.TedPermissionProvider;

import app.ui.PrefsStore;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoGifTest {

    /**
     * Fixed bytes written as the recorded take. The saved video must contain exactly these bytes.
     */
    private static final byte[] VIDEO = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};

    private ContentResolver resolver;
    /**
     * Kept so that tests can drive the lifecycle, for example pausing and stopping mid-recording.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(mediastore.MediaStoreProvider.class, "media");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        CameraFixture.install(RuntimeEnvironment.getApplication());
        // The 720p profile prepareRecorder reads its rates from.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P, ShadowCamcorderProfile.createProfile(
                60, CamcorderProfile.QUALITY_720P, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                10000000, 30, 1280, 720, MediaRecorder.AudioEncoder.AAC, 96000, 48000, 1));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.RECORD_AUDIO);
        Robolectric.setupContentProvider(TedPermissionProvider.class, "com.bratetra.mycam.tedpermissionprovider");
    }

    /** Starts the screen as IntroActivity does (BaseActivity.launchScreen) and opens the camera. */
    private void start() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        // The texture gets its surface, and the TedPermission screen started by MainActivity is
        // built so that the granted permissions are reported back.
        CameraFixture.provideSurface(activity.textureView);
        Robolectric.buildActivity(TedPermissionActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        // The wait holds until both the camera device and the capture session are set, so presses
        // that follow meet an open camera.
        waitFor(() -> activity.cameraDevice != null && activity.captureSession != null);
    }

    /** Runs the main looper until the condition holds; worker threads and timers run meanwhile. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // It runs at most 500 rounds of 50 ms looper time plus a 20 ms real sleep. If the
        // condition still fails, the assertion ends the test with "timed out".
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Display names of the published (no longer pending) rows under the given store uri. */
    private ArrayList<String> saved(Uri uri) {
        ArrayList<String> names = new ArrayList<>();
        try (Cursor c = resolver.query(uri, new String[]{"_display_name", "is_pending"}, null, null, null)) {
            while (c.moveToNext()) {
                // Rows whose is_pending is not 0 are still being written, so they are skipped.
                if (c.getInt(1) == 0) names.add(c.getString(0));
            }
        }
        return names;
    }

    private byte[] bytesOf(Uri uri, String name) throws Exception {
        // The row's _data column gives a file path, and the file's bytes are read directly.
        try (Cursor c = resolver.query(uri, new String[]{"_data"}, "_display_name = ?", new String[]{name}, null)) {
            c.moveToFirst();
            return Files.readAllBytes(new File(c.getString(0)).toPath());
        }
    }

    /** Video mode and a shutter press; the recorder then writes the take, as the device would. */
    private MediaRecorder startRecording() throws Exception {
        // videoBt switches to video mode, captureBt starts the take, and the recorder's state
        // confirms it is recording.
        activity.findViewById(R.id.videoBt).performClick();
        activity.findViewById(R.id.captureBt).performClick();
        waitFor(() -> activity.recording);
        MediaRecorder recorder = activity.mediaRecorder;
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        // The shadow recorder does not write the file itself, so the test fills the cache file
        // named by videoFileName.
        try (FileOutputStream out = new FileOutputStream(new File(activity.getCacheDir(), activity.videoFileName))) {
            out.write(VIDEO);
        }
        return recorder;
    }

    private void waitForSavedVideo() throws Exception {
        // Exactly one published video, ending in .mp4, holding the VIDEO bytes.
        waitFor(() -> saved(MediaStore.Video.Media.EXTERNAL_CONTENT_URI).size() == 1);
        String name = saved(MediaStore.Video.Media.EXTERNAL_CONTENT_URI).get(0);
        assertTrue(name.endsWith(".mp4"));
        assertArrayEquals(VIDEO, bytesOf(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, name));
    }

    // B4 + F1: the stored length shows in video mode, limits the recorder and counts down; a
    // second shutter press stops the take, which lands in the gallery.
    @Test
    public void shutterRecordsCountsDownAndSavesVideo() throws Exception {
        // 180000 ms is three minutes, shown as 03:00 once video mode is on.
        PrefsStore.setVrRecordingMs(180000);
        start();
        activity.findViewById(R.id.videoBt).performClick();
        assertEquals("남은시간 03:00", text(R.id.videoDurationView));

        long started = System.currentTimeMillis();
        MediaRecorder recorder = startRecording();
        // The recorder's maximum duration is the stored length in ms.
        assertEquals(180000, shadowOf(recorder).getMaxDuration());
        // The GIF button takes no tap while recording.
        assertFalse(activity.findViewById(R.id.gifBt).isEnabled());
        // The frame the saved video (the store's first row) will give.
        ShadowMediaMetadataRetriever.addFrame(activity, ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1),
                1, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // The label moves to 02:59 only after a tick.
        waitFor(() -> text(R.id.videoDurationView).equals("남은시간 02:59"));
        // The first second is counted after it has passed.
        assertTrue(System.currentTimeMillis() - started >= 1000);

        // The second press ends recording at once and returns the recorder to its initial state.
        // The save then completes in the background.
        activity.findViewById(R.id.captureBt).performClick();
        assertFalse(activity.recording);
        assertEquals(ShadowMediaRecorder.STATE_INITIAL, shadowOf(recorder).getState());
        waitForSavedVideo();
        shadowOf(Looper.getMainLooper()).idle();
        // After the save, the label is back to the full length and the stop toast has been shown.
        assertEquals("남은시간 03:00", text(R.id.videoDurationView));
        assertEquals("VIDEO 촬영을 종료합니다.", ShadowToast.getTextOfLatestToast());
        // The thumbnail loads the video's frame.
        assertTrue(String.valueOf(new DrawableImageViewTarget(activity.thumbnailImage).getRequest()).contains("model=android.graphics.Bitmap@"));
    }

    // B4: the take also ends, and is kept, when the chosen length runs out: the countdown reaching
    // zero or the recorder reporting its maximum duration.
    @Test
    public void recordingStopsAtTheLimit() throws Exception {
        start();
        startRecording();
        // One second of the length left: the next tick reaches zero.
        activity.videoRemainMillis = 1000;
        // The countdown reaching zero stops the take, and the take is saved like a manual stop.
        waitFor(() -> !activity.recording);
        waitForSavedVideo();

        MediaRecorder recorder = startRecording();
        // The max-duration event, fired by hand, stops the second take before onInfo returns. The
        // store then holds two videos.
        shadowOf(recorder).getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        assertFalse(activity.recording);
        waitFor(() -> saved(MediaStore.Video.Media.EXTERNAL_CONTENT_URI).size() == 2);
    }

    /** A device's recorder stopped before it has received any data: stop fails. */
    @Implements(MediaRecorder.class)
    public static class NoDataRecorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            throw new RuntimeException("stop failed.");
        }
    }

    // B4: a take stopped before any data reached the recorder has no video: nothing is saved, and
    // the recorder is reset for the next take.
    @Test
    @Config(shadows = NoDataRecorder.class)
    public void takeStoppedBeforeAnyDataIsDroppedAndTheRecorderReset() throws Exception {
        start();
        activity.findViewById(R.id.videoBt).performClick();
        activity.findViewById(R.id.captureBt).performClick();
        waitFor(() -> activity.recording);
        MediaRecorder recorder = activity.mediaRecorder;

        // The stop press meets the throwing stop(). Recording still ends, the recorder is back in
        // its initial state, and the capture button shows circle_btn again.
        activity.findViewById(R.id.captureBt).performClick();
        assertFalse(activity.recording);
        assertEquals(ShadowMediaRecorder.STATE_INITIAL, shadowOf(recorder).getState());
        assertEquals(R.drawable.circle_btn, shadowOf(activity.captureButton.getDrawable()).getCreatedFromResId());
        // A short real wait and an idle give any save time to run. The query then counts all rows,
        // pending or not, and expects none.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        try (Cursor c = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    // B4: leaving the screen mid-recording throws the take away.
    @Test
    public void leavingMidRecordingDiscardsTake() throws Exception {
        start();
        startRecording();
        // The path of the take in progress, checked after leaving the screen.
        File take = new File(activity.getCacheDir(), activity.videoFileName);

        // Pausing and stopping end the recording and remove the cache file. No row is published
        // even after 200 ms.
        controller.pause().stop();

        assertFalse(activity.recording);
        assertFalse(take.exists());
        Thread.sleep(200);
        assertEquals(0, saved(MediaStore.Video.Media.EXTERNAL_CONTENT_URI).size());
    }

    /** GIF mode and n shutter presses, each waiting for its frame. */
    private void shootGifFrames(int n) throws InterruptedException {
        activity.findViewById(R.id.gifBt).performClick();
        for (int i = 1; i <= n; i++) {
            activity.findViewById(R.id.captureBt).performClick();
            final int count = i;
            // Each press must add its frame and clear busy before the next press, so frames never
            // overlap. count is a final copy for the lambda.
            waitFor(() -> activity.capturedFiles.size() == count && !activity.busy);
        }
    }

    /** A frame's width x height. */
    private static String size(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the header is read and no bitmap is allocated, while
        // outWidth and outHeight hold the size.
        BitmapFactory.decodeFile(path, options);
        return options.outWidth + "x" + options.outHeight;
    }

    // B5: each shutter press adds a frame to the n/10 counters; finish makes one animated GIF of
    // them, showing progress, and saves it to the gallery.
    @Test
    public void framesBecomeSavedAnimatedGif() throws Exception {
        start();
        shootGifFrames(1);
        // A timed frame comes from the preview too, the size of the others.
        MainScreenTest.menu(activity, R.id.actionTimerLayout);
        activity.popupWindow.getContentView().findViewById(R.id.deleteBox).performClick();
        activity.findViewById(R.id.captureBt).performClick();
        waitFor(() -> activity.capturedFiles.size() == 2 && !activity.busy);
        assertEquals(size(activity.capturedFiles.get(0)), size(activity.capturedFiles.get(1)));
        // Both counters update: the first shows n out of 10, the circular one shows n alone.
        assertEquals("2/10", text(R.id.gifCount));
        assertEquals("2", text(R.id.circularGifCount));

        // Finish sets busy and shows convertLayout at once. Building and saving the GIF finish
        // later, which is why waitFor follows.
        activity.findViewById(R.id.btn_gifFinish).performClick();
        assertTrue(activity.busy);
        assertEquals(View.VISIBLE, activity.convertLayout.getVisibility());
        waitFor(() -> saved(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size() == 1);
        waitFor(() -> !activity.busy && activity.capturedFiles.isEmpty());

        String name = saved(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).get(0);
        assertTrue(name.endsWith(".gif"));
        byte[] gif = bytesOf(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, name);
        // GifHeaderParser counts two frames, one per captured file. Afterwards the counter reads
        // 0/10 and convertLayout is hidden again.
        assertEquals(2, new GifHeaderParser().setData(gif).parseHeader().getNumFrames());
        assertEquals("0/10", text(R.id.gifCount));
        assertEquals(View.GONE, activity.convertLayout.getVisibility());
    }

    // B5: finish with fewer than two frames only tells the user to take more.
    @Test
    public void finishWithOneFrameShowsMg10() throws Exception {
        start();
        shootGifFrames(1);

        // With one frame, finish only shows the mg10 dialog. busy stays false and the frame is
        // kept.
        activity.findViewById(R.id.btn_gifFinish).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.mg10),
                ((TextView) dialog.findViewById(R.id.custom_alert_content)).getText().toString());
        assertFalse(activity.busy);
        assertEquals(1, activity.capturedFiles.size());
    }

    // B6: with frames, the thumbnail opens the viewer on them; a frame deleted there leaves the
    // main screen's frames too.
    @Test
    public void thumbnailPreviewsFramesAndDeleteRemovesOne() throws Exception {
        start();
        shootGifFrames(2);
        // A copy, because the delete later changes the activity's own list.
        ArrayList<String> frames = new ArrayList<>(activity.capturedFiles);

        activity.findViewById(R.id.captureImage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The thumbnail starts TakedPhotoActivity with its extras inside a nested "bundle" extra.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TakedPhotoActivity.class.getName(), intent.getComponent().getClassName());
        Bundle extras = intent.getBundleExtra("bundle");
        assertEquals(frames, extras.getSerializable("fileList"));
        assertTrue(extras.getBoolean("isPreview"));
        assertTrue(extras.getBoolean("isGIF"));

        // The viewer gets the list as a device hands it over: a copy.
        extras.putSerializable("fileList", new ArrayList<>(frames));
        TakedPhotoActivity viewer = Robolectric.buildActivity(TakedPhotoActivity.class, intent).setup().get();
        // The wait holds until the adapter exists and holds both frames.
        waitFor(() -> viewer.pagerAdapter != null && viewer.pagerAdapter.getCount() == 2);
        MyViewPager pager = viewer.findViewById(R.id.image_pager);
        // Delete is pressed on the first page and confirmed with the dialog's OK button.
        pager.getChildAt(0).findViewById(R.id.deleteBt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_okBt).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The main screen drops the frame too: its list equals the viewer's and the counter reads
        // 1/10.
        assertEquals(1, activity.capturedFiles.size());
        assertEquals(viewer.fileList, activity.capturedFiles);
        assertEquals("1/10", text(R.id.gifCount));
    }
}
