/*
 * Drives a Robolectric start of the app in up to forty rounds. Each round builds every newly
 * started activity and gives attached TextureViews their surface. It then answers each activity's
 * latest permission request once, advances the main looper by 250 ms and collects the next started
 * intent. After the loop, the last activity that is not finishing counts as the shown screen, and
 * its decor view is drawn into a PNG.
 */
package com.bratetra.mycam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import apiserver.ApiServer;
import mediastore.MediaStoreProvider;

/**
 * Starts the app the way its host does (not a test; run with mvn -B test -Dtest=AppStart): with the
 * stand-ins of stubs/ in place (the local API server, the media store) and Robolectric's camera,
 * it creates the manifest's providers, launches the launcher activity, grants each permission the
 * app asks for as a user does, and builds every activity the app starts while the main looper
 * runs, giving each TextureView its surface as the device's first draw does. It prints the screen
 * that shows at the end and saves a picture of it as start.png in the build folder (target/ by
 * default). Native graphics, so that the picture shows the drawn views.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /** As a device does at a TextureView's first hardware draw, which Robolectric does not do. */
    static void giveSurfaces(View view) {
        // A view gets a surface only if it is attached, has none yet and has a listener;
        // provideSurface calls that listener, and views that already have a surface keep it in
        // later rounds. A TextureView is not a ViewGroup, so the search stops there.
        if (view instanceof TextureView && view.isAttachedToWindow() && !((TextureView) view).isAvailable()
                && ((TextureView) view).getSurfaceTextureListener() != null) {
            CameraFixture.provideSurface((TextureView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                giveSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        ApiServer.start();
        // MediaStoreProvider is registered under the media authority before any provider or
        // activity is created, so their queries reach it from the start.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        CameraFixture.install(app);
        // Every provider in the manifest is created by class name under its own authority before
        // the launcher activity runs.
        for (ProviderInfo provider : pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(
                    Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }

        List<Activity> activities = new ArrayList<>();
        // Holds requests already answered, so a request object that getLastRequestedPermission
        // returns again in a later round is skipped.
        Set<ShadowActivity.PermissionsRequest> answered = new HashSet<>();
        Intent intent = pm.getLaunchIntentForPackage(app.getPackageName());
        System.out.println("AppStart: launching " + intent.getComponent().getClassName());
        // Forty rounds of 250 ms of looper time give the app 10 000 ms of simulated time to reach
        // its final screen; the loop never ends early.
        for (int round = 0; round < 40; round++) {
            // Drains every intent started so far. The first pass begins with the launch intent,
            // later passes with the intent fetched at the end of the round before.
            for (; intent != null; intent = shadowOf(app).getNextStartedActivity()) {
                if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                    continue; // the system's permission dialog: answered below, as a user grants
                }
                // The package manager finds the activity class for both explicit intents and
                // intents that name only an action.
                ResolveInfo target = pm.resolveActivity(intent, 0);
                if (target == null) {
                    System.out.println("AppStart: nothing handles " + intent);
                    continue;
                }
                System.out.println("AppStart: started " + target.activityInfo.name);
                // setup() takes the activity to resumed and visible, so its views are laid out
                // before giveSurfaces looks for attached TextureViews.
                activities.add(Robolectric.buildActivity(
                        Class.forName(target.activityInfo.name).asSubclass(Activity.class), intent).setup().get());
            }
            for (Activity activity : new ArrayList<>(activities)) {
                giveSurfaces(activity.getWindow().getDecorView());
                ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                if (request != null && answered.add(request)) {
                    // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so
                    // every requested permission is reported as granted.
                    int[] results = new int[request.requestedPermissions.length];
                    // The grant is made in the shadow application first, so a permission check
                    // inside the callback already sees it.
                    shadowOf(app).grantPermissions(request.requestedPermissions);
                    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                }
            }
            // The real sleep lets work on other real threads move on, since idleFor advances only
            // the main looper's clock.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            // Takes the first activity started during this round; the inner loop of the next round
            // drains the rest.
            intent = shadowOf(app).getNextStartedActivity();
        }

        Activity shown = null;
        // Activities are in start order, so this keeps the last one that is not finishing.
        for (Activity activity : activities) {
            if (!activity.isFinishing()) shown = activity;
        }
        System.out.println("AppStart: the screen at the end is " + (shown == null ? "none" : shown.getClass().getName()));
        if (shown != null) {
            View decor = shown.getWindow().getDecorView();
            // The size comes from the decor view's layout on Robolectric's display; createBitmap
            // throws if either side is 0.
            Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(picture));
            // <build folder>/test-classes/com/bratetra/mycam/AppStart.class -> <build folder>/start.png
            File png = new File(new File(ClassLoader.getSystemResource("com/bratetra/mycam/AppStart.class").toURI())
                    .getParentFile().getParentFile().getParentFile().getParentFile().getParentFile(), "start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value 100 has no effect.
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("AppStart: picture saved to " + png);
        }
    }
}
