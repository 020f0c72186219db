/*
 * Drives one camera2 camera through a shared instance. start stores the context, texture view and
 * orientation listener, then openCamera sorts the device's JPEG sizes into two lists and opens the
 * device. The onOpened callback re-applies the current aspect mode to build a preview session.
 * setMode leaves exactly one of four mode flags true, picks a preview size by ratio and rebuilds
 * the session. takePicture crops the sensor for digital zoom and captures one JPEG into the cache
 * on a per-shot thread, then hands the file name to handleMessage as message 10. That message
 * publishes the file by copy and media scan before Android Q, or through a pending MediaStore row
 * from Q on, where message 20 then closes the session and device and tells the marker processing
 * has ended.
 */
package camera.photo;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.widget.Toast;

import androidx.core.math.MathUtils;

import app.ui.CameraUtils;
import app.ui.MessageReceiver;
import app.ui.WeakHandler;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.bratetra.mycam.BgIconService2;
import com.bratetra.mycam.view.AutoFitTextureView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public final class PhotoCamera implements MessageReceiver {

    /**
     * All state below lives on this object, so every caller going through instance shares the same
     * device, session and size lists.
     */
    public static final PhotoCamera instance = new PhotoCamera();

    /**
     * Read by message 10; holding "image", it selects the Pictures folder, the image MIME type and
     * the IS_PENDING reset there.
     */
    private static final String TYPE = "image";

    // 1: 3:4, 2: 9:16, 3: 1:1, anything else: full screen
    @SuppressLint("ResourceType")
    public void setMode(int mode) {
        if (mode == 4) {
            new Rect();
        }

        // Each branch clears the other three flags, so exactly one flag is true afterwards;
        // deviceStateCallback.onOpened reads them back to restore the mode after the device opens.
        if (mode == 1) {

            is3x4Mode = true;
            is9x16Mode = false;
            isSquareMode = false;
            fullScreen = false;

            try {

                // The target ratio is short side over long side and is matched against each size's
                // height over width: 3/4 = 0.75 picks a landscape size such as 1440x1080, which
                // the view then receives as height first, (1080, 1440).
                previewSize = findClosestNarrowSize(3, 4);

                textureView.setAspectRatio(previewSize.getHeight(), previewSize.getWidth());
                // Returns early while cameraDevice is null; the open callback calls setMode again,
                // which reaches this call a second time with a device.
                createPreviewSession();

            } catch (Exception e) {
                // Failures in mode 1 are printed and swallowed; modes 2, 3 and full screen let
                // them reach the caller.
                e.printStackTrace();
            }

        }
        else if (mode == 2) {
            is3x4Mode = false;
            is9x16Mode = true;
            isSquareMode = false;
            fullScreen = false;

            // 9/16 = 0.5625, so an entry such as 1920x1080 (1080/1920 = 0.5625) matches exactly.
            previewSize = findClosestNarrowSize(9, 16);

            textureView.setAspectRatio(previewSize.getHeight(), previewSize.getWidth());
            createPreviewSession();
        }
        else if (mode == 3) {
            is3x4Mode = false;
            is9x16Mode = false;
            isSquareMode = true;
            fullScreen = false;

            // A ratio of 1.0 selects a square size if narrowSizes has one, otherwise the entry
            // whose height-to-width ratio is nearest.
            previewSize = findClosestNarrowSize(1, 1);

            textureView.setAspectRatio(previewSize.getHeight(), previewSize.getWidth());
            createPreviewSession();
        }
        else {

            is3x4Mode = false;
            is9x16Mode = false;
            isSquareMode = false;
            fullScreen = true;

            // Full screen matches the display's own ratio, e.g. 1080x2400 gives 0.45, but the view
            // is given the raw screen dimensions rather than the chosen size.
            previewSize = findClosestNarrowSize(screenWidth, screenHeight);

            textureView.setAspectRatio(screenWidth, screenHeight);
            createPreviewSession();

        }
    }

    /**
     * Log tag used by findClosestAllSize.
     */
    public String tag = PhotoCamera.class.getSimpleName();

    public CameraManager cameraManager;
    public BgIconService2.Marker marker;

    /**
     * Camera2 id opened by openCamera and queried again by takePicture for the active array and
     * lens facing.
     */
    public String cameraId = "0";
    public CameraDevice cameraDevice;
    public CameraCaptureSession captureSession;
    /**
     * Digital zoom factor; takePicture clamps it between 1 and maxZoom before computing the crop
     * region.
     */
    public float zoomLevel = 1.0f;
    /**
     * Filled from SCALER_AVAILABLE_MAX_DIGITAL_ZOOM in openCamera and stays 0 until then.
     */
    public float maxZoom = 0;
    /**
     * True by default, so the first openCamera runs setAspectRatio(4, 4), which ends in the
     * full-screen branch of setMode.
     */
    public boolean fullScreen = true;
    /**
     * Display size in pixels, read in start; the full-screen preview and capture sizes are matched
     * to its ratio.
     */
    public int screenWidth = 0;
    public int screenHeight = 0;
    /**
     * Exclusive width limit for narrowSizes: a 1920-wide JPEG size is kept, while one 2000 or more
     * wide goes only into allSizes.
     */
    public int maxWidth = 2000;


    public OrientationListener orientationListener;
    /**
     * takePicture copies this into JPEG_ORIENTATION for each shot.
     */
    public int jpegRotation = 0;
    public boolean is3x4Mode = false, isSquareMode = false, is9x16Mode = false;

    public AutoFitTextureView textureView;
    public SurfaceTexture surfaceTexture;
    public Size previewSize;
    /**
     * narrowSizes supplies preview sizes and allSizes supplies still-capture sizes; both are
     * refilled by each openCamera.
     */
    public ArrayList<Size> narrowSizes, allSizes;

    /**
     * Released and recreated by each openCamera; this class only sets its info listener.
     */
    public MediaRecorder mediaRecorder;

    /**
     * Built with this object as its MessageReceiver. Its context field is the Context for every
     * system call here, and it is the Handler on which camera callbacks and the messages 10, 20
     * and 50 run.
     */
    public WeakHandler handler = new WeakHandler(this);
    /**
     * toast and lastToastText let showToast re-show the same Toast when the text repeats instead
     * of building another.
     */
    public Toast toast;
    public String lastToastText;

    /**
     * Forwards a failure to the marker; before start has set a marker this does nothing.
     */
    public void reportProcessingError() {
        if (marker != null)
            marker.onProcessingError();
    }

    /**
     * Device lifecycle callbacks, run on handler. Each path that ends the device sets cameraDevice
     * to null, which createPreviewSession, startRepeatingPreview and takePicture check before
     * using it.
     */
    public final CameraDevice.StateCallback deviceStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            cameraDevice = camera;

            // Maps the flags back to a mode number, e.g. is9x16Mode true gives 2; with none of the
            // three set, full screen (4) is used.
            PhotoCamera.this.setMode(is3x4Mode ? 1 : is9x16Mode ? 2 : isSquareMode ? 3 : 4);
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            // A failure inside close is dropped, so it does not propagate out of the disconnect
            // callback.
            try {
                if (cameraDevice != null) {
                    cameraDevice.close();
                    cameraDevice = null;
                }
            }
            catch (Exception e) {

            }
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }
        }

        @Override
        public void onClosed(CameraDevice camera) {
            super.onClosed(camera);

            // Clears the reference even when the close was started elsewhere, such as by message
            // 20.
            cameraDevice = null;
        }
    };

    /**
     * Must run before any other method, since it sets the context, view, marker and size lists
     * that the rest read; failures are reported to the marker and rethrown.
     */
    public void start(Context context, final AutoFitTextureView tv, BgIconService2.Marker marker) throws CameraAccessException {

        try {
            this.marker = marker;
            handler.context = context;
            textureView = tv;
            // The lists are created here, so openCamera cannot run before start.
            narrowSizes = new ArrayList<Size>();
            allSizes = new ArrayList<Size>();

            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;

            // Resolved through handler.context, which was set just above.
            cameraManager = (CameraManager) handler.context.getSystemService(Context.CAMERA_SERVICE);

            orientationListener = new OrientationListener(this, handler.context);
            // The listener is enabled only when the device can report orientation.
            if (orientationListener.canDetectOrientation()) {
                orientationListener.enable();
            }

            openCamera();

            // 300 ms after the open request, full-screen mode is re-applied if the view has a
            // surface texture by then.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The toString call acts as a null check: a texture view that has lost its
                    // surface throws into the catch, and the preview is not rebuilt.
                    try {
                        SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
                        surfaceTexture.toString();
                        setMode(4);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 300);
        }
        catch (Exception e) {
            e.printStackTrace();
            reportProcessingError();
            throw e;
        }


    }

    /**
     * Queries the sensor, rebuilds the size lists, applies the current mode and opens the device
     * asynchronously; cameraDevice stays null until onOpened fires on handler.
     */
    @SuppressLint("MissingPermission")
    public void openCamera() throws CameraAccessException {

        CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
        StreamConfigurationMap map = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

        maxZoom = cameraCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);

        // Clearing first keeps repeated opens from appending duplicate sizes.
        narrowSizes.clear();
        allSizes.clear();
        for (int i = 0; i < map.getOutputSizes(ImageFormat.JPEG).length; i ++) {

            Size size = map.getOutputSizes(ImageFormat.JPEG)[i];

            // Every JPEG size goes into allSizes; only those under the width limit also go into
            // narrowSizes.
            if (maxWidth > size.getWidth()) {
                narrowSizes.add(map.getOutputSizes(ImageFormat.JPEG)[i]);
            }

            allSizes.add(map.getOutputSizes(ImageFormat.JPEG)[i]);
        }


        // Each of these runs setAspectRatio, which calls setMode. Because setMode leaves one flag
        // set and the flags start with only fullScreen true, exactly one of the four checks fires.
        if (is3x4Mode)
            setAspectRatio(3, 4);

        if (is9x16Mode)
            setAspectRatio(9, 16);

        if (isSquareMode)
            setAspectRatio(1, 1);
        // (4, 4) only serves to reach the full-screen branch of setMode, which replaces
        // previewSize with the match for the screen ratio.
        if (fullScreen)
            setAspectRatio(4, 4);

        // The Context constructor exists only from API 31 (S); older releases use the no-argument
        // one. The recorder of an earlier start is released first.
        if (mediaRecorder != null) {
            mediaRecorder.release();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mediaRecorder = new MediaRecorder(handler.context);
        }
        else {
            mediaRecorder = new MediaRecorder();
        }

        mediaRecorder.setOnInfoListener(new RecorderInfoListener());

        // The result arrives in deviceStateCallback on handler; the CAMERA permission must already
        // be granted, since the lint check is suppressed above.
        cameraManager.openCamera(cameraId, deviceStateCallback, handler);
    }

    /**
     * Installs surfaceListener, then dispatches on w: 3 gives mode 1, 9 gives mode 2, 1 gives mode
     * 3, and anything else gives mode 4. setMode overwrites the previewSize chosen here.
     */
    @SuppressLint("MissingPermission")
    public void setAspectRatio(int w, int h) {
        // Reached only when start was given no view.
        if (textureView == null)
            textureView = new AutoFitTextureView(handler.context, null);

        textureView.setAspectRatio(w, h);
        textureView.setSurfaceTextureListener(surfaceListener);


        previewSize = findClosestNarrowSize(w, h);

        if (w == 3) {
            setMode(1);
        }
        else if (w == 9) {
            setMode(2);
        }
        else if (w == 1) {
            setMode(3);
        }
        else {
            setMode(4);
        }
    }

    /**
     * Dispatches on msg.what: 10 publishes a captured cache file, 20 tears down the camera after
     * an image save, 50 takes a saved video URI, and 30 records a cache path. Other codes are
     * ignored.
     */
    @Override
    public void handleMessage(Message msg) {
        String file = "";

        switch (msg.what) {

            case 30:

                file = (String)msg.obj;
                // obj holds a bare file name, which is resolved under the app cache directory.
                String filePath = handler.context.getCacheDir().getAbsolutePath() + "/" + file;

                try
                {
                    // Restarts the preview session; a failure is printed and the path is still
                    // recorded.
                    createPreviewSession();

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                savedFiles.add(filePath);
                File f = new File(filePath);
                if (f.exists()) {

                    // The toast shows the file size in bytes, and only when the file exists.
                    showToast(handler.context, f.length() + "");


                }

                break;

            case 20:

                Uri uri = (Uri)msg.obj;
                // Empties the in-memory list and the cache once the image has been published.
                savedFiles.clear();
                CameraUtils.clearCache(handler.context);

                try {

                    // The session's repeating request is stopped and the session closed before the
                    // device is closed.
                    if (captureSession != null) {
                        captureSession.stopRepeating();
                        captureSession.close();
                        captureSession = null;
                    }

                    if (cameraDevice != null) {
                        cameraDevice.close();
                        cameraDevice = null;
                    }


                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    // Acts only when the try block failed before nulling cameraDevice, e.g. when
                    // stopRepeating threw, and retries the device close.
                    if (cameraDevice != null) {
                        cameraDevice.close();
                        cameraDevice = null;
                    }
                }

                // Completion is signalled, with a toast, only when start was given a marker.
                if (marker != null) {
                    marker.onProcessingEnd();
                    showToast(handler.context, "사진을 저장 하였습니다.");
                }
                break;

                case 10 :
                    // obj is the cache file name sent by saveImage, of the form <millis>.jpg.
                    file = (String)msg.obj;
                    handler.context.getCacheDir().getAbsolutePath();

                    // Before Android Q the file is copied into public storage by path; from Q on
                    // it goes through a MediaStore insert.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        try {
                            String newPath;
                            boolean folderReady;
                            String directory;
                            // TYPE is the constant "image", so this branch is the one taken.
                            if (TextUtils.equals(TYPE, "image")) {

                                folderReady = CameraUtils.createPicturesFolder();
                                directory = Environment.DIRECTORY_PICTURES;
                            }
                            else {
                                folderReady = CameraUtils.createMoviesFolder();
                                directory = Environment.DIRECTORY_MOVIES;
                            }

                            String basePath = Environment.getExternalStoragePublicDirectory(directory).getAbsolutePath();
                            // Falls back to the top of the public directory when the app's
                            // subfolder could not be prepared.
                            if (folderReady) {
                                newPath = basePath + File.separator + "IamMuteCamera" + File.separator + file;
                            }
                            else {
                                newPath = basePath + File.separator + file;
                            }

                            File cacheFile = new File(handler.context.getCacheDir(), file);
                            File targetFile = new File(newPath);

                            // An IOException from opening or copying is caught below and reported
                            // to the marker.
                            copyAndScan(cacheFile, targetFile, TYPE);
                        }
                        catch (IOException e) {
                            e.printStackTrace();

                            reportProcessingError();
                        }
                    }
                    else {

                        ContentResolver resolver = handler.context.getContentResolver();
                        ContentValues contentValues = new ContentValues();
                        Uri collectionUri;

                        // The row is inserted with IS_PENDING 1, which keeps it hidden from other
                        // apps until the flag is cleared after the copy.
                        if (TextUtils.equals(TYPE, "image")) {

                            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, file);
                            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/*");
                            // DATE_ADDED and DATE_MODIFIED are in seconds and DATE_TAKEN in
                            // milliseconds, hence the division by 1000 on the first two.
                            contentValues.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
                            contentValues.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
                            contentValues.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
                            contentValues.put(MediaStore.Images.ImageColumns.DESCRIPTION, handler.context.getPackageName());
                            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);
                            collectionUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
                        }
                        else {
                            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, file);
                            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
                            contentValues.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
                            contentValues.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
                            contentValues.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
                            contentValues.put(MediaStore.Video.VideoColumns.DESCRIPTION, handler.context.getPackageName());
                            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);
                            collectionUri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
                        }

                        // A failure from here on, in opening the descriptor or copying, goes to
                        // the outer catch and is reported to the marker.
                        Uri savedUri = resolver.insert(collectionUri, contentValues);
                        try {
                            ParcelFileDescriptor descriptor = resolver.openFileDescriptor(savedUri,"w", null);
                            if (descriptor != null) {

                                File cacheFile = new File(handler.context.getApplicationContext().getCacheDir(), file);
                                FileInputStream in = new FileInputStream(cacheFile);
                                FileOutputStream out = new FileOutputStream(descriptor.getFileDescriptor());

                                // Copies in 512 KiB chunks until read stops returning a positive
                                // count.
                                byte[] buffer = new byte[512 * 1024];
                                int bytesRead = 0;
                                while((bytesRead = in.read(buffer) ) > 0) {
                                    out.write(buffer, 0, bytesRead);
                                }
                                out.close();
                                in.close();
                                descriptor.close();

                                // For images the update clears IS_PENDING, which publishes the
                                // row.
                                contentValues.clear();
                                if (TextUtils.equals(TYPE, "image")) {
                                    contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
                                }

                                resolver.update(savedUri, contentValues, null, null);
                            }

                            try {


                                File tempFile = new File(file);
                                tempFile.delete();
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The saved URI is forwarded: images go to message 20 and videos to
                            // message 50.
                            if (TextUtils.equals(TYPE, "image"))
                                handler.sendMessage(handler.obtainMessage(20, savedUri));
                            else
                                handler.sendMessage(handler.obtainMessage(50, savedUri));

                        }
                        catch (Exception e) {
                            e.printStackTrace();

                            reportProcessingError();
                        }

                    }
                // Shown for every message 10 after the save attempt. Message 20 was only queued,
                // so its completion toast follows this one.
                showToast(handler.context, "사진을 저장 중 입니다.");
                    break;

            case 50:
                // obj is the MediaStore URI sent by the video branch of message 10.
                uri = (Uri)msg.obj;

                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                // setDataSource opens the saved URI, and the cache is emptied afterwards.
                retriever.setDataSource(handler.context, uri);

                CameraUtils.clearCache(handler.context);
                break;
        }
    }

    /**
     * Re-shows the previous Toast when text equals lastToastText, so showing "A" twice shows one
     * Toast object twice; a new text builds a fresh Toast with the given context.
     */
    public void showToast(Context context, String text) {
        if (toast == null || !text.equals(lastToastText))
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.show();
        lastToastText =text;
    }

    /**
     * Copies src to dst with a single channel transfer and closes both streams even when the
     * transfer throws. It then asks the media scanner to index dst, passing null so the MIME type
     * is inferred. An error opening either stream propagates as IOException before any copy.
     */
    public void copyAndScan(File src, File dst, String type) throws IOException {
        FileInputStream inStream = new FileInputStream(src);
        FileOutputStream outStream = new FileOutputStream(dst);
        FileChannel inChannel = inStream.getChannel();
        FileChannel outChannel = outStream.getChannel();
        try {
            // Requests the whole source, from offset 0 through its current size.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            inStream.close();
            outStream.close();
        }

        String[] filePath = {dst.getAbsolutePath()};
        MediaScannerConnection.scanFile(handler.context, filePath, null, new ScanCompletedListener(this, src));
    }

    /**
     * Installed by setAspectRatio; it keeps the latest available texture as a fallback for
     * createPreviewSession.
     */
    public TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            surfaceTexture = surface;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning false tells the TextureView not to release the SurfaceTexture itself, so
            // the reference kept above is not released by the view.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    /**
     * Rebuilt by each createPreviewSession; it is the repeating preview target and is also a
     * session surface in takePicture.
     */
    public Surface previewSurface;

    /**
     * Builds a preview-only session from the view's texture, sized to previewSize. It does nothing
     * without an open device and prints any failure instead of throwing.
     */
    public void createPreviewSession() {

        if (cameraDevice == null) {
            return;
        }

        try {
            // The bare toString calls dereference the view and the chosen texture, so a missing
            // one ends in the catch before any camera call.
            textureView.toString();
            SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
            if (surfaceTexture == null) {
                surfaceTexture = this.surfaceTexture;
            }
            surfaceTexture.toString();

            // Defaults to the 9:16 narrow size when no mode has chosen one yet.
            if (previewSize == null) {
                previewSize = findClosestNarrowSize(9, 16);
                previewSize.toString();
            }
            // The buffer takes the camera's landscape size, e.g. 1920x1080, not the view's size.
            surfaceTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            previewSurface = new Surface(surfaceTexture);

            final ArrayList<Surface> surfaces = new ArrayList<Surface>();
            surfaces.add(previewSurface);

            // Camera2 closes the device's previous session when a new one is created, so
            // captureSession is replaced rather than added to.
            cameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    // The device may have closed while the session was configuring, in which case
                    // the session is not stored.
                    if (null == cameraDevice) {
                        return;
                    }

                    captureSession = session;
                    try {
                        startRepeatingPreview();
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    Toast.makeText(handler.context, "Configuration Changed", Toast.LENGTH_SHORT).show();
                }
            }, handler);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the still-capture size: both ratios are rounded to four decimals and the nearest
     * height/width ratio wins. For example, a 1080x2400 screen gives 0.45 and prefers a 4000x1800
     * entry (0.45) over 1920x1080 (0.5625). An empty allSizes throws IndexOutOfBoundsException at
     * get(0).
     */
    public Size findClosestAllSize(double w, double h) {
        double result = (Math.round((Double.valueOf(w) / Double.valueOf(h))*10000)/10000.0);
        Log.e(tag, "shortLine = " + w+ ", longLine = " + h + ", result = " + result);
        ArrayList<Double> list = new ArrayList<Double>();

        for (int i = 0; i < allSizes.size(); i ++) {
            Size size = allSizes.get(i);
            double s = (Math.round((Double.valueOf(size.getHeight()) / Double.valueOf(size.getWidth()))*10000)/10000.0);
            list.add(s);
        }

        int index = indexOfClosest(list, result);
        return allSizes.get(index);
    }

    /**
     * Performs the same match over narrowSizes for the preview; callers pass the short side first,
     * as (3, 4) giving 0.75.
     */
    public Size findClosestNarrowSize(double w, double h) {

        double result = (Math.round((Double.valueOf(w) / Double.valueOf(h))*10000)/10000.0);
        ArrayList<Double> list = new ArrayList<Double>();

        for (int i = 0; i < narrowSizes.size(); i ++) {
            Size size = narrowSizes.get(i);
            double s = (Math.round((Double.valueOf(size.getHeight()) / Double.valueOf(size.getWidth()))*10000)/10000.0);
            list.add(s);
        }

        int index = indexOfClosest(list, result);
        return narrowSizes.get(index);
    }

    /**
     * Returns the index of the entry nearest to value. Differences are rounded to four decimals
     * and only a strictly smaller one replaces the best, so ties keep the earliest entry: for 0.75
     * and [0.5625, 0.75001, 0.75] the differences are 0.1875, 0.0 and 0.0, giving index 1. An
     * empty list returns 0.
     */
    public int indexOfClosest(ArrayList<Double> list, double value) {
        int index = 0;
        // Starts far above any ratio difference so the first entry becomes the initial match.
        double matchValue = Integer.MAX_VALUE;
        for (int i = 0; i < list.size(); i ++) {
            double r = Math.abs(list.get(i) - value);
            r = (Math.round(r*10000)/10000.0);

            if (matchValue > r) {
                matchValue = r;
                // indexOf finds the first entry equal to this ratio, and an equal earlier entry
                // would already have had the same difference, so this resolves to i.
                index = list.indexOf(list.get(i).doubleValue());
            }


        }

        return index;
    }

    /**
     * Needs captureSession set, as onConfigured does just before calling it. Sends continuous
     * auto-exposure, auto-mode, stabilised preview frames to previewSurface, with results reported
     * to CaptureCallback on handler.
     */
    public void startRepeatingPreview() throws CameraAccessException {

        if (cameraDevice != null) {
            CaptureRequest.Builder previewBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);

            previewBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            previewBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
            previewBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_ON);

            previewBuilder.addTarget(previewSurface);

            captureSession.setRepeatingRequest(previewBuilder.build(), new CaptureCallback(), handler);
        }

    }

    /**
     * Takes one full-quality JPEG: it logs an analytics event, computes a centred zoom crop, picks
     * a capture size by ratio, then opens a new session with the preview and reader surfaces on a
     * per-shot background thread. The still request is built here and handed to
     * CaptureSessionCallback.
     */
    @SuppressLint("MissingPermission")
    public void takePicture() throws CameraAccessException {

        // Fixed to "video", so the front-facing check below leaves the rotation as jpegRotation.
        String mode = "video";
        String event = "사진_고화질촬영";

        {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(handler.context);
            Bundle params = new Bundle();
            mFirebaseAnalytics.logEvent(event, params);
        }

        Size imageSize = null;
        ImageReader imageReader = null;
        CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
        Rect activeArray = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);

        // The zoom is held between 1 and maxZoom; a zoom of 1 keeps the full active array.
        float zoom = MathUtils.clamp(zoomLevel, 1.0f, maxZoom);
        int arrayWidth = activeArray.width();
        int arrayHeight = activeArray.height();

        int centerX = arrayWidth / 2;
        int centerY = arrayHeight / 2;

        float halfWidth = arrayWidth * 0.5f;
        float halfHeight = arrayHeight * 0.5f;

        // These are the crop's half-extents. For a 4000x3000 array at zoom 2, the centre (2000,
        // 1500) and half sizes 1000x750 give the rect (1000, 750, 3000, 2250).
        int croppedWidth = (int) ( halfWidth / zoom);
        int croppedHeight = (int) ( halfHeight / zoom);

        Rect rect = new Rect();
        rect.set(centerX - croppedWidth, centerY - croppedHeight
                , centerX + croppedWidth, centerY + croppedHeight);

        // Full screen matches the display ratio. Other modes pass the preview size as height then
        // width, e.g. 1440x1080 gives 0.75, so the capture keeps the preview's aspect.
        if (fullScreen) {
            imageSize = findClosestAllSize(screenWidth, screenHeight);
        }
        else
            imageSize = findClosestAllSize(previewSize.getHeight(), previewSize.getWidth());

        // maxImages is 1, so the reader holds a single JPEG, enough for one shot.
        imageReader = ImageReader.newInstance(imageSize.getWidth(), imageSize.getHeight(), ImageFormat.JPEG, 1);

        ArrayList<Surface> surfaces = new ArrayList<Surface>();
        surfaces.add(previewSurface);
        surfaces.add(imageReader.getSurface());

        // Returns before any request is built if the device has closed in the meantime.
        if (cameraDevice == null)
            return;

        final CaptureRequest.Builder captureBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
        // 100 is the highest JPEG_QUALITY value.
        captureBuilder.set(CaptureRequest.JPEG_QUALITY, (byte)100);
        captureBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
        captureBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_ON);
        captureBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);

        int curJpegOrientation = jpegRotation;

        try {
            CameraCharacteristics cameraCharacteristics2 = cameraManager.getCameraCharacteristics(cameraId);

            if (TextUtils.equals(mode, "image")) {
                // Front cameras map 90 to 270 and 0 to 180; other rotations pass through
                // unchanged.
                int facing = cameraCharacteristics2.get(CameraCharacteristics.LENS_FACING);
                if (facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    if (jpegRotation == 90)
                        curJpegOrientation = 270;
                    if (jpegRotation == 0)
                        curJpegOrientation = 180;
                }
            }

        } catch (CameraAccessException e) {
            e.printStackTrace();
        }

        captureBuilder.set(CaptureRequest.JPEG_ORIENTATION, curJpegOrientation);
        // Digital zoom is applied through the crop region computed above.
        captureBuilder.set(CaptureRequest.SCALER_CROP_REGION, rect);

        // Only the reader is a target, so the still frame goes to the reader and not to the
        // preview.
        captureBuilder.addTarget(imageReader.getSurface());

        // The name is the current millisecond count plus .jpg, placed in the cache directory that
        // message 10 reads from.
        final String fileName = System.currentTimeMillis() + "." + "jpg";
        final File imageFile = new File(handler.context.getCacheDir() , fileName);

        // A new thread per picture receives both the reader and the session callbacks. It quits,
        // and the image and reader are closed, once the image has been handled.
        final HandlerThread backgroundThread = new HandlerThread("HightQualityPicture");
        backgroundThread.start();
        Handler backgroundHandler = new Handler(backgroundThread.getLooper());
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                Image image = null;
                try {
                    // With maxImages 1 the latest image is the only one, and its whole plane-0
                    // buffer holds the JPEG bytes.
                    image = reader.acquireLatestImage();
                    ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                    byte[] bytes = new byte[buffer.capacity()];
                    buffer.get(bytes);
                    saveImage(bytes);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (image != null) {
                        image.close();
                    }
                    // Closing the reader and quitting the thread in finally ends the per-shot
                    // resources even when saving failed.
                    reader.close();
                    backgroundThread.quitSafely();
                }
            }

            public void saveImage(byte[] bytes) throws IOException {
                FileOutputStream output = null;
                try {
                    output = new FileOutputStream(imageFile);
                    output.write(bytes);
                    output.close();

                    // Sends the name, not the path, to message 10, which resolves it against
                    // getCacheDir.
                    handler.sendMessage(handler.obtainMessage(10, fileName));

                } catch (Exception e) {
                    e.printStackTrace();

                    reportProcessingError();
                } finally {
                    if (null != output) {
                        output.close();
                    }

                }
            }
        }, backgroundHandler);


        // The session is opened on the background handler, so its callbacks run on this shot's
        // thread.
        CaptureSessionCallback sessionStateCallback = new CaptureSessionCallback(captureBuilder, backgroundHandler);
        cameraDevice.createCaptureSession(surfaces, sessionStateCallback, backgroundHandler);
    }

    /**
     * Cache paths added by message 30 and cleared by message 20.
     */
    public ArrayList<String> savedFiles = new ArrayList<String>();

}
