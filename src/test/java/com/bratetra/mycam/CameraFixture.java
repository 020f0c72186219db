/*
 * Sets up two Robolectric cameras with their characteristics and a 720p camcorder profile each,
 * and supplies shadows that turn still captures into JPEG images. install registers the cameras
 * and clears lastCapture. StillCapture records each request and posts a frame to every target
 * surface. JpegImage then makes each image read from the ImageReader report JPEG as its single
 * plane. provideSurface gives a preview TextureView the SurfaceTexture it waits for.
 */
package com.bratetra.mycam;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.media.CamcorderProfile;
import android.media.Image;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;

/**
 * The device for camera tests: a back camera "0" and a front camera "1" in Robolectric's
 * ShadowCameraManager. For a still capture through an ImageReader, add the two shadows below to
 * the test's {@code @Config(shadows = {CameraFixture.StillCapture.class, CameraFixture.JpegImage.class})}:
 * each capture then posts one frame holding {@link #JPEG} to the ImageReaders it targets.
 */
public final class CameraFixture {
    /** The bytes every still capture delivers: a 40x30 JPEG. */
    public static final byte[] JPEG = jpeg();
    /**
     * Both cameras report this 4000x3000 active array, a 4:3 area that matches the back camera's
     * largest JPEG size.
     */
    public static final Rect ACTIVE_ARRAY = new Rect(0, 0, 4000, 3000);
    /** The last request a still capture received. */
    public static CaptureRequest lastCapture;

    /**
     * Back "0": 4000x3000 ... 640x480 with a square size, zoom up to 4. Front "1": no square size,
     * zoom up to 2. Both record at 720p.
     */
    public static void install(Context context) {
        // Cleared so that a test reads only its own capture, because the static field is shared
        // between tests.
        lastCapture = null;
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(manager).addCamera("0", camera(CameraCharacteristics.LENS_FACING_BACK, 4f,
                new Size(4000, 3000), new Size(1920, 1080), new Size(1440, 1080), new Size(1280, 720),
                new Size(1080, 1080), new Size(640, 480)));
        shadowOf(manager).addCamera("1", camera(CameraCharacteristics.LENS_FACING_FRONT, 2f,
                new Size(2592, 1944), new Size(1920, 1080), new Size(1280, 720), new Size(640, 480)));
        // Profiles are keyed by numeric camera id, so 0 and 1 line up with the string ids "0" and
        // "1" added above.
        for (int id = 0; id < 2; id++) { // the 720p recording profile
            // In CamcorderProfile's field order: duration 60, H.264 at 10 000 000 bit/s and 30
            // frames per second at 1280x720, then AAC at 96 000 bit/s, 48 000 Hz, 1 channel.
            ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_720P, ShadowCamcorderProfile.createProfile(
                    60, CamcorderProfile.QUALITY_720P, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                    10000000, 30, 1280, 720, MediaRecorder.AudioEncoder.AAC, 96000, 48000, 1));
        }
    }

    /**
     * Runs once, when the class loads. A new TYPE_INT_RGB image is all zeros, so the JPEG is a
     * black 40x30 picture.
     */
    static byte[] jpeg() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            // An IOException from an in-memory stream is rethrown unchecked, because this method
            // initializes a static field.
            throw new IllegalStateException(e);
        }
    }

    static CameraCharacteristics camera(int facing, float maxZoom, Size... jpegSizes) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        // 90 for the back lens and 270 for the front, so code that turns frames by sensor
        // orientation rotates them a quarter turn, in opposite directions for the two lenses.
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, facing == CameraCharacteristics.LENS_FACING_BACK ? 90 : 270);
        shadow.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, maxZoom);
        shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, ACTIVE_ARRAY);
        // Only the back camera reports a flash unit.
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, facing == CameraCharacteristics.LENS_FACING_BACK);
        StreamConfigurationMapBuilder map = StreamConfigurationMapBuilder.newBuilder();
        for (Size size : jpegSizes) {
            map.addOutputSize(0x21, size); // HAL_PIXEL_FORMAT_BLOB: what getOutputSizes(JPEG) reads
            // The one-argument form adds the same size under the builder's default format, so the
            // sizes also answer queries that are not made for JPEG.
            map.addOutputSize(size);
        }
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build());
        return characteristics;
    }

    /**
     * Gives the view a SurfaceTexture and tells its listener, as a device does at the view's first
     * hardware draw (Robolectric draws none).
     */
    public static SurfaceTexture provideSurface(TextureView view) {
        // The boolean constructor creates a texture that is not attached to any GL context, which
        // is enough for the view's listener.
        SurfaceTexture texture = new SurfaceTexture(false);
        view.setSurfaceTexture(texture);
        // The listener gets the view's current size, so the view should be laid out first;
        // otherwise it is told 0x0.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, view.getWidth(), view.getHeight());
        return texture;
    }

    /** A capture session whose still captures reach the sensor: one frame to each target. */
    @Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
    public static class StillCapture extends ShadowCameraCaptureSessionImpl {
        @Implementation
        @Override
        protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            lastCapture = request;
            // Locking a canvas on each target surface and posting it is what gives an ImageReader
            // target a new image. The frame's pixels are never read, because JpegImage supplies
            // the bytes.
            for (Surface target : request.getTargets()) {
                Canvas canvas = target.lockCanvas(null);
                target.unlockCanvasAndPost(canvas);
            }
            // The capture callback is never invoked, and 1 is returned as the sequence id.
            return 1;
        }
    }

    /** An ImageReader image whose one plane holds {@link #JPEG}. */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class JpegImage extends ShadowImageReader.ShadowSurfaceImage {
        /**
         * The real SurfaceImage this shadow belongs to; its class is needed to find the
         * constructor of its inner plane class.
         */
        @RealObject Object image;

        @Implementation
        protected Image.Plane[] getPlanes() throws ReflectiveOperationException {
            // SurfacePlane is a private non-static inner class, so it is reached by name and
            // reflection, and its constructor takes the enclosing image first.
            Class<?> plane = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
            Constructor<?> constructor = plane.getDeclaredConstructor(image.getClass(), int.class, int.class, ByteBuffer.class);
            constructor.setAccessible(true);
            // Row and pixel strides are 0, which fits a plane of compressed bytes. Each call wraps
            // JPEG afresh, so every image's buffer starts at position 0.
            return new Image.Plane[]{(Image.Plane) constructor.newInstance(image, 0, 0, ByteBuffer.wrap(JPEG))};
        }
    }
}
