/*
 * Robolectric tests of the launch flow. IntroActivity is started as the launcher would start it,
 * and the TedPermission screen it opens is built and answered. The tests then check whether
 * MainActivity follows, what device info reaches the local ApiServer, and what is written to the
 * preferences. setUp registers the permission provider, starts ApiServer, and clears both the last
 * posted body and the messaging token, so each test sets only what it needs. awaitDeviceInfo polls
 * the static field that the server fills from the post made after launch().
 */
package com.bratetra.mycam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.messaging.FirebaseMessaging;
import com.gun0912.tedpermission.TedPermissionActivity;
import com.gun0912.tedpermission.provider.TedPermissionProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;

import apiserver.ApiServer;
import app.ui.PrefsStore;
import appcore.AppInstance;
import referrer.ReferrerService;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The five runtime permissions that tests grant or deny together. Their order matches the five
     * results passed in launch.
     */
    static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.RECORD_AUDIO};

    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Robolectric creates no manifest providers; TedPermission takes its context from this one.
        Robolectric.setupContentProvider(TedPermissionProvider.class, "com.bratetra.mycam.tedpermissionprovider");
        ApiServer.start();
        // Clearing the last body stops a value left by an earlier test from satisfying
        // awaitDeviceInfo.
        ApiServer.lastDeviceInfo = null;
        // With the token set to null, only tests that set their own token get one.
        FirebaseMessaging.getInstance(AppInstance.getInstance()).token = null;
    }

    /** Starts the intro as the launcher does and answers TedPermission's screen. */
    IntroActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, IntroActivity.class);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launcher).setup().get();
        // The first activity the intro starts must be TedPermission's screen.
        Intent ask = shadowOf(intro).getNextStartedActivity();
        assertEquals(TedPermissionActivity.class.getName(), ask.getComponent().getClassName());
        ActivityController<TedPermissionActivity> ted = Robolectric.buildActivity(TedPermissionActivity.class, ask).setup();
        // If every permission was already granted, TedPermission requests none. Otherwise all five
        // are answered as denied (-1 is PERMISSION_DENIED), and the follow-up dialog is dismissed
        // with its negative button.
        if (shadowOf(ted.get()).getLastRequestedPermission() != null) {
            ted.get().onRequestPermissionsResult(10, PERMISSIONS, new int[]{-1, -1, -1, -1, -1});
            shadowOf(Looper.getMainLooper()).idle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        // Two seconds of looper time let the intro's posted and delayed steps run after the
        // permission result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return intro;
    }

    String awaitDeviceInfo() throws InterruptedException {
        // The loop polls at most 200 × 50 ms = 10 s. The method returns null if the server
        // received nothing.
        for (int i = 0; i < 200 && ApiServer.lastDeviceInfo == null; i++) {
            Thread.sleep(50);
        }
        return ApiServer.lastDeviceInfo;
    }

    @Test
    public void grantedWithTokenPostsDeviceInfoAndOpensMain() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        FirebaseMessaging.getInstance(AppInstance.getInstance()).token = "push-token-1";

        IntroActivity intro = launch();

        // MainActivity is started next, the intro finishes, and the token is stored under
        // "nFcmId".
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
        assertEquals("push-token-1", PrefsStore.getPrefs().getString("nFcmId", ""));
        String posted = awaitDeviceInfo();
        assertNotNull(posted);
        // The posted body holds key=value pairs, including the token and the package name.
        assertTrue(posted, posted.contains("message_key=push-token-1"));
        assertTrue(posted, posted.contains("package_name=com.bratetra.mycam"));
        // No Play Store here: the referrer stays unread for the next run; the version is saved.
        assertTrue(PrefsStore.getPrefs().getBoolean("fr", true));
        assertEquals("1.0", PrefsStore.getPrefs().getString("ver", null));
    }

    @Test
    public void grantedWithoutTokenStillOpensMain() throws Exception {
        // No push server: the token request fails and the intro goes on without a token.
        shadowOf(app).grantPermissions(PERMISSIONS);

        IntroActivity intro = launch();

        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
        // Wrapping the body in & lets an empty message_key match whether it comes first, in the
        // middle or last.
        assertTrue(("&" + awaitDeviceInfo() + "&").contains("&message_key=&"));
    }

    @Test
    public void deniedFinishesIntro() {
        IntroActivity intro = launch();

        // With nothing granted, launch answers with denials and the intro finishes.
        assertTrue(intro.isFinishing());
        // Only the system's permission request was started, no main screen.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).getNextStartedActivity().getAction());
        // After the system permission request, nothing else was started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void playStoreReferrerIsReadOnce() throws Exception {
        final Bundle referrer = new Bundle();
        referrer.putString("install_referrer", "utm_source=ad&utm_medium=cpc");
        // The binder carries an in-process ReferrerService, so binding to the store's service
        // returns an object whose getInstallReferrer gives this bundle.
        Binder binder = new Binder();
        binder.attachInterface(new ReferrerService() {
            @Override
            public Bundle getInstallReferrer() {
                return referrer;
            }

            @Override
            public IBinder asBinder() {
                return null;
            }
        }, ReferrerService.DESCRIPTOR);

        // With a Play Store that serves the referrer, the first run reads it and clears "fr".
        ComponentName store = new ComponentName("com.android.vending",
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        PackageInfo vending = new PackageInfo();
        vending.packageName = "com.android.vending";
        vending.versionCode = 80837300;
        shadowOf(app.getPackageManager()).installPackage(vending);
        // The store package is installed and its referrer service is registered for the bind
        // action, so the intro's bind request resolves to it and receives this binder.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForService(store,
                new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        shadowOf(app).setComponentNameAndServiceForBindService(store, binder);

        Robolectric.buildActivity(IntroActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // "fr" becomes false once the referrer has been read.
        assertFalse(PrefsStore.getPrefs().getBoolean("fr", true));
    }

    @Test
    public void parseQuerySplitsPairs() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).get();
        // Pairs are split on & and each pair on =. "x=1=2" keeps only "1", and "flag" without =
        // maps to an empty string, giving three entries.
        HashMap<String, String> map = intro.parseQuery("src=ad&x=1=2&flag");

        assertEquals(3, map.size());
        assertEquals("ad", map.get("src"));
        assertEquals("1", map.get("x"));
        assertEquals("", map.get("flag"));
        // A null query gives an empty map rather than an exception.
        assertTrue(intro.parseQuery(null).isEmpty());
    }
}
