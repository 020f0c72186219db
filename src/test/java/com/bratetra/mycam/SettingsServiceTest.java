/*
 * Robolectric tests that drive the settings screen and the floating icon service through real
 * clicks, touches and key events. They then check the results in PrefsStore, the started-service
 * queue, toasts, the service's shadowed window manager and the media store. Each settings test
 * opens ConfigActivity through openSettings, so a second call builds a fresh instance that can
 * only show what the first one stored. The service tests build BgIconService2 directly and look at
 * the views it has added to its window manager. Tests call idle() after actions whose effect is
 * posted to the main looper, before asserting on that effect.
 */
package com.bratetra.mycam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Size;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import app.ui.PrefsStore;

import camera.photo.PhotoCamera;

import com.gun0912.tedpermission.provider.TedPermissionProvider;
import com.obnovia.sdk.util.L;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The Robolectric runner gives each test its own application, so granted permissions, started
 * services and toasts from one test are not seen by the next.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsServiceTest {

    private Application app;

    @Before
    public void setUp() {
        // The media store provider is registered under the "media" authority, so
        // tapOnIconSavesPhotoToGallery can query the saved photo through the content resolver.
        Robolectric.setupContentProvider(mediastore.MediaStoreProvider.class, "media");
        app = RuntimeEnvironment.getApplication();
    }

    /** Settings as MainActivity.openConfig opens it. */
    private ActivityController<ConfigActivity> openSettings() {
        Intent intent = new Intent(app, ConfigActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        // setup() drives the activity through create, start and resume and makes it visible. Click
        // handlers and the initial switch and label states are therefore in place when a test
        // reads them.
        return Robolectric.buildActivity(ConfigActivity.class, intent).setup();
    }

    private void idle() {
        // Runs every task already queued on the main looper, such as work posted by the switch
        // handler or by the drop at the end of a drag.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static java.util.List<View> windowViews(BgIconService2 service) {
        // The shadow records each view the service adds to its window manager until it is removed.
        // Tests use this to see whether the icon, the preview texture or the delete box is on
        // screen.
        return ((ShadowWindowManagerImpl) Shadow.extract(service.windowManager)).getViews();
    }

    private static void touch(View v, int action, float x, float y) {
        // downTime, eventTime and meta state are all 0. The drag test treats x and y as offsets
        // from the ACTION_DOWN point at (0, 0).
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        // The event goes back to the pool once dispatchTouchEvent has returned, so each call uses
        // a new event.
        e.recycle();
    }

    // F1: a length picked in the popup is stored in ms, shown, and shown again on the next visit.
    @Test
    public void recordingLengthIsStoredAndShown() {
        ConfigActivity activity = openSettings().get();
        TextView recordTimeText = activity.findViewById(R.id.recordTimeText);
        // With nothing stored yet, the label shows the default length.
        assertEquals("1분", recordTimeText.getText().toString());

        // Clicking the row shows the popup. It is read from the activity field so that its content
        // view can be searched for the option rows.
        activity.findViewById(R.id.recordTimeLayout).performClick();
        PopupWindow popup = activity.recordTimePopup;
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.min3Layout).performClick();

        // The three-minute option is stored as 3 × 60 × 1000 = 180000 ms, the label updates, and
        // the popup closes itself.
        assertEquals(180000L, PrefsStore.getVrRecordingMs());
        assertEquals("3분", recordTimeText.getText().toString());
        assertFalse(popup.isShowing());

        // A second pick, 30 × 60 × 1000 = 1800000 ms, shows that a later choice overwrites the
        // earlier one.
        activity.findViewById(R.id.recordTimeLayout).performClick();
        activity.recordTimePopup.getContentView().findViewById(R.id.min30Layout).performClick();
        assertEquals(1800000L, PrefsStore.getVrRecordingMs());

        // A new instance builds its label from the stored value, so the 30-minute choice is still
        // shown after leaving Settings.
        TextView again = openSettings().get().findViewById(R.id.recordTimeText);
        assertEquals("30분", again.getText().toString());
    }

    // F2: the switch starts the service, and turning it off stops the running service.
    @Test
    public void floatingShutterSwitchStartsAndStopsService() {
        ConfigActivity activity = openSettings().get();
        Switch serviceSwitch = activity.findViewById(R.id.themeSetSwitch);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.themeSwitchLayout).getVisibility());
        // The switch starts unchecked because no on flag has been stored.
        assertFalse(serviceSwitch.isChecked());

        // Turning the switch on queues a start of BgIconService2 and stores the on flag.
        serviceSwitch.performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BgIconService2.class.getName(), started.getComponent().getClassName());
        assertTrue(PrefsStore.isDrOver());

        // The queued intent is used to build and create a real service instance, so the second
        // click has a running service to stop.
        BgIconService2 service = Robolectric.buildService(BgIconService2.class, started).create().get();
        serviceSwitch.performClick();
        // Idling lets any posted stop work run before the service and the flag are checked.
        idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(PrefsStore.isDrOver());
    }

    // F2: a stored "on" with no running service is cleared, so the switch shows off.
    @Test
    public void staleServiceFlagIsCleared() {
        // The stored flag says on, but nothing has started the service, so opening Settings has to
        // reset the flag.
        PrefsStore.setDrOver(true);
        Switch serviceSwitch = openSettings().get().findViewById(R.id.themeSetSwitch);
        assertFalse(serviceSwitch.isChecked());
        assertFalse(PrefsStore.isDrOver());
        // No start is queued, so the screen clears the flag instead of starting the service again.
        assertNull(shadowOf(app).getNextStartedService());
    }

    // F3: the date-text switch is kept, the version shows, and back and the title close Settings.
    @Test
    public void dateTextVersionAndClose() {
        // The version label is built from the "ver" preference with "v " in front, so writing
        // "1.2.3" first makes the expected text "v 1.2.3".
        PrefsStore.getPrefs().edit().putString("ver", "1.2.3").apply();
        ConfigActivity activity = openSettings().get();
        assertEquals("v 1.2.3", ((TextView) activity.findViewById(R.id.versionText)).getText().toString());

        // One click turns useDateText on. The second instance shows the switch checked, so the
        // state is read back from the preferences.
        activity.findViewById(R.id.useDateTextSwitch).performClick();
        assertTrue(PrefsStore.getPrefs().getBoolean("useDateText", false));
        assertTrue(((Switch) openSettings().get().findViewById(R.id.useDateTextSwitch)).isChecked());

        // The toolbar arrow row and the title both finish the activity. The title is tested on a
        // separate instance because the first one is already finishing.
        activity.findViewById(R.id.toolbar_arrowLayout).performClick();
        assertTrue(activity.isFinishing());
        ConfigActivity other = openSettings().get();
        other.findViewById(R.id.toolbar_title).performClick();
        assertTrue(other.isFinishing());
    }

    private static void keys(ConfigActivity activity, int... codes) {
        // Each code is sent as a down/up pair through dispatchKeyEvent, in the order given.
        for (int code : codes) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
    }

    // F4: up, down, up, down, up, up, down, down turns logging on; another key starts over.
    @Test
    public void volumeSequenceEnablesLogging() {
        // L's flag is static and would carry over between tests, so it is forced off here and
        // again at the end.
        L.setLogEnable(false);
        ConfigActivity activity = openSettings().get();
        int up = KeyEvent.KEYCODE_VOLUME_UP, down = KeyEvent.KEYCODE_VOLUME_DOWN;

        // Without the reset by KEYCODE_A these presses would complete the sequence.
        keys(activity, up, down, up, KeyEvent.KEYCODE_A, down, up, up, down, down);
        // The partial match is dropped at KEYCODE_A, and the six volume presses after it are too
        // few for the eight-key sequence.
        assertFalse(L.logEnabled);

        // A leading non-volume key leaves no partial match behind. The eight volume presses then
        // turn logging on and show a toast.
        keys(activity, KeyEvent.KEYCODE_A, up, down, up, down, up, up, down, down);
        assertTrue(L.logEnabled);
        assertEquals("LOG ENABLE", ShadowToast.getTextOfLatestToast());
        L.setLogEnable(false);
    }

    // G1: a tap on the icon takes a silent photo with the back camera and saves it to the gallery.
    @Test
    @Config(shadows = {CameraFixture.StillCapture.class, CameraFixture.JpegImage.class})
    public void tapOnIconSavesPhotoToGallery() throws Exception {
        // CameraFixture.install prepares the camera the service opens. The shadows named in
        // @Config take over the still capture and the image it produces.
        CameraFixture.install(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        BgIconService2 service = Robolectric.buildService(BgIconService2.class).create().get();
        // A down and an up at the same point with no move is a tap, and it adds the preview
        // texture to the service's window.
        touch(service.iconView, MotionEvent.ACTION_DOWN, 10, 10);
        touch(service.iconView, MotionEvent.ACTION_UP, 10, 10);
        assertTrue(windowViews(service).contains(service.textureView));

        // The preview needs its surface first, so the fixture provides one. One second of looper
        // time then lets the camera open and start the capture.
        CameraFixture.provideSurface(service.textureView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The still capture and its save run on the capture thread, then end on the main looper.
        for (int i = 0; i < 300 && service.textureView != null; i++) {
            Thread.sleep(10);
            idle();
        }
        assertNull(service.textureView);
        assertEquals("사진을 저장 하였습니다.", ShadowToast.getTextOfLatestToast());
        try (Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.IS_PENDING}, null, null, null)) {
            // There is exactly one image row. Its file holds the fixture's JPEG bytes unchanged,
            // and IS_PENDING is 0, so the row is published.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertArrayEquals(CameraFixture.JPEG, Files.readAllBytes(new File(c.getString(0)).toPath()));
            assertEquals(0, c.getInt(1));
        }
        // The preview took the screen's shape; the still size follows the wanted ratio.
        DisplayMetrics screen = app.getResources().getDisplayMetrics();
        // The preview's ratio fields hold the display size in pixels.
        assertEquals(screen.widthPixels, PhotoCamera.instance.textureView.ratioWidth);
        assertEquals(screen.heightPixels, PhotoCamera.instance.textureView.ratioHeight);
        // With the sizes this fixture offers, a request for the 9:16 ratio resolves to 1920 x
        // 1080.
        assertEquals(new Size(1920, 1080), PhotoCamera.instance.findClosestAllSize(9, 16));
        // The picture's own thread has ended.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("HightQualityPicture")) {
                thread.join(1000);
                assertFalse(thread.isAlive());
            }
        }
    }

    // G1: the icon hides while the main camera screen is open and comes back when it closes.
    @Test
    public void iconHidesWhileMainScreenIsOpen() {
        CameraFixture.install(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // MainActivity asks for permissions through TedPermission, which needs this provider
        // registered.
        Robolectric.setupContentProvider(TedPermissionProvider.class, "com.bratetra.mycam.tedpermissionprovider");
        PrefsStore.setDrOver(true);
        BgIconService2 service = Robolectric.buildService(BgIconService2.class).create().get();
        // On create the service adds its icon to the window manager.
        assertTrue(windowViews(service).contains(service.iconView));
        // The device lists the started service as running.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, BgIconService2.class);
        // The shadow ActivityManager now reports BgIconService2 as running to any code that lists
        // running services.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

        Intent intent = new Intent(app, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        // Once MainActivity is resumed and posted work has run, the icon is GONE.
        assertEquals(View.GONE, service.iconView.getVisibility());

        // Tearing the screen down through pause, stop and destroy makes the icon VISIBLE again.
        main.pause().stop().destroy();
        idle();
        assertEquals(View.VISIBLE, service.iconView.getVisibility());
    }

    // G1: a drag shows the delete box; a drop elsewhere removes it, a drop on it ends the service.
    @Test
    public void dragOntoDeleteMarkEndsService() {
        BgIconService2 service = Robolectric.buildService(BgIconService2.class).create().get();
        View icon = service.iconView;

        touch(icon, MotionEvent.ACTION_DOWN, 0, 0);
        // A 60-pixel horizontal move counts as a drag, and it adds the delete box at full alpha.
        touch(icon, MotionEvent.ACTION_MOVE, 60, 0);
        idle();
        assertTrue(windowViews(service).contains(service.delIconView));
        assertEquals(1f, service.delIcon.getAlpha(), 0f);
        // Releasing away from the box removes it and nulls delIconView, and the service keeps
        // running.
        touch(icon, MotionEvent.ACTION_UP, 60, 0);
        idle();
        assertNull(service.delIconView);
        assertFalse(shadowOf(service).isStoppedBySelf());

        // The icon's position before the second drag is the origin for the drop offset.
        int startX = service.iconParams.x, startY = service.iconParams.y;
        touch(icon, MotionEvent.ACTION_DOWN, 0, 0);
        // The first move creates the delete box, so delParams is set before the offset is
        // computed.
        touch(icon, MotionEvent.ACTION_MOVE, 0, 60);
        // The offset puts the icon's centre on the box's centre: box x + half the box width − half
        // the icon width − start x. For example, box x 400, box width 200, icon width 100 and
        // start 0 give 400 + 100 − 50 − 0 = 450.
        float dx = service.delParams.x + service.delParams.width / 2f - service.iconParams.width / 2f - startX;
        float dy = service.delParams.y + service.delParams.height / 2f - service.iconParams.height / 2f - startY;
        touch(icon, MotionEvent.ACTION_MOVE, dx, dy);
        touch(icon, MotionEvent.ACTION_UP, dx, dy);
        idle();
        // Dropping on the box makes the service stop itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
