/*
 * Runs a camera2 screen that shows a preview, takes photos, records video and builds looping GIFs
 * from up to ten frames, then copies each result from the app cache dir into shared media storage.
 * Opening goes from the surface listener to requestPermissions, then openCamera, then
 * cameraStateCallback.onOpened, then applyRatio and finally startPreview, which builds the preview
 * session that flash and photo requests reuse and that recording and high-resolution capture
 * replace. Worker threads and camera callbacks send numbered messages on presenter, and
 * handleMessage acts on those codes to update thumbnails, counters and the busy flags. Mode,
 * ratio, flash, timer and recording state sit in public fields that many methods here read and
 * write, and that are handed with the activity to the app.ui helpers. The ratio, the grid switch
 * and the saved sizes persist through PrefsStore.
 */
package com.bratetra.mycam;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.CamcorderProfile;
import android.media.ImageReader;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.math.MathUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.ActionClickListener;
import app.ui.BrightnessClickListener;
import app.ui.CameraUtils;
import app.ui.CaptureCountdownTimer;
import app.ui.FlashClickListener;
import app.ui.LoadLatestImageTask;
import app.ui.TimerOffClickListener;
import app.ui.Timer2SecClickListener;
import app.ui.Timer5SecClickListener;
import app.ui.Timer10SecClickListener;
import app.ui.PrefsStore;
import app.ui.RatioClickListener;
import app.ui.SaveBitmapTask;
import app.ui.Select1x1ClickListener;
import app.ui.Select3x4ClickListener;
import app.ui.Select9x16ClickListener;
import app.ui.SelectFullClickListener;
import app.ui.TimerClickListener;
import app.ui.ZoomTouchListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.gifencoder.AnimatedGifEncoder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;
import com.obnovia.sdk.T;
import com.obnovia.sdk.api.AdSettings;
import com.obnovia.sdk.api.JjAPI;
import com.obnovia.sdk.util.L;
import com.obnovia.sdk.views.EndDialog;
import com.obnovia.sdk.views.EndDialogCallback;
import com.bratetra.mycam.gallery.MyGalleryActivity;
import com.bratetra.mycam.model.MyGallVo;
import com.bratetra.mycam.model.StaticVideoSize;
import com.bratetra.mycam.view.AutoFitTextureView;
import com.bratetra.mycam.view.PixelGridView;
import com.mikhaellopez.circularimageview.CircularImageView;

import event.GalleryRefreshEvent;
import imagesize.ImageSize;
import imagesize.SizeAdapter;
import listener.ClickListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {
    /**
     * Keys 0 to 3 match the Surface.ROTATION_0, ROTATION_90, ROTATION_180 and ROTATION_270
     * constants, and each value is that rotation in degrees.
     */
    public static SparseIntArray orientationMap;

    static {
        orientationMap = new SparseIntArray();
        orientationMap.append(0, 0);
        orientationMap.append(1, 90);
        orientationMap.append(2, 180);
        orientationMap.append(3, 270);
    }

    /**
     * Rebuilt on every screenBrightSetting call. It hides the brightness bar five seconds after it
     * starts, unless a touch-down on the bar restarts it.
     */
    public BrightnessHideTimer brightnessTimer = null;
    public ImageView flashIcon, captureButton, timerIcon, gifFinishButton, switchCameraButton, ratioButton;
    /**
     * Filled only by handleMessage code 4, which copies the ad_image_url, ad_url and ad_uid
     * entries that the message map carries with non-null values.
     */
    public HashMap<String, String> adData = new HashMap<>();// 광고 데이터
    /**
     * Holds the absolute cache paths of GIF frames in the order they were shot. handleMessage code
     * 30 appends, code 20 and the photo and video mode switches clear, a gallery delete event
     * removes one entry by index, and copyGifFrames reads them. A tenth entry starts GIF building
     * without the finish button.
     */
    public ArrayList<String> capturedFiles;// gif 파일 리스트
    /**
     * cameraSwitch toggles cameraId only between "0" and "1". cameraId also keys the saved sizes
     * and is parsed as an int for CamcorderProfile. lastGifPath holds the cache path of the last
     * photo or frame shown in the thumbnail.
     */
    public String cameraId = "0", lastGifPath = "";
    /**
     * Stored from onSurfaceTextureAvailable so that startPreview can fall back to it when
     * textureView.getSurfaceTexture() returns null.
     */
    public SurfaceTexture previewTexture;
    /**
     * Set only in onOpened, and nulled when the device closes, disconnects or errors. Most camera
     * methods below check it for null and skip their work.
     */
    public CameraDevice cameraDevice;
    public CameraManager cameraManager;
    public PopupWindow popupWindow;
    /**
     * startPreview and RecordingSessionCallback each overwrite this with their new session. The
     * still-capture session that takeHighResPhoto opens is not stored here.
     */
    public CameraCaptureSession captureSession;
    /**
     * Chosen by applyRatio from narrowSizes. It sets the preview buffer size, and it is also the
     * recorder's video size in prepareRecorder.
     */
    public Size previewSize;
    public AutoFitTextureView textureView;
    public View capturingView;
    public TextView captureTimerText, convertText, convertProgressText, gifCountText, videoDurationText, circularGifCountText;
    public PixelGridView gridView;
    public ConstraintLayout timerLayout, flashLayout, convertLayout, brightnessBox, videoDurationLayout, overlayPermissionLayout, overflowButtonLayout, toolbarMenuLayout;
    public SeekBar brightnessSeekBar;
    /**
     * Each recording gets a new Timer and a new task, because a cancelled java.util.Timer cannot
     * schedule again. stopRecording cancels the timer.
     */
    public Timer captureTimer;
    public TimerTask videoTimerTask;
    public OrientationEventListener orientationListener;
    public MediaRecorder mediaRecorder;
    public Surface previewSurface;
    public ImageButton cameraModeButton, videoModeButton, gifModeButton;
    public TextView gifFinishText, saveImageSizeText;
    public CircularImageView thumbnailImage;
    public Toolbar toolbar;
    public Toast exitToast;
    public Animation shakeAnimation;

    /**
     * captureMode is 0 for photo, 1 for video and 3 for GIF, while captureType uses 1, 2 and 3 for
     * the same modes. maxPreviewWidth is exclusive: only sizes narrower than 2000 px go into
     * narrowSizes.
     */
    public int maxPreviewWidth = 2000, sensorOrientation = 0, screenWidth = 0, screenHeight = 0, timerSeconds = 0, captureMode = 0, captureType = 0;

    /**
     * Counts down from PrefsStore.getVrRecordingMs() in 1000 ms steps while recording. It is
     * reloaded in onResume and again at the start of each recording.
     */
    public long videoRemainMillis = 0;
    /**
     * zoomLevel scales the preview view and sets the crop used by high-resolution capture. It is
     * kept within 1.0 and maxZoom, and maxZoom is the camera's maximum digital zoom read in
     * loadCameraSizes (0 before the first load).
     */
    public float zoomLevel = 1.0f, maxZoom = 0;
    /**
     * Each applyRatio call sets one of fullRatioMode, squareMode, ratio34Mode and ratio916Mode and
     * clears the other three. busy locks the shutter until a handler code clears it. makeGifImage
     * refuses to start while busy, gifReady, gifExporting, videoStopRequested or stopRequested is
     * set. hasSquareSize is true when narrowSizes holds a square size. cameraNeedsReopen tells
     * onResume to restore the camera.
     */
    public boolean fullRatioMode = false, squareMode = false, hasSquareSize = false, gifMode = false, busy = false, gifReady = false, flashOn = false, brightnessVisible = false, ratio34Mode = false, ratio916Mode = false, cameraNeedsReopen = false, overlayGranted = false, recording = false, videoStopRequested = false, stopRequested = false, gifExporting = false;
    /**
     * updateGifCount rebuilds both counter strings. videoFileName names the cache file that
     * prepareRecorder writes and that stopRecording later hands to saveToMediaStore.
     */
    public String gifCountString, gifCountLabel, videoFileName = "";
    /**
     * narrowSizes holds the JPEG sizes narrower than maxPreviewWidth; allSizes holds all of them.
     */
    public ArrayList<Size> narrowSizes, allSizes;
    public CircularImageView gifCountCircleBackground;
    /**
     * Fed by onTouchEvent. Its ZoomScaleListener changes zoomLevel.
     */
    public ScaleGestureDetector scaleDetector;
    /**
     * Starts the camera flow once the preview surface exists. onSurfaceTextureAvailable stores the
     * texture and asks for permissions, and a grant opens the camera.
     */
    public TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        // Returning false tells TextureView not to release the texture itself, which leaves
        // releasing it to the app.
        @Override
        public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            return false;
        }

        // Resizes the buffer to the view's pixel size, not to previewSize. startPreview sets it
        // back to previewSize when it builds the next session.
        @Override
        public final void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            surfaceTexture.setDefaultBufferSize(textureView.getWidth(), textureView.getHeight());
        }

        @Override
        public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }

        @Override
        public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            previewTexture = surfaceTexture;
            requestPermissions();
        }
    };

    /**
     * Wires every view and listener, measures the real screen, decides the overlay permission
     * state and registers for events. The camera itself opens later, through the surface listener.
     */
    @Override
    @SuppressLint("MissingInflatedId")
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);

        findViewById(R.id.clearad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                L.delIntro(MainActivity.this);
                L.is(MainActivity.this);

            }
        });
        findViewById(R.id.appInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                T.todAction(getApplicationContext(), new T.TodCallback() {
                    @Override
                    public void onTodFinished() {

                    }

                    @Override
                    public void onErrOT(String err) {

                    }

                    @Override
                    public void onSdkWillPop() {

                    }
                });
            }
        });

        findViewById(R.id.webInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                T.webAction(getApplicationContext(), new T.WebCallback() {
                    @Override
                    public void willPOP() {

                    }

                    @Override
                    public void webErr() {

                    }
                });
            }
        });


        loadingLayout = findViewById(R.id.loadingLayout);

        // These lists must exist before the surface listener fires, because openCamera fills them
        // and pickVideoSize reads them.
        narrowSizes = new ArrayList<>();
        allSizes = new ArrayList<>();
        capturedFiles = new ArrayList<>();
        // getRealMetrics includes the system bars, so screenWidth and screenHeight are the full
        // panel size that full ratio mode (mode 4) matches.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // Width over height, rounded to three decimals. For a 1080 x 2400 screen, 1080 / 2400 =
        // 0.45, and the value stored is 0.45.
        CameraUtils.ratio = Math.round(((screenWidth*1.0)/(screenHeight*1.0)*1.0) * 1000) / 1000.0;

        toolbar = findViewById(R.id.toolbar);

        toolbarMenuLayout = findViewById(R.id.toolbarMenuLayout);

        flashLayout = findViewById(R.id.onOffFlashlightBtLayout);
        flashIcon = findViewById(R.id.onOffFlashlightBt);
        // The flash indicator starts hidden and also works as the off switch, because tapping it
        // calls turnOffFlash.
        flashLayout.setVisibility(View.INVISIBLE);
        flashLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flashOff(view);
            }
        });

        timerLayout = findViewById(R.id.img_timerLayout);

        convertLayout = findViewById(R.id.convertLayout);
        convertText = findViewById(R.id.convertText);
        convertProgressText = findViewById(R.id.convertPrograssText);
        convertLayout.setVisibility(View.GONE);
        textureView = findViewById(R.id.textureView);
        textureView.setSurfaceTextureListener(surfaceListener);
        capturingView = findViewById(R.id.capturingView);
        captureTimerText = findViewById(R.id.captureTimerText);


        thumbnailImage = findViewById(R.id.captureImage);
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
        shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });


        // Opens the gallery, or the frame preview when GIF frames are pending; openGallery makes
        // that choice.
        thumbnailImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openGallery(view);
                    }
                });
            }
        });


        brightnessSeekBar = findViewById(R.id.brightSeekBar);
        brightnessBox = findViewById(R.id.seekBarBox);

        switchCameraButton = findViewById(R.id.btn_switch);

       ratioButton  = findViewById(R.id.ratioBt );
       ratioButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               showMenu(view);
           }
       });

        timerIcon = findViewById(R.id.img_timer);

        // The timer indicator starts hidden, and tapping it clears the delay through imgTimerOff.
        timerLayout.setVisibility(View.INVISIBLE);
        timerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imgTimerOff(view);
            }
        });

        overflowButtonLayout = findViewById(R.id.overflowBtLayout);
        overflowButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOverFlowAction(view);
            }
        });

        // In video mode (captureMode 1) the shutter starts or stops recording depending on the
        // recording flag. Photo and GIF modes both go through onTakePhotoBtn, which reads gifMode
        // to choose the capture path.
        captureButton = findViewById(R.id.captureBt);
        captureButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked() {
                if (captureMode == 1) {
                    if (!recording) {
                        startVideoRecording();
                    } else {
                        stopRecording(false);
                    }
                } else {
                    onTakePhotoBtn(captureButton);
                }
            }
        });


        videoDurationLayout = findViewById(R.id.videoDurationLayout);
        videoDurationText = findViewById(R.id.videoDurationView);

     // Camera mode is the default, so captureType starts at 1 and only the camera button is
     // selected.
     cameraModeButton = findViewById(R.id.cameraBt);
        // 기본은 카메라 모드
        cameraModeButton.setSelected(true);
        captureType = 1;
        videoModeButton = findViewById(R.id.videoBt);
        videoModeButton.setSelected(false);
        gifModeButton = findViewById(R.id.gifBt);
        gifModeButton.setSelected(false);

        // Every mode button sets captureType before calling loadCameraSizes, because
        // loadCameraSizes ends in updateSizeLabel, which reads and saves the size under the
        // current captureType.
        cameraModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                captureType = 1;
                gifBtSet(view);
                cameraModeButton.setSelected(true);
                videoModeButton.setSelected(false);
                gifModeButton.setSelected(false);
                try {
                    loadCameraSizes();
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
            }
        });

        videoModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                captureType = 2;
                setVideoMode(view);
                videoModeButton.setSelected(true);
                cameraModeButton.setSelected(false);
                gifModeButton.setSelected(false);
                try {
                    loadCameraSizes();
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
            }
        });
        gifModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                captureType = 3;
                setGifMode(view);
                gifModeButton.setSelected(true);
                cameraModeButton.setSelected(false);
                videoModeButton.setSelected(false);
                try {
                    loadCameraSizes();
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
            }
        });

        // Builds the GIF from the frames taken so far. makeGifImage needs at least two of them.
        gifFinishButton = findViewById(R.id.btn_gifFinish);
        gifFinishText = findViewById(R.id.tv_gifFinish);

        gifCountText = this.findViewById(R.id.gifCount);

        gifCountCircleBackground = findViewById(R.id.circularGifCountBackground);
        circularGifCountText = findViewById(R.id.circularGifCount);

        gifFinishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                makeGifImage(view);
            }
        });

        // Progress is clamped to 10 through 100 and applied as window brightness n / 100. A value
        // of 55 gives 0.55, and a value of 5 is raised to 10, which gives 0.1.
        brightnessSeekBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekbar, int n, boolean mFromUser) {

                if (n < 10) { n = 10; }
                else if (n > 100) { n = 100; }

                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.screenBrightness = n/ 100.0f;
                getWindow().setAttributes(lp);
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) { }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) { }
        });



        overlayPermissionLayout = findViewById(R.id.overlayPermissionLayout);
        ImageView overlayGuideImage = findViewById(R.id.overlayGuideImage);
        TextView overlayPermissionBt = findViewById(R.id.overlayPermissionBt);
        overlayPermissionBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openOverlaySettings(view);
            }
        });

        overlayGuideImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openOverlaySettings(view);
            }
        });

        // From Android 10 (Q) the overlay permission is checked and a guide animation is loaded
        // into the prompt. Older versions count as granted. onResume shows the prompt while
        // overlayGranted is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Glide.with(MainActivity.this)
                    .load(R.drawable.permission_gif)
                    .into(overlayGuideImage);
            if (Settings.canDrawOverlays(this)) {
                overlayGranted = true;
            }
        }else {
            overlayGranted = true;
        }

        // Needs onTouchEvent to pass it the activity's touches, since the detector only sees the
        // events it is given.
        scaleDetector = new ScaleGestureDetector(this, new ZoomScaleListener());

        //카메라 잇는지 없는지 확인
        if (!getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            Toast.makeText(this, "플래시 지원안함!!", Toast.LENGTH_LONG).show();
        }

        cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            // Disables the switch until onOpened re-enables it, so that a second tap cannot start
            // another close and reopen while the camera is still opening.
            switchCameraButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    switchCameraButton.setClickable(false);
                    cameraSwitch(view);
                }
            });
            findViewById(R.id.configBtLayout).setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    openConfig(view);
                }
            });
            // Sends this package's BG_ICO_OFF_SERVICE broadcast. onDestroy sends BG_ICO_ON_SERVICE
            // later, but only when it finds BgIconService2 running.
            Intent intent = new Intent();
            intent.setAction(getPackageName() + ".BG_ICO_OFF_SERVICE");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            sendBroadcast(intent);
            // Stores the launch time in milliseconds under ExecuteTime.
            long currentTimeMillis = System.currentTimeMillis();
            SharedPreferences.Editor edit = PrefsStore.getPrefs().edit();
            edit.putLong("ExecuteTime", currentTimeMillis);
            edit.apply();
            // Each orientation reading is turned into degrees and stored in sensorOrientation.
            // getOutputOrientation then reads that value for JPEG and video orientation.
            orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
                // Sorts the device tilt into output degrees. Readings of 0 to 45 and 315 to 359
                // give 90, 46 to 134 give 180, 135 to 224 give 270, and 225 to 314 give 0.
                // ORIENTATION_UNKNOWN (-1, when the device lies flat) falls through to 90 as well.
                private int toRotation(int orientation) {
                    if (orientation >= 315) {
                        return 90;
                    }
                    if (orientation >= 225) {
                        return 0;
                    }
                    if (orientation >= 135) {
                        return 270;
                    }
                    if (orientation >= 46) {
                        return 180;
                    }
                    return 90;
                }

                public final void onOrientationChanged(int orientation) {
                    sensorOrientation = toRotation(orientation);
                }
            };
            // The listener is enabled only when a sensor can report orientation. Without one,
            // sensorOrientation stays 0.
            if (orientationListener.canDetectOrientation()) {
                orientationListener.enable();
            }

            // The loading layer stays up until handleMessage code 40 loads a gallery item into the
            // thumbnail and hides it.
            showLoadingLayer();
            new Thread(new LoadLatestImageTask(this)).start();

            // Registration lets onMessageEvent receive GalleryRefreshEvent on the main thread.
            EventBus.getDefault().register(this);

        } catch (Exception e) {
            e.printStackTrace();
        }

        findViewById(R.id.test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DeleteVideoDialog(MainActivity.this).show(null, "영상 한개가 삭제됩니다.",null);
            }
        });

        // Tapping the size label opens the size picker for the current captureType.
        saveImageSizeText = findViewById(R.id.saveImageSizeTextView);
        saveImageSizeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.buidSizeList(MainActivity.this);
            }
        });

        // Flips the grid and saves the choice as use_white_grid. onResume reads it back with true
        // as the default, so the grid shows until the user turns it off.
        findViewById(R.id.imageview_grid_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gridVisible = !gridVisible; // 상태 반전

                if (gridVisible) {
                    gridView.setVisibility(View.VISIBLE);
                } else {
                    gridView.setVisibility(View.GONE);
                }
                SharedPreferences.Editor edit = PrefsStore.getPrefs().edit();
                edit.putBoolean("use_white_grid", gridVisible);
                edit.apply();
            }
        });

    }
    /**
     * Mirrors use_white_grid. Every onResume reloads it, so the false given here lasts only until
     * the first resume.
     */
    public boolean gridVisible = false;

    /**
     * On Android 10 and later, and when PrefsStore.isDrOver() is true, it looks for BgIconService2
     * among the running services and sends BG_ICO_ON_SERVICE if it finds it. It then stops
     * orientation updates and closes the session and the device.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (PrefsStore.isDrOver()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                boolean isRun = false;
                // Integer.MAX_VALUE asks for every running service the system will report to this
                // app.
                Iterator it = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE).iterator();
                while (true) {
                    if (it.hasNext()) {
                        if (BgIconService2.class.getName().equals(((ActivityManager.RunningServiceInfo) it.next()).service.getClassName())) {
                            isRun = true;
                            break;
                        }
                    } else {
                        break;
                    }
                }
                if (isRun) {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    intent.setAction(getPackageName() + ".BG_ICO_ON_SERVICE");
                    sendBroadcast(intent);
                }
            }
        }

        if (orientationListener != null) {
            orientationListener.disable();
        }

        // The finally block closes the device even when stopping or closing the session throws.
        // That exception is discarded.
        try {
            if (null != captureSession) {
                captureSession.stopRepeating();
                captureSession.close();
                captureSession = null;
            }
        } catch (Exception e) {
        } finally {
            if (null != cameraDevice) {
                cameraDevice.close();
                cameraDevice = null;
            }
        }

    }

    @Override
    public final void onPause() {
        super.onPause();
    }
    /**
     * Keeps capturedFiles in step with frames deleted in the preview screen. When gif_prv_del is
     * "Y" and the position is 0 or more, that entry is removed and the counters are redrawn. A
     * missing position defaults to -1 and is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GalleryRefreshEvent galleryRefreshEvent) {

        BaseBundle extras = galleryRefreshEvent.bundle;
        if ("Y".equalsIgnoreCase(extras.getString("gif_prv_del"))) {
            int deletedPosition = extras.getInt("gif_prv_del_pos", -1);
            if (deletedPosition > -1) {
                capturedFiles.remove(deletedPosition);
                updateGifCount();
            }
        }
    }


    /**
     * Reloads the recording limit, shows or hides the overlay prompt, restores the camera after
     * another screen, resets the shutter icon for the mode and rebuilds the grid from prefs.
     */
    @Override
    public final void onResume() {
        super.onResume();

        JjAPI.init(this);
        videoRemainMillis = PrefsStore.getVrRecordingMs();

        // Code 60 redraws the remaining-time label from the limit just reloaded. If that limit is
        // 0 or less, code 60 calls stopRecording instead.
        presenter.sendEmptyMessage(60);

        if (!overlayGranted) {
           overlayPermissionLayout.setVisibility(View.VISIBLE);
        }else{
            overlayPermissionLayout.setVisibility(View.GONE);
        }


        // There are three ways back. With no device, the permission flow runs again and opens the
        // camera. With a device and a live texture, only the session is rebuilt. Otherwise the
        // activity finishes and starts a fresh copy of itself.
        if (cameraNeedsReopen) {
            try {
                cameraNeedsReopen = false;
                if (cameraDevice == null) {
                    requestPermissions();
                } else if (textureView.getSurfaceTexture() != null) {
                    startPreview();
                } else {
                    finish();
                    startActivity(getIntent());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(captureType == 1 || captureType == 2){
            captureButton.setImageResource(R.drawable.circle_btn);
        }else if(captureType == 3){ //GIF
            captureButton.setImageResource(R.drawable.gif_btn_xml);
        }

        // The default is true, so a first launch shows the grid.
        gridVisible = PrefsStore.getPrefs().getBoolean("use_white_grid", true);

        gridView = findViewById(R.id.grid);
        gridView.setNumColumns(3);
        gridView.setNumRows(3);
        // Touches on the grid view go to ZoomTouchListener, which is given this activity.
        gridView.setOnTouchListener(new ZoomTouchListener(this));

        if (gridVisible) {
            gridView.setVisibility(View.VISIBLE);
        } else {
            gridView.setVisibility(View.GONE);
        }

    }

    /**
     * busy is the capture lock. It is set here and cleared by handleMessage codes 1, 2, 10, 30 and
     * 99, so presses in between are ignored. With a timer set, the countdown runs first. Otherwise
     * a high-resolution capture runs when PrefsStore.isQcPhoto() is true and GIF mode is off, and
     * a preview-frame capture runs in every other case.
     */
    public void onTakePhotoBtn(View button) {

        if (!busy) {
            busy = true;

            capturingView.setVisibility(View.VISIBLE);

            try {
                if (timerSeconds != 0) {
                    // The delay is in milliseconds, so a 5 s timer gives 5000.
                    new CaptureCountdownTimer(this, (timerSeconds * 1000)).start();
                } else {
                    if(PrefsStore.isQcPhoto() && !gifMode){ //사용자 설정 화질 사용
                        takeHighResPhoto();
                    }else{
                        takePhoto();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }




    /**
     * Tapping the timer indicator clears the delay, so the next shot fires at once.
     */
    public void imgTimerOff(View view) {
        timerSeconds = 0;
        timerLayout.setVisibility(View.GONE);
    }

    /**
     * Logs the event and switches to 9:16 (mode 2). It changes neither the ratio icon nor the
     * popup.
     */
    @SuppressLint("MissingPermission")
    public void selectRatio916(View view) {
        FirebaseAnalytics.getInstance(this).logEvent("사진9_16설정", new Bundle());
        applyRatio(2);
    }

    /**
     * Does nothing while recording. Setting cameraNeedsReopen makes onResume restore the camera
     * when the user returns from the config screen.
     */
    public void openConfig(View view) {
        if (recording) {
            Toast.makeText(this, R.string.mg9, Toast.LENGTH_SHORT).show();
            return;
        }
        cameraNeedsReopen = true;
        launchScreen(this, ConfigActivity.class);
    }


    public void showRatioMenu(View view) {
        showMenuPopup(view, "RatioAction");
    }

    public void clearTimerIcon(View view) {
        timerSeconds = 0;
        timerLayout.setVisibility(View.GONE);
    }


    /**
     * The overflow menu is turned away while recording, as in showOverFlowAction.
     */
    public void showOverflowMenu(View view) {
        if (recording) {
            Toast.makeText(this, R.string.mg9, Toast.LENGTH_LONG).show();
            return;
        } else {
            showMenuPopup(view, "OverflowAction");
        }
    }


    /**
     * Switches to video mode. It drops pending GIF frames, shows the full recording limit, hides
     * the GIF and timer controls, turns off the torch and hides the brightness bar.
     */
    public void setVideoMode(View view) {
        capturedFiles.clear();

        if (recording) {
            Toast.makeText(this, R.string.mg9, Toast.LENGTH_LONG).show();
            return;
        }
        captureMode = 1;
        gifMode = false;
        captureButton.setImageResource(R.drawable.circle_btn);
        videoDurationLayout.setVisibility(View.VISIBLE);
        videoDurationText.setText(CameraUtils.formatElapsedTime(PrefsStore.getVrRecordingMs()));
        gifFinishButton.setVisibility(View.INVISIBLE);
        gifFinishText.setVisibility(View.INVISIBLE);
        gifCountText.setVisibility(View.INVISIBLE);
        switchCameraButton.setVisibility(View.VISIBLE);
        ratioButton.setVisibility(View.VISIBLE);
        circularGifCountText.setVisibility(View.GONE);
        timerLayout.setVisibility(View.GONE);
        timerSeconds = 0;
        if (flashOn) {
            turnOffFlash();
        }

        overflowButtonLayout.setVisibility(View.GONE);
        brightnessSeekBar.setVisibility(View.INVISIBLE);
        brightnessBox.setVisibility(View.INVISIBLE);
        // Video sizes come from narrowSizes. When that list has no square size, a current 1:1
        // ratio falls back to full (mode 4) and the full icon.
        if (!hasSquareSize && squareMode) {
            ratioButton.setImageResource(R.drawable.full_btn_ratio_full);
            applyRatio(4);
        }



    }


    /**
     * Does nothing when GIF mode is already on. Otherwise it sets captureMode 3, shows the finish
     * button and the counter, and hides the switch and ratio buttons.
     */
    @SuppressLint("MissingPermission")
    public void setGifMode(View view) {

        if(!gifMode) {
            FirebaseAnalytics.getInstance(this).logEvent("GIFON", new Bundle());

            captureMode = 3;
            gifMode = true;
            captureButton.setImageResource(R.drawable.gif_btn_xml);
            videoDurationLayout.setVisibility(View.GONE);
            gifFinishButton.setVisibility(View.VISIBLE);
            gifFinishText.setVisibility(View.VISIBLE);

            switchCameraButton.setVisibility(View.INVISIBLE);
            ratioButton.setVisibility(View.INVISIBLE);
            overflowButtonLayout.setVisibility(View.VISIBLE);
            updateGifCount();
            gifCountText.setVisibility(View.VISIBLE);

            // With the front id "1" open, performClick runs the switch listener, which reopens
            // camera "0".
            if (cameraId.equals("1")) {
                switchCameraButton.performClick();
            }
        }

    }



    /**
     * Calls dismiss on popupWindow, so popupWindow must already be set when this runs.
     */
    public void clearTimer(View view) {

        timerLayout.setVisibility(View.INVISIBLE);
        timerSeconds = 0;
        popupWindow.dismiss();
    }


    /**
     * The three timer entries differ only in their icon and seconds (2, 5 or 10). onTakePhotoBtn
     * multiplies the seconds by 1000 for the countdown.
     */
    public void setTimer2(View view) {
        timerLayout.setVisibility(View.VISIBLE);
        timerIcon.setImageResource(R.drawable.time_2_on);
        timerSeconds = 2;
        popupWindow.dismiss();
    }


    public void setTimer5(View view) {
        timerLayout.setVisibility(View.VISIBLE);
        timerIcon.setImageResource(R.drawable.time_5_on);
        timerSeconds = 5;
        popupWindow.dismiss();
    }


    public void setTimer10(View view) {
        timerLayout.setVisibility(View.VISIBLE);
        timerIcon.setImageResource(R.drawable.time_10_on);
        timerSeconds = 10;
        popupWindow.dismiss();
    }

    /**
     * Request 300 is the overlay settings screen that openOverlaySettings starts. Returning with
     * the permission granted on Android 10 or later hides the prompt. Below Android 10 nothing
     * changes, because overlayGranted is already true there.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 300 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && Settings.canDrawOverlays(this)) {
            overlayGranted = true;
            overlayPermissionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Opens this package's overlay permission page. The result comes back to onActivityResult
     * under request code 300.
     */
    public void openOverlaySettings(View view) {

        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivityForResult(intent, 300);
    }

    /**
     * Refreshes the size lists for cameraId, builds a fresh recorder, asks the manager to open the
     * camera, and then applies the saved VIEW_RATIO (default 4, full). Passing a null handler
     * delivers the device callbacks on the calling thread's looper.
     */
    @SuppressLint("MissingPermission")
    public final void openCamera() {
        try {
            loadCameraSizes();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        // A new recorder is built on every open, after the old one is released; Android 12 (S)
        // and later take a context.
        if (mediaRecorder != null) {
            mediaRecorder.release();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mediaRecorder = new MediaRecorder(this);
        } else {
            mediaRecorder = new MediaRecorder();
        }

        mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener(){
            @Override
            public final void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
                // The maximum duration is reached at the
                // limit set in prepareRecorder.
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    stopRecording(false);
                }
            }
        });

        // A failure from openCamera or applyRatio is logged and ends the activity.
        try {
            cameraManager.openCamera(cameraId, cameraStateCallback, null);
            if (captureMode == 0 || captureMode == 3) {
                captureButton.setImageResource(R.drawable.circle_btn);
            }
            // This runs before onOpened, so cameraDevice is still null and startPreview skips.
            // onOpened applies the ratio again once the device exists, and that call builds the
            // session.
            applyRatio(PrefsStore.getPrefs().getInt("VIEW_RATIO", 4));

        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

        // The icon follows the flags applyRatio has just set from the saved VIEW_RATIO.
        if(ratio34Mode){
            setRatioIcon(3,4);
        }
        if(ratio916Mode){
            setRatioIcon(9,16 );
        }
        if(squareMode){
            setRatioIcon(1, 1);
        }
        // setRatioIcon reads only its first argument. The value 4 is not 3, 9 or 1, so it shows
        // the full icon.
        if(fullRatioMode ){
            setRatioIcon(4, 4);
        }
    }

    /**
     * Tracks the device. onOpened stores it and rebuilds the preview through applyRatio. Close,
     * disconnect and error all clear it and set cameraNeedsReopen, so onResume can recover.
     */
    public final CameraDevice.StateCallback cameraStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            cameraDevice = camera;

            // Turns the flag that openCamera's applyRatio just set back into a mode number: 1 for
            // 3:4, 2 for 9:16, 3 for 1:1, and 4 for full.
            if (ratio34Mode) {
                applyRatio(1);
            } else {
                applyRatio(ratio916Mode ?2 : squareMode ? 3 : 4);
            }
            // Re-enables the switch button that its own click listener disabled.
            switchCameraButton.setClickable(true);
        }

        // A recording still running when the device closes is stopped and discarded.
        @Override
        public final void onClosed(CameraDevice camera) {
            super.onClosed(camera);
            if (recording) {
                stopRecording(true);
            }
            cameraNeedsReopen = true;
            cameraDevice = null;
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            try {
                if (cameraDevice != null) {
                    cameraDevice.close();
                    cameraDevice = null;
                }
                cameraNeedsReopen = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Every error code is handled the same way: the device is closed and cameraNeedsReopen is
        // set.
        @Override
        public void onError(CameraDevice camera, int error) {
            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }
            cameraNeedsReopen = true;
        }
    };

    /**
     * Shows the size list in a focusable popup 85% of the display wide, scrolled to the selected
     * row or to the top when no row is selected. The title text follows captureType 1, 2 or 3.
     */
    public final void showSizePopup(List<ImageSize> sizeList) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupSelectImageView = inflater.inflate(R.layout.popup_select_image_size, null);

        TextView titleText = popupSelectImageView.findViewById(R.id.title_text);

        if(captureType == 1){
            titleText.setText("사진 저장 사이즈 선택");
        }else if(captureType == 2){
            titleText.setText("영상 저장 사이즈 선택");
        }else if(captureType == 3){
            titleText.setText("GIF 저장 사이즈 선택");
        }

        SizeAdapter sizeAdapter = new SizeAdapter(this, sizeList, new SizeAdapter.SizeSelectListener() {
            @Override
            public void onItemClick(ImageSize item, List<ImageSize> list) {

                // Tapping the row that is already selected does nothing and leaves the popup open.
                if (!item.selected) {

                    // Saves a fresh copy with selected set under cameraId and captureType, and
                    // leaves the adapter's row objects unchanged. updateSizeLabel then shows the
                    // saved value.
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).equals(item)) {
                            ImageSize imageSize = new ImageSize();
                            imageSize.label = item.label;
                            imageSize.ratio = item.ratio;
                            imageSize.width = item.width;
                            imageSize.height = item.height;

                            imageSize.selected = true;

                            PrefsStore.saveImageSize(cameraId, imageSize, captureType);
                        }
                    }

                    updateSizeLabel();

                    popupWindow.dismiss();


                }

            }
        });

        RecyclerView recyclerView = popupSelectImageView.findViewById(R.id.cameraImageSizeRecycleView);
        recyclerView.setAdapter(sizeAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // Finds the first row marked selected. If none is marked, the index stays 0 and the list
        // opens at the top.
        int selectedIndex = 0;
        for (int i = 0; i < sizeList.size(); i++) {
            if (sizeList.get(i).selected) {
                selectedIndex = i;
                break;
            }
        }
        recyclerView.scrollToPosition(selectedIndex);


        // Any earlier popup is closed first, so popupWindow holds only the newest popup.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The popup is 85% of the display width, so a 1080 px wide display gives 918 px.
        int width = (int) (size.x * 0.85);

        PopupWindow popup = new PopupWindow(popupSelectImageView, width, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popup.showAtLocation(popupSelectImageView, android.view.Gravity.CENTER, 0, 0);

        popupWindow = popup;
    }

    /**
     * Turns the type string into an action index, closes any open popup, and inflates the
     * overflow, timer or ratio menu 70% of the display wide and centred. Each entry gets an app.ui
     * click listener that holds this activity. An unknown type builds nothing.
     */
    public final void showMenuPopup(View view, String type) {
        View popupSelectImageView = null;
        PopupWindow popup = null;

        int action;
        switch (type) {
            case "OverflowAction":
                action = 0;
                break;
            case "TimerAction":
                action = 1;
                break;
            case "RatioAction":
                action = 2;
                break;
            default:
                action = -1;
                break;
        }
        // Closing comes before building, so an unknown type still dismisses the current popup, and
        // popupWindow keeps the dismissed one.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        switch (action) {
            case 0:
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                popupSelectImageView = inflater.inflate(R.layout.popup_overflow_select, null);
                popupSelectImageView.findViewById(R.id.actionTimerLayout).setOnClickListener(new TimerClickListener(this));
                popupSelectImageView.findViewById( R.id.actionSunLayout).setOnClickListener(new BrightnessClickListener(this));
                popupSelectImageView.findViewById(R.id.actionFlashLayout).setOnClickListener(new FlashClickListener(this));
                popupSelectImageView.findViewById(R.id.action_display_ratio).setOnClickListener(new RatioClickListener(this));

                popupSelectImageView.findViewById(R.id.selectSaveImageSizeLayout).setOnClickListener(new ActionClickListener(this));

                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // At 70% of the display width, a 1080 px wide display gives 756 px.
                int width = (int) (size.x * 0.7);
                popup = new PopupWindow(popupSelectImageView, width, WindowManager.LayoutParams.WRAP_CONTENT, true);
                popup.showAtLocation(popupSelectImageView, android.view.Gravity.CENTER, 0, 0);
                break;
            case 1:
                LayoutInflater inflater2 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                popupSelectImageView = inflater2.inflate(R.layout.popup_timer_select, null);
                popupSelectImageView.findViewById(R.id.playBox).setOnClickListener(new TimerOffClickListener(this));
                popupSelectImageView.findViewById(R.id.deleteBox).setOnClickListener(new Timer2SecClickListener(this));
                popupSelectImageView.findViewById(R.id.sec5Layout).setOnClickListener(new Timer5SecClickListener(this));
                popupSelectImageView.findViewById(R.id.sec10Layout).setOnClickListener(new Timer10SecClickListener(this));

                Display display2 = getWindowManager().getDefaultDisplay();
                Point size2 = new Point();
                display2.getSize(size2);
                int width2 = (int) (size2.x * 0.7);
                popup = new PopupWindow(popupSelectImageView, width2, WindowManager.LayoutParams.WRAP_CONTENT, true);
                popup.showAtLocation(popupSelectImageView, android.view.Gravity.CENTER, 0, 0);
                break;
            case 2:
                LayoutInflater inflater3 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                popupSelectImageView = inflater3.inflate(R.layout.popup_ratio_select, null);
                final ConstraintLayout ratio11Layout = popupSelectImageView.findViewById(R.id.ratio11Layout);
                ratio11Layout.setOnClickListener(new Select1x1ClickListener(this));
                ratio11Layout.setVisibility(View.VISIBLE);

                final ConstraintLayout ratio34Layout = popupSelectImageView.findViewById(R.id.ratio34Layout);
                ratio34Layout.setOnClickListener(new Select3x4ClickListener(this));
                final ConstraintLayout ratio916Layout = popupSelectImageView.findViewById(R.id.ratio916Layout);
                ratio916Layout.setOnClickListener(new Select9x16ClickListener(this));
                final ConstraintLayout ratioFullLayout = popupSelectImageView.findViewById(R.id.ratiofullLayout);
                ratioFullLayout.setOnClickListener(new SelectFullClickListener(this));

                Display display3 = getWindowManager().getDefaultDisplay();
                Point size3 = new Point();
                display3.getSize(size3);
                int width3 = (int) (size3.x * 0.7);
                popup = new PopupWindow(popupSelectImageView, width3, WindowManager.LayoutParams.WRAP_CONTENT, true);
                popup.showAtLocation(popupSelectImageView, android.view.Gravity.CENTER, 0, 0);
                break;
        }

        view.getLocationInWindow(new int[2]);


        // popupWindow is replaced only by a popup that was actually built.
        if (popup != null) {
            popupWindow = popup;
        }
    }


    /**
     * Switches to photo mode. It clears pending GIF frames, resets the shutter icon and brings
     * back the controls that GIF and video modes hide. Timer and flash state are left as they are.
     */
    public void gifBtSet(View view) {

        capturedFiles.clear();
        captureMode =0;
        gifMode = false;
        captureButton.setImageResource(R.drawable.circle_btn);
        videoDurationLayout.setVisibility(View.GONE);
        gifFinishButton.setVisibility(View.INVISIBLE);
        gifFinishText.setVisibility(View.INVISIBLE);
        gifCountText.setVisibility(View.INVISIBLE);
        switchCameraButton.setVisibility(View.VISIBLE);
        ratioButton.setVisibility(View.VISIBLE);
        circularGifCountText.setVisibility(View.GONE);
        overflowButtonLayout.setVisibility(View.VISIBLE);

    }


    /**
     * Toggles the torch flag and its indicator, then sends the preview repeating request again so
     * the new FLASH_MODE takes effect. It ends by dismissing popupWindow, which must be set.
     */
    @SuppressLint("MissingPermission")
    public void flashOn(View view) {
        FirebaseAnalytics.getInstance(this).logEvent("랜턴켜기", new Bundle());

        if (flashOn) {
            flashLayout.setVisibility(View.INVISIBLE);
            flashOn = false;

        } else {
            flashLayout.setVisibility(View.VISIBLE);
            flashIcon.setImageResource(R.drawable.btn_flash_on);
            flashOn = true;
        }

        try {
            setFlashRepeating();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        popupWindow.dismiss();
    }

    /**
     * Only w picks the icon: 3 gives 3:4, 9 gives 9:16, 1 gives 1:1, and any other value gives
     * full. h is not read.
     */
    @SuppressLint("MissingPermission")
    public final void setRatioIcon(int w, int h) {

        if(w == 3) { //3:4
            ratioButton.setImageResource(R.drawable.btn_ratio_34_w);
        }else if(w == 9) { //9:16
            ratioButton.setImageResource(R.drawable.btn_ratio_916_w);
        }else if(w == 1) { //1:1
            ratioButton.setImageResource(R.drawable.btn_ratio_11_w);
        }else { //full
            ratioButton.setImageResource(R.drawable.full_btn_ratio_full);
        }
    }

    /**
     * Writes the frame count twice: as "n/10" for the text label and as the bare number for the
     * round badge. With three frames these are "3/10" and "3".
     */
    public final void updateGifCount() {
        gifCountLabel = capturedFiles.size() + "/10";
        gifCountString = "" + capturedFiles.size();
        gifCountText.setText(gifCountLabel);
        circularGifCountText.setText(gifCountString);
    }


    /**
     * Prepares a recording. It resets the countdown, prepares the recorder, and opens a new
     * session on both the preview surface and the recorder's input surface. The recorder starts,
     * and the countdown is scheduled, only in RecordingSessionCallback.onConfigured.
     */
    @SuppressLint("MissingPermission")
    public final void startVideoRecording() {
        if (cameraDevice == null) {
            return;
        }

        try {

            FirebaseAnalytics.getInstance(this).logEvent("동영상촬영", new Bundle());
            switchCameraButton.setVisibility(View.GONE);
            videoRemainMillis = PrefsStore.getVrRecordingMs();
            captureTimer = new Timer();

            // Each tick subtracts 1000 ms and asks the handler (message 60) to redraw; at 0 or
            // below the handler stops the recording. The first tick comes after one second, so a
            // 60000 ms limit stops after 60 s.
            videoTimerTask = new TimerTask() {
                public final void run() {
                    videoRemainMillis = videoRemainMillis - 1000;
                    presenter.sendEmptyMessage(60);
                }
            };

            // prepareRecorder must come first, because MediaRecorder.getSurface is valid only
            // after prepare().
            prepareRecorder();

            SurfaceTexture texture = textureView.getSurfaceTexture();
            textureView.setKeepScreenOn(true);
            // The buffer follows previewSize, which prepareRecorder also set as the video size, so
            // preview and recorded frames share one size.
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            previewSurface = new Surface(texture);
            Surface surface = mediaRecorder.getSurface();
            captureButton.setImageResource(R.drawable.full_btn_video_stop);
            ArrayList<Surface> surfaces = new ArrayList<>();
            surfaces.add(previewSurface);
            surfaces.add(surface);
            // In camera2, creating a session closes the current one, so the preview session ends
            // here. The new session's callbacks run on presenter.
            cameraDevice.createCaptureSession(surfaces, new RecordingSessionCallback(surface), presenter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends a recording and restores the controls. The recorder is stopped, then reset for the next
     * take, and the session's requests are stopped. A kept take is copied to media storage on a
     * pool thread; a discarded take has the cache cleared instead.
     */
    public final void stopRecording(boolean discard) {
        // Cleared at the very start, so onStop, onUserLeaveHint and onClosed, which check this
        // flag, do not stop the recording again.
        recording = false;
        switchCameraButton.setVisibility(View.VISIBLE);
        ratioButton.setVisibility(View.VISIBLE);

        cameraModeButton.setEnabled(true);
        gifModeButton.setEnabled(true);
        textureView.setKeepScreenOn(false);
        try {
            if (captureTimer != null) {
                captureTimer.cancel();
            }
            // stop() throws when nothing was recorded. That take has no playable file, so it is
            // discarded, and the recorder is still reset below.
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
                discard = true;
                captureButton.setImageResource(R.drawable.circle_btn);
            }
            mediaRecorder.reset();

            // Requests stop but the session is not closed. A later startPreview builds a new
            // session.
            if (null != captureSession) {
                captureSession.stopRepeating();
                captureSession.abortCaptures();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // When saving succeeds, saveToMediaStore sends code 50. That handler shows a video frame
        // as the thumbnail and restarts the preview.
        if (!discard) {
            captureButton.setImageResource(R.drawable.circle_btn);
            final String videoName = videoFileName;
            Executors.newCachedThreadPool().submit(new Runnable() {
                public final void run() {
                    saveToMediaStore(videoName, "video");
                    runOnUiThread(new Runnable() {
                        public final void run() {
                            videoDurationText.setText(CameraUtils.formatElapsedTime(PrefsStore.getVrRecordingMs()));
                            showToast("VIDEO 촬영을 종료합니다.");
                        }
                    });

                }
            });

        } else {
            CameraUtils.clearCache(this);
        }
    }

    /**
     * When both a session and a device exist, the repeating preview request is replaced with one
     * that has FLASH_MODE_OFF. After that, flashOn is cleared and the indicator is hidden, whether
     * or not a session existed.
     */
    public final void turnOffFlash() {

        try {
           CaptureRequest.Builder builder;
            if (captureSession != null && cameraDevice != null) {
                builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                builder.addTarget(previewSurface);
                builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                captureSession.setRepeatingRequest(builder.build(), null, presenter);
            }

            flashOn = false;
            flashLayout.setVisibility(View.INVISIBLE);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    public void flashOff(View view) {
        turnOffFlash();
    }

    /**
     * Toggles cameraId between "0" and "1" and reopens the camera. Moving to "1" turns the torch
     * off first, while the old session can still carry that request. The old device is closed
     * before openCamera opens the new one.
     */
    public void cameraSwitch(View view) {
            FirebaseAnalytics.getInstance(this).logEvent("카메라앞뒤전환", new Bundle());
        if (cameraId.equals("1")) {
            cameraId = "0";
        } else {
            cameraId = "1";
            turnOffFlash();
        }


        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        openCamera();
    }

    /**
     * Builds the usual preview request: auto exposure and auto control, torch or off depending on
     * flashOn, and optical stabilisation on. It targets previewSurface only and becomes the
     * session's repeating request. It needs captureSession from startPreview.
     */
    public final void setFlashRepeating() throws CameraAccessException {

         CaptureRequest.Builder builder;
            if (cameraDevice != null) {
                builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                builder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
                builder.set(CaptureRequest.FLASH_MODE, flashOn ? CaptureRequest.FLASH_MODE_TORCH: CaptureRequest.FLASH_MODE_OFF);
                builder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_ON);
                builder.addTarget(previewSurface);
                try {
                    // An IllegalStateException from a closed session is caught and logged, so a
                    // flash change made while sessions are being replaced does not throw out of
                    // here.
                    captureSession.setRepeatingRequest(builder.build(), new FlashRepeatCallback(), presenter);
                }catch (IllegalStateException e){
                    captureSession.isReprocessable();
                    e.printStackTrace();
                }

            }

    }

    /**
     * Stopping the repeating request holds the preview on its last frame. SaveBitmapTask then runs
     * with this activity. The preview comes back only when handler code 20, 30 or 50 calls
     * startPreview.
     */
    @SuppressLint("MissingPermission")
    public final void takePhoto() {

        if (gifMode){
            FirebaseAnalytics.getInstance(this).logEvent("TAKE_A_PHOTO_FOR_GIF", new Bundle());
        }else {
            FirebaseAnalytics.getInstance(this).logEvent("TAKE_A_PHOTO_LOW_LEVEL", new Bundle());
        }

        try {
            captureSession.stopRepeating();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The task is posted on presenter 30 ms after the preview stops.
        presenter.postDelayed(new Runnable() {
            public final void run() {
                    try {
                        presenter.post(new SaveBitmapTask(MainActivity.this));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        }, 30);
    }

    /**
     * Takes one JPEG through a separate session built on the preview surface and an ImageReader.
     * The JPEG size is matched to the view's ratio and cropped to the current zoom, and
     * ImageSaveListener writes it to a cache file named by the time in milliseconds.
     */
    @SuppressLint("MissingPermission")
    public final void takeHighResPhoto() throws CameraAccessException {
            FirebaseAnalytics.getInstance(this).logEvent("HIGH_TAKE_PHOTO", new Bundle());

            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
            Rect rect = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            // The zoom is clamped into the range 1 to maxZoom before the crop is worked out.
            float zoomLevel = MathUtils.clamp(this.zoomLevel, 1.0f, maxZoom);
            Rect cropRegion = new Rect();
            int centerX = rect.width() / 2;
            int centerY = rect.height() / 2;
            // These are half the crop size. On a 4000 x 3000 active array at zoom 2, width = 4000
            // * 0.5 / 2 = 1000 and height = 750, so the crop spans 1000 to 3000 by 750 to 2250:
            // the centre half of each side.
            int width = (int) (rect.width() * 0.5f / zoomLevel);
            int height = (int) (rect.height() * 0.5f / zoomLevel);
            cropRegion.set(
                    centerX - width,
                    centerY - height,
                    centerX + width,
                    centerY + height
            );
            double shortLine;
            int longLine;
            // Full mode matches the screen's shape. Other modes match previewSize, whose height is
            // its short side because the sensor sizes are landscape.
            if (fullRatioMode) {
                shortLine = screenWidth;
                longLine = screenHeight;
            } else {
                shortLine = previewSize.getHeight();
                longLine = previewSize.getWidth();
            }

            Size choosePicureSize = pickPhotoSize(shortLine, longLine);

            // maxImages is 1, so the reader holds the single JPEG this capture produces.
            ImageReader imageReader = ImageReader.newInstance(choosePicureSize.getWidth(), choosePicureSize.getHeight(), ImageFormat.JPEG, 1);

            ArrayList<Surface> outputSurfaces = new ArrayList<>();
            outputSurfaces.add(previewSurface);
            outputSurfaces.add(imageReader.getSurface());

        if(cameraDevice != null){
            CaptureRequest.Builder captureBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);

            // JPEG quality 100 is the encoder's highest setting.
            captureBuilder.set( CaptureRequest.JPEG_QUALITY, (byte) 100);

            captureBuilder.set(CaptureRequest.CONTROL_AE_MODE, CameraCharacteristics.CONTROL_AE_MODE_ON);
            if (flashOn) {
                captureBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
            } else {
                captureBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
            }
            captureBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, CameraMetadata.LENS_OPTICAL_STABILIZATION_MODE_ON);
            captureBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);


            cameraManager.getCameraCharacteristics(cameraId);
            int rotation = getWindowManager().getDefaultDisplay().getRotation();

            int jpegOrientation = getOutputOrientation("image");
            getOutputOrientation("image");
            if (!cameraId.equals("0")) {
                int mirrored = ( 360 - (rotation + jpegOrientation) % 360) % 360;
            }
            cameraId.equals("0");
            // JPEG orientation comes from the tilt read by orientationListener, remapped for the
            // front lens by getOutputOrientation.
            captureBuilder.set(CaptureRequest.JPEG_ORIENTATION, jpegOrientation);
            captureBuilder.set(CaptureRequest.SCALER_CROP_REGION, cropRegion);
            captureBuilder.addTarget(imageReader.getSurface());

            String photoPath = System.currentTimeMillis() + ".jpg";
            File photoFile = new File(this.getCacheDir(), photoPath);
            // The listener runs on presenter and receives both the File and its bare name.
            imageReader.setOnImageAvailableListener(new ImageSaveListener(MainActivity.this, photoFile, photoPath), this.presenter);

            // Once the still session is configured, a single capture is sent with
            // PhotoCaptureCallback. A failed configuration runs no code here.
            CameraCaptureSession.StateCallback statecallback = new CameraCaptureSession.StateCallback() {
                @Override
                public final void onConfigured(final CameraCaptureSession cameraCaptureSession2) {
                    try {
                        cameraCaptureSession2.capture(
                                captureBuilder.build(),
                                new PhotoCaptureCallback(),
                                MainActivity.this.presenter);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public final void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
                }

                @Override
                public final void onClosed(CameraCaptureSession cameraCaptureSession) {
                    super.onClosed(cameraCaptureSession);
                }
            };

            cameraDevice.createCaptureSession(outputSurfaces, statecallback, presenter);

        }
    }

    /**
     * Does nothing but show a message while recording. In GIF mode with frames pending, it opens
     * TakedPhotoActivity to preview those frames. In every other case it opens MyGalleryActivity
     * in single mode.
     */
    public void openGallery(View view) {
        Bundle extras;
        if (recording) {
            Toast.makeText(this, R.string.mg9, Toast.LENGTH_LONG).show();
        } else if (!gifMode || capturedFiles.size() <= 0) {
            extras = new Bundle();
            extras.putString("act_gal", "single");
            extras.putString("mode_gallery", "");
            extras.putString("IS_REFRESH", "false");
            Intent intent = new Intent(this, MyGalleryActivity.class);
            intent.putExtra("radioMode", "");
            extras.putString("radioMode", "");
            if (captureMode == 1) {
                extras.putString("radioMode", "video");
                intent.putExtra("radioMode", "video");
            } else if (captureMode == 3) {
                extras.putString("radioMode", "gif");
                intent.putExtra("radioMode", "gif");
            }
            launchScreenWithBundle(this, MyGalleryActivity.class, extras);
        } else {
            // The frame paths go over as a Serializable ArrayList, together with the preview and
            // GIF flags.
            extras = new Bundle();
            extras.putSerializable("fileList", capturedFiles);
            extras.putBoolean("isPreview", true);
            extras.putBoolean("isGIF", true);
            launchScreenWithBundle(this, TakedPhotoActivity.class, extras);
        }
    }

    /**
     * Photo mode lists every JPEG size. Video and GIF list only sizes also in StaticVideoSize,
     * video drawing from narrowSizes and GIF from allSizes. The saved size marks the selected row.
     */
    public static void buidSizeList(MainActivity activity) {
        try {
            List<Size> sizes = null;
            List<ImageSize> imageList = new ArrayList<>();

            // Video (type 2) reads narrowSizes. Photo and GIF read allSizes.
            if(activity.captureType == 2){
                sizes = activity.narrowSizes;
            }else{
                sizes = activity.allSizes;
            }

            if (sizes != null) {
                if(activity.captureType == 1){
                    // The saved size is used without a null check. updateSizeLabel, which
                    // loadCameraSizes runs, saves a default before this can be reached.
                    ImageSize imageSize = PrefsStore.getImageSize(activity.cameraId, activity.captureType);
                    for (int i = 0; i < sizes.size(); i++) {
                        Size item = sizes.get(i);
                        ImageSize iimagelist = new ImageSize();
                        iimagelist.label = item.getWidth() + " X " + item.getHeight();
                        iimagelist.ratio = activity.ratioText(item.getWidth(), item.getHeight());
                        iimagelist.width = item.getWidth();
                        iimagelist.height = item.getHeight();

                        if (imageSize.width == item.getWidth() && imageSize.height == item.getHeight()) {
                            iimagelist.selected = true;
                        } else {
                            iimagelist.selected = false;
                        }

                        imageList.add(iimagelist);
                    }

                }else{
                    List<Size> staticVideoSize = StaticVideoSize.getStaticVideoSize();
                    ImageSize imageSize = PrefsStore.getImageSize(activity.cameraId, activity.captureType);

                    for (int i = 0; i < sizes.size(); i++) {
                        for(int p = 0; p <  staticVideoSize.size(); p++){
                            if(sizes.get(i).getWidth() == staticVideoSize.get(p).getWidth() && sizes.get(i).getHeight() == staticVideoSize.get(p).getHeight() ){
                                Size item = sizes.get(i);
                                ImageSize iimagelist = new ImageSize();
                                iimagelist.label = item.getWidth() + " X " + item.getHeight();
                                iimagelist.ratio = activity.ratioText(item.getWidth(), item.getHeight());
                                iimagelist.width = item.getWidth();
                                iimagelist.height = item.getHeight();

                                if (imageSize.width == item.getWidth() && imageSize.height == item.getHeight()) {
                                    iimagelist.selected = true;
                                } else {
                                    iimagelist.selected = false;
                                }

                                imageList.add(iimagelist);
                            }
                        }
                    }
                }
            }
            // If nothing matched, the popup still opens, just with an empty list.
            activity.showSizePopup(imageList);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales by f, cuts a window the size of the original from the centre, and rotates it by the
     * output orientation minus 90. For f = 1.2 on 1000 x 800, the scaled bitmap is 1200 x 960 and
     * the cut starts at (100, 80). With f below 1 the offsets are negative, createBitmap throws,
     * and the caught exception returns the input bitmap.
     */
    public static Bitmap scaleBitmap(MainActivity activity, Bitmap bitmap, float f) {
        Bitmap bitmap2 = bitmap;
        try {
            Bitmap createScaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * f), (int) (bitmap.getHeight() * f), false);
            int rotation = activity.getOutputOrientation("image");
            // The rotation maps 90, 180, 270 and 0 to 0, 90, 180 and 270.
            if (rotation > 0) {
                rotation -= 90;
            } else if (rotation == 0) {
                rotation = 270;
            }
            Matrix matrix = new Matrix();
            matrix.setRotate(rotation);
            // createBitmap with a matrix cuts the source first and then rotates, so a 90 or 270
            // turn swaps the output's width and height.
            bitmap2 = Bitmap.createBitmap(createScaledBitmap, (createScaledBitmap.getWidth() - bitmap.getWidth()) / 2, (createScaledBitmap.getHeight() - bitmap.getHeight()) / 2, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            createScaledBitmap.recycle();
            bitmap.recycle();
        } catch (Exception e) {
        }
        return bitmap2;
    }

    /**
     * Writes the bitmap as JPEG at quality 100 to a file in the cache dir named by the time in
     * milliseconds plus _temp.jpg. It then sends that name to the handler. A compress failure is
     * logged and the message is sent anyway.
     */
    public static void saveTempBitmap(MainActivity activity, Bitmap bitmap) throws IOException {
        String fileName = System.currentTimeMillis() + "_temp.jpg";
        File absolutePath = activity.getCacheDir();
        OutputStream fileInputStream = null;
        try {
            File file = new File(absolutePath, fileName);
            fileInputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileInputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                fileInputStream.close();
            }
        }
        // In GIF mode, code 30 adds the file as a frame. Otherwise, code 10 shows the file as the
        // thumbnail and saves it.
        activity.presenter.sendMessage(activity.presenter.obtainMessage(activity.gifMode ? 30 : 10, fileName));
    }

    /**
     * The ratio entries set the icon, show the toolbar, log the event, and apply mode 3 for 1:1, 1
     * for 3:4 and 2 for 9:16. Each one closes popupWindow afterwards.
     */
    public void select1_1(View view) {

        ratioButton.setImageResource(R.drawable.btn_ratio_11_w);
        toolbar.setVisibility(View.VISIBLE);
        FirebaseAnalytics.getInstance(this).logEvent("화면비_1_1", new Bundle());
        applyRatio(3);
        popupWindow.dismiss();

    }

    public void select3_4(View view) {

        ratioButton.setImageResource(R.drawable.btn_ratio_34_w);
        toolbar.setVisibility(View.VISIBLE);
        FirebaseAnalytics.getInstance(this).logEvent("화면비_3_4", new Bundle());
        applyRatio(1);
        popupWindow.dismiss();


    }
    public void select9_16(View view) {

        ratioButton.setImageResource(R.drawable.btn_ratio_916_w);
        toolbar.setVisibility(View.VISIBLE);
        FirebaseAnalytics.getInstance(this).logEvent("화면비_9_16", new Bundle());
        applyRatio(2);
        popupWindow.dismiss();


    }

    /**
     * Full is the only ratio entry that hides the toolbar. applyRatio hides it again for mode 4.
     */
    public void selectFull(View view) {

        ratioButton.setImageResource(R.drawable.full_btn_ratio_full);
        toolbar.setVisibility(View.GONE);
        FirebaseAnalytics.getInstance(this).logEvent("화면비율_full", new Bundle());
        applyRatio(4);
        popupWindow.dismiss();


    }

    public void showMenu(View view) {
        showMenuPopup(view, "RatioAction");
    }

    public void showOverFlowAction(View view) {
        if (recording) {
            Toast.makeText(this, R.string.mg9, Toast.LENGTH_LONG).show();
        } else {
            showMenuPopup(view, "OverflowAction");
        }
    }

    /**
     * Does the same work as setVideoMode.
     */
    public void takeVideo(View view) {
        capturedFiles.clear();

        if (recording) {
            Toast.makeText(this, R.string.mg9, Toast.LENGTH_LONG).show();
            return;
        }
        captureMode = 1;
        gifMode = false;
        captureButton.setImageResource(R.drawable.circle_btn);
        videoDurationLayout.setVisibility(View.VISIBLE);
        videoDurationText.setText(CameraUtils.formatElapsedTime(PrefsStore.getVrRecordingMs()));
        gifFinishButton.setVisibility(View.INVISIBLE);
        gifFinishText.setVisibility(View.INVISIBLE);
        gifCountText.setVisibility(View.INVISIBLE);
        switchCameraButton.setVisibility(View.VISIBLE);
        ratioButton.setVisibility(View.VISIBLE);
        circularGifCountText.setVisibility(View.GONE);
        timerLayout.setVisibility(View.GONE);
        timerSeconds = 0;
        if (flashOn) {
            turnOffFlash();
        }

        overflowButtonLayout.setVisibility(View.GONE);
        brightnessSeekBar.setVisibility(View.INVISIBLE);
        brightnessBox.setVisibility(View.INVISIBLE);
        if (!hasSquareSize && squareMode) {
            ratioButton.setImageResource(R.drawable.full_btn_ratio_full);
            applyRatio(4);
        }
    }

    /**
     * Sets up the screen chrome for the mode and picks previewSize. Mode 4 goes edge to edge under
     * a transparent status bar, with the menu pushed down by the bar's height. The other modes
     * show the toolbar over black. Any value other than 1, 2 or 3 is treated as full.
     */
    @SuppressLint({"ResourceType"})
    public final void applyRatio(int mode) {

        //화면 꽉채우기
        if(mode == 4){

            Rect rectangle = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
            // The top of the visible display frame is the status bar height, and it becomes the
            // menu's top margin.
            int statusBarHeight = rectangle.top;

            toolbar.setVisibility(View.GONE);
            toolbarMenuLayout.setBackgroundColor(Color.TRANSPARENT);
            // 전체 사이즈 일때만 margin 적용 , 나머지는 0으로 처리
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) toolbarMenuLayout.getLayoutParams();
            marginParams.setMargins(0, statusBarHeight, 0, 0);
            toolbarMenuLayout.requestLayout();

            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent ) );

        }else{

            toolbar.setVisibility(View.VISIBLE);

            toolbarMenuLayout.setBackgroundColor(ContextCompat.getColor(this,  R.color.black ));

            // 전체 사이즈 일때만 margin 적용 , 나머지는 0으로 처리
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) toolbarMenuLayout.getLayoutParams();
            marginParams.setMargins(0, 0, 0, 0);
            toolbarMenuLayout.requestLayout();
            getWindow().getDecorView().setSystemUiVisibility(0);
            getWindow().setStatusBarColor(Color.BLACK );

        }

        if (mode == 1) {
            ratio34Mode = true;
            ratio916Mode = false;
            squareMode = false;
            fullRatioMode = false;
            previewSize = pickVideoSize(3.0d, 4.0d);
            // Sensor sizes are landscape, so passing height and then width gives the portrait
            // aspect. For example, 1440 x 1080 becomes 1080:1440, which is 3:4.
            textureView.setAspectRatio(previewSize.getHeight(), previewSize.getWidth());
            startPreview();
        } else if (mode == 2) {
            ratio34Mode = false;
            ratio916Mode = true;
            squareMode = false;
            fullRatioMode = false;
            previewSize = pickVideoSize(9.0d, 16.0d);
            textureView.setAspectRatio(previewSize.getHeight(), previewSize.getWidth());
            startPreview();
        } else if (mode == 3) {
            ratio34Mode = false;
            ratio916Mode = false;
            squareMode = true;
            fullRatioMode = false;
            previewSize = pickVideoSize(1.0d, 1.0d);
            textureView.setAspectRatio(previewSize.getHeight(), previewSize.getWidth());
            startPreview();
        } else {
            ratio34Mode = false;
            ratio916Mode = false;
            squareMode = false;
            fullRatioMode = true;
            // Full mode passes screen width and then height as the short and long sides, so a 1080
            // x 2400 screen targets 0.45. The view takes the screen's aspect instead of the chosen
            // size's.
            previewSize = pickVideoSize(screenWidth, screenHeight);
            textureView.setAspectRatio(screenWidth, screenHeight);
            startPreview();
        }

        // The mode is saved on every call, so the next openCamera brings back the last ratio.
        SharedPreferences.Editor edit = PrefsStore.getPrefs().edit();
        edit.putInt("VIEW_RATIO", mode);
        edit.apply();
    }

    /**
     * When AdSettings reports useEndPopup as 1, an EndDialog shows endUrl with a time query, and
     * its OK button finishes the activity. Otherwise two presses within 2000 ms exit.
     */
    @Override
    public final void onBackPressed() {


        if (AdSettings.getInstance().getInt(this, "useEndPopup") == 1) {
            EndDialog iEndDialog = new EndDialog(this);
            iEndDialog.showEndDialog(AdSettings.getInstance().getString(this, "endUrl") + "?time=" + System.currentTimeMillis(), new EndDialogCallback() {
                public final void okBtn() {
                    finish();
                }

                public final void cancelBtn() {
                }
            });
        } else {
            // lastBackPressTime starts at 0, so the first press always shows the toast and sets
            // exitToast before a second press within 2000 ms can finish.
            if (System.currentTimeMillis() > lastBackPressTime + 2000) {
                lastBackPressTime = System.currentTimeMillis();
                exitToast = Toast.makeText(this, "'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT);
                exitToast.show();
            }else if(System.currentTimeMillis() <= lastBackPressTime + 2000){
              // A second press 1500 ms after the first finishes the activity. A press after 2500
              // ms takes the first branch again and starts a new window.
              finish();
              exitToast.cancel();
            }
        }


    }
    /**
     * Holds the time of the last press that showed the exit toast. It starts at 0.
     */
    public long lastBackPressTime = 0;

    @Override
    public final void onStart() {
        super.onStart();
    }

    /**
     * Closes any popup and discards a running recording once the screen is no longer visible.
     */
    @Override
    public final void onStop() {
        super.onStop();
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (recording) {
            stopRecording(true);
        }
    }

    /**
     * Leaving through a user action such as Home discards a running recording and finishes the
     * activity.
     */
    @Override
    public final void onUserLeaveHint() {
        super.onUserLeaveHint();
        if (recording) {
            stopRecording(true);
        }
        finish();
    }

    /**
     * Acts only in video mode (captureType 2). videoStopRequested marks that a start went through,
     * and stopRequested lets only one stop through. Once a stop has gone through, a further press
     * while recording returns at once.
     */
    public void onTakeVidoeoBtn(View button) {
        if(captureType == 2) {
            if (!recording) {
                if(videoStopRequested)
                    return;

                if (stopRequested) {
                    return;
                }

                recording = true;

                videoStopRequested = true;
                startVideoRecording();
            } else {
                if (videoStopRequested) {
                    if (!stopRequested) {
                        stopRequested = true;
                        stopRecording(false);
                    }
                    return;
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Needs at least two frames, then refuses while any capture, export or stop flag is set.
     * Otherwise it sets busy, shows the progress layer and encodes on a new thread. Handler code 1
     * clears busy when the GIF is done.
     */
    public void makeGifImage(View view) {

        if(capturedFiles.size() < 2) {
            showMessage(getString(R.string.mg10));
            return;
        }

        if(busy){
            showToast("잠시 기다려 주세요.");
            return;
        }else if(gifReady){
            showToast("잠시 기다려 주세요.");
            return;
        }else if(videoStopRequested){
            showToast("잠시 기다려 주세요.");
            return;
        }else if(gifExporting){
            showToast("잠시 기다려 주세요.");
            return;
        }else if(stopRequested){
            showToast("잠시 기다려 주세요.");
            return;
        }else{
            busy = true;
            showConvertProgress();

            try {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            copyGifFrames();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Runs on a worker thread. It copies each frame path in capturedFiles to image1.jpg,
     * image2.jpg and so on in the cache dir, in 1 KB chunks, so that the second loop can read
     * frame i back by that fixed name. Null entries are skipped but keep their number.
     */
    public final void copyGifFrames() throws IOException {

        for (int i = 0; i < capturedFiles.size(); i++) {
            if (capturedFiles.get(i) != null) {

                // gifExporting stays true until encoding ends, which keeps makeGifImage from
                // starting a second export.
                gifExporting = true;

                String reTitle = "image" + (i + 1) + ".jpg";
                BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(capturedFiles.get(i)));
                OutputStream fileOutputStream = new FileOutputStream(getApplicationContext().getCacheDir().getAbsolutePath() + "/" + reTitle);

                try {
                    byte[] bArr = new byte[1024];
                    while (true) {
                        int read = inputStream.read(bArr);
                        if (read != -1) {
                            fileOutputStream.write(bArr, 0, read);
                        } else {
                            fileOutputStream.flush();
                            String FILE_NAME_TEMP = getApplicationContext().getCacheDir().getAbsolutePath() + "/" + reTitle;
                            File file = new File(FILE_NAME_TEMP);
                            break;
                        }
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                } finally {
                    fileOutputStream.close();
                    inputStream.close();
                }
            }
        }

        // The copies become one looping GIF in the cache dir; 3 reports the percent done and 1
        // hands the GIF's name to the handler, which stores it.
        String gifName = System.currentTimeMillis() + ".gif";
        OutputStream gifOutputStream = new FileOutputStream(new File(getCacheDir(), gifName));
        AnimatedGifEncoder gifEncoder = new AnimatedGifEncoder();
        // A repeat count of 0 makes the GIF loop forever. With 500 ms per frame, ten frames play
        // in 5 s.
        gifEncoder.setRepeat(0);
        gifEncoder.setDelay(500);
        gifEncoder.start(gifOutputStream);
        for (int i = 0; i < capturedFiles.size(); i++) {
            Bitmap frame = BitmapFactory.decodeFile(getCacheDir().getAbsolutePath() + "/image" + (i + 1) + ".jpg");
            // A frame that fails to decode is left out of the GIF but still counts toward the
            // progress.
            if (frame != null) {
                gifEncoder.addFrame(frame);
            }
            // Progress is a whole percent. With three frames it reads 33, 66 and then 100.
            presenter.sendMessage(presenter.obtainMessage(3, String.valueOf((i + 1) * 100 / capturedFiles.size())));
        }
        gifEncoder.finish();
        gifOutputStream.close();
        gifExporting = false;
        gifReady = false;
        presenter.sendMessage(presenter.obtainMessage(1, gifName));
    }




    /**
     * When a device is open, it builds a preview-only session. It uses the view's texture or
     * previewTexture, falls back to a 9:16 size when previewSize is unset, and sizes the buffer to
     * previewSize. Once the session is configured, it stores it and starts the flash-aware
     * repeating request. With no device it does nothing.
     */
    public final void startPreview() {
        if (cameraDevice != null) {
            try {
                textureView.toString();

                SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
                if (surfaceTexture == null) {
                    surfaceTexture = previewTexture;
                }
                surfaceTexture.toString();
                // pickVideoSize needs narrowSizes filled, which openCamera's loadCameraSizes does
                // first.
                if (previewSize == null) {
                    previewSize = pickVideoSize(9d, 16d);
                    previewSize.toString();
                }

                surfaceTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
                previewSurface = new Surface(surfaceTexture);
                ArrayList<Surface> surfaces = new ArrayList<>();
                surfaces.add(previewSurface);


                cameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                    @Override
                    public final void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
                        Toast.makeText(getApplicationContext(), "Configuration Changed", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public final void onConfigured(CameraCaptureSession cameraCaptureSession) {
                        // The device may close while the session is being configured. In that case
                        // the session is not kept.
                        if (cameraDevice != null) {
                            captureSession = cameraCaptureSession;

                            try {
                                setFlashRepeating();
                            } catch (CameraAccessException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }, presenter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void openOverlayPermissionSettings(View view) {

        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivityForResult(intent, 300);
    }

    /**
     * Asks through TedPermission for the camera, the microphone and the media-read permissions of
     * the running Android version: image, video and audio media on 13 and later, external read on
     * 11 and 12, and read plus write below 11. A grant opens the camera. A denial, or an exception
     * while opening, finishes the activity.
     */
    public final void requestPermissions() {
        String[] permissions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{"android.permission.CAMERA", "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO", "android.permission.RECORD_AUDIO"};
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA", "android.permission.RECORD_AUDIO"};
        } else {
            permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA", "android.permission.RECORD_AUDIO"};
        }
        TedPermission.create().setPermissionListener(new PermissionListener() {
            @Override
            public final void onPermissionGranted() {
                try {
                    openCamera();
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
            }

            @Override
            public final void onPermissionDenied(List<String> list) {
                finish();
            }
        }).setDeniedMessage(R.string.mg6).setPermissions(permissions).check();
    }

    /**
     * Picks, from narrowSizes, the size whose height / width is closest to shortSide / longSide.
     * The short side comes first, because the view is portrait and the sensor sizes are landscape.
     */
    public final Size pickVideoSize(double shortSide, double longSide) {
        // The target is rounded to four places: 3 / 4 = 0.75, 9 / 16 = 0.5625 and 1080 / 2400 =
        // 0.45.
        final double round = Math.round((shortSide / longSide) * 10000.0d);
        double target = round / 10000.0d;
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < narrowSizes.size(); i++) {
            Size videoSize = narrowSizes.get(i);
            // Each size becomes height / width, so 1920 x 1080 gives 0.5625, an exact match for
            // 9:16.
            double round2 =(double) Math.round((double) videoSize.getHeight() / (double) videoSize.getWidth() * 10000.0d);
            arrayList.add(Double.valueOf(round2 / 10000.0d));
        }
        // An empty narrowSizes makes closestIndex return 0 and get(0) throw, so loadCameraSizes
        // must have filled the list first.
        return narrowSizes.get(this.closestIndex(arrayList, target));
    }


    /**
     * Starts from sensorOrientation and changes it only for the front lens. For video, 90 becomes
     * 270 and 0 becomes 180. For other media, 90 becomes 270 and 270 becomes 90. Back-lens values
     * pass through unchanged, as do all values when the characteristics cannot be read.
     */
    public final int getOutputOrientation(String mediaType) {
        int sensorOrientationCopy = sensorOrientation;

        int orientation = sensorOrientation;

        try {
            CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);

            if (TextUtils.equals("video", mediaType) && cameraCharacteristics.get(CameraCharacteristics.LENS_FACING).intValue() == CameraMetadata.LENS_FACING_FRONT ) {
                if (sensorOrientationCopy == 90) {
                    orientation = 270;
                }
                if (sensorOrientationCopy == 0) {
                    orientation = 180;
                }
            } else if (cameraCharacteristics.get(CameraCharacteristics.LENS_FACING).intValue() == CameraMetadata.LENS_FACING_FRONT ) {
                // 전면 카메라인 경우에만
                if (sensorOrientationCopy == 90) {
                    orientation = 270;
                }

                if (sensorOrientationCopy == 270) {
                    orientation = 90;
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }

        return orientation;
    }
    /**
     * Sets up the recorder in the order MediaRecorder's state machine requires: sources, then
     * output format, then file, encoder settings, size and encoders, and finally prepare. Output
     * goes to a cache file named from the local time as yyyyMMddHHmmss.mp4. Frame rate and bit
     * rates come from the 720p CamcorderProfile for cameraId. Failures are only logged.
     */
    public final void prepareRecorder() {
        try {
            // The limit is in milliseconds. Reaching it fires the info listener that openCamera
            // set.
            mediaRecorder.setMaxDuration((int) PrefsStore.getVrRecordingMs());
            mediaRecorder.setAudioSource( MediaRecorder.AudioSource.MIC);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            videoFileName = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA).format(new Date(System.currentTimeMillis())) + ".mp4";
            File videoPath = new File(this.getCacheDir(), videoFileName);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mediaRecorder.setOutputFile(videoPath);
            } else {
                mediaRecorder.setOutputFile(videoPath.getAbsolutePath());
            }
            // Integer.parseInt needs a numeric cameraId, and "0" and "1" both are.
            CamcorderProfile profile = CamcorderProfile.get(Integer.parseInt(cameraId), CamcorderProfile.QUALITY_720P);
            mediaRecorder.setVideoFrameRate(profile.videoFrameRate);
            mediaRecorder.setVideoEncodingBitRate(profile.videoBitRate);
            mediaRecorder.setAudioEncodingBitRate(profile.audioBitRate);
            mediaRecorder.setAudioSamplingRate(profile.audioSampleRate);
            mediaRecorder.setVideoSize(previewSize.getWidth(), previewSize.getHeight());
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // Must be set before prepare; front-lens video gets its remap in getOutputOrientation.
            mediaRecorder.setOrientationHint(getOutputOrientation("video"));
            mediaRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Used below Android 10. It copies src to dst with one channel transfer, then asks the media
     * scanner to index dst. When the scan completes, src is deleted and the content URI is sent as
     * code 20 for images or 50 for anything else.
     */
    public final void copyAndScan(File src, File dst, final String mode) throws IOException {
        FileInputStream in = new FileInputStream(src);
        FileOutputStream out = new FileOutputStream(dst);
        FileChannel inChannel = in.getChannel();
        FileChannel outChannel = out.getChannel();
        try {
            inChannel.transferTo(0L, inChannel.size(), outChannel);
        } finally {
            in.close();
            out.close();
        }
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{dst.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            public final void onScanCompleted(String str, Uri uri) {
                try {
                    src.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (TextUtils.equals("image", mode)) {
                    presenter.sendMessage(presenter.obtainMessage(20, uri));
                } else {
                    presenter.sendMessage(presenter.obtainMessage(50, uri));
                }
            }
        });
    }

    /**
     * Returns the position in arrayList whose value lies nearest to target. The starting minimum is
     * Integer.MAX_VALUE, so any finite difference replaces it.
     */
    public final int closestIndex(ArrayList<Double> arrayList, double target) {
        double minDiff = Integer.MAX_VALUE;
        int closest = 0;
        for (int i = 0; i < arrayList.size(); i++) {
            // Differences are rounded to four places, so near ties count as equal. Because the
            // test is a strict greater-than, the earlier of two equal entries is kept.
            double diff = Math.round(Math.abs(arrayList.get(i).doubleValue() - target) * 10000.0d) / 10000.0d;

            if (minDiff > diff) {
                // indexOf returns the first position holding an equal value, which is i itself or
                // an earlier entry with the same ratio.
                closest = arrayList.indexOf(arrayList.get(i).doubleValue());
                minDiff = diff;
            }
        }
        return closest;
    }



    /**
     * Holds the recorder's input surface for the recording session. Once the session is
     * configured, it stores the session and starts a repeating request on both surfaces. Then, on
     * the UI thread, it sets recording, locks the photo and GIF buttons, and starts the recorder
     * and the countdown.
     */
    public final class RecordingSessionCallback extends CameraCaptureSession.StateCallback {
        public final Surface surface;

        public RecordingSessionCallback(Surface surface2) {
            this.surface = surface2;
        }

        @Override
        public final void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
            Toast.makeText(getApplicationContext(), "line 1515 : Configuration Changed", Toast.LENGTH_LONG).show();
        }

        @Override
        public final void onConfigured(CameraCaptureSession cameraCaptureSession) {
            // The recording session replaces the preview session, so later flash and stop calls
            // act on it.
            captureSession = cameraCaptureSession;


                try {
                    setRepeatingPreview(surface);
                    runOnUiThread(new Runnable() {
                        public final void run() {
                            recording = true;
                            cameraModeButton.setEnabled(false);
                            gifModeButton.setEnabled(false);
                            mediaRecorder.start();
                            // The first tick comes after 1000 ms, then every 1000 ms.
                            MainActivity.this.captureTimer.schedule(videoTimerTask, 1000, 1000);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }


        }
    }

    /**
     * Sends a TEMPLATE_RECORD repeating request to previewSurface and to the given recorder
     * surface, with the flash forced off. Callbacks run on presenter.
     */
    public final void setRepeatingPreview(Surface surface) {
        if (cameraDevice != null) {
            try {
                CaptureRequest.Builder createCaptureRequest = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
                createCaptureRequest.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON);
                createCaptureRequest.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
                createCaptureRequest.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_OFF);
                createCaptureRequest.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, CameraMetadata.LENS_OPTICAL_STABILIZATION_MODE_ON);
                createCaptureRequest.addTarget(previewSurface);
                createCaptureRequest.addTarget(surface);
                MainActivity.this.captureSession.setRepeatingRequest(createCaptureRequest.build(),new PreviewCaptureCallback(), MainActivity.this.presenter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Finds the greatest common divisor by trying every number up to the smaller side, then
     * divides both sides by it. For 1920 x 1080 the divisor is 120 and the text is "16 : 9". For
     * 4208 x 3120 the divisor is 16, giving 263 : 195, so "" is returned.
     */
    public final String ratioText(int width, int height) {
        //1:1 , 2:3 , 3:4, 9:16, 10:16, 20:47 .. 이렇게 나와야함
        // 1:2, 3:5, 8:13 .. 등등...
        int gcd = 0;
        // If either side is 0 the loop never runs and gcd stays 0, so the divisions below throw
        // ArithmeticException.
        for (int i = 1; i <= width && i <= height; i++) {
            if (width % i == 0 && height % i == 0) {
                gcd = i;
            }
        }

        int fullRatioContainerWidth = width * height / gcd;
        int ratioWidth  = width / gcd;
        int ratioHeight  = height / gcd;


        // Ratios whose width term is above 25 return an empty string, and the label then shows
        // empty brackets.
        if(ratioWidth > 25){
            return "";
        }else{
            return ratioWidth+ " : " +ratioHeight;
        }

    }

    /**
     * Runs the same nearest-ratio search as pickVideoSize, but over allSizes, so photos can use
     * sizes 2000 px wide or more. It returns the first size in allSizes with the nearest ratio.
     * The target and the inputs are written to the error log.
     */
    public final Size pickPhotoSize(double shortLine, double longLine) {
        double ratio = shortLine / longLine;
        double result = (double) Math.round(ratio * 10000) / 10000;
        Log.e(this.tag , "shortLine = "+shortLine +", longLine = "+longLine+", result = "+result);
        ArrayList<Double> differences = new ArrayList<>();

        for (int i = 0; i < allSizes.size(); i++) {
            Size videoSize = allSizes.get(i);
            double heightWidthRatio = (double) videoSize.getHeight() / (double) videoSize.getWidth();
            heightWidthRatio = Math.round(heightWidthRatio * 10000);
            differences.add(heightWidthRatio / 10000);
        }

        return allSizes.get(closestIndex(differences, result));
    }


    /**
     * narrowSizes receives the JPEG sizes narrower than maxPreviewWidth, used for preview and
     * video. allSizes receives all of them, used for photo and GIF. Both lists are rebuilt for the
     * current cameraId.
     */
    public final void loadCameraSizes() throws CameraAccessException {
        // Reads the stream map and maximum digital zoom for cameraId, then rebuilds both size
        // lists from the JPEG output sizes.
        CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
        StreamConfigurationMap map = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        maxZoom = cameraCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        narrowSizes.clear();
        allSizes.clear();
        hasSquareSize = false;
        // getOutputSizes is called again on each pass. A camera with no JPEG sizes leaves both
        // lists empty.
        for (int i = 0; i < map.getOutputSizes(ImageFormat.JPEG).length; i++) {

            Size jpegSize = map.getOutputSizes(ImageFormat.JPEG)[i];

            if (maxPreviewWidth > jpegSize.getWidth()) {

                // hasSquareSize counts only narrow sizes, which are the ones preview and video can
                // use.
                if (jpegSize.getWidth() == jpegSize.getHeight() ) {
                    hasSquareSize = true;
                }

                narrowSizes.add(map.getOutputSizes(ImageFormat.JPEG)[i]);

            }
            allSizes.add(map.getOutputSizes(ImageFormat.JPEG)[i]);
        }
        // updateSizeLabel reads these lists, so it has to run after they are rebuilt.
        updateSizeLabel();
    }


    /**
     * Shows the conversion overlay. Handler code 3 fills in its percent and code 1 hides it.
     */
    public final void showConvertProgress() {
        convertLayout.setVisibility(View.VISIBLE);
        convertText.setText(R.string.mg8);
        convertProgressText.setVisibility(View.VISIBLE);

    }

    /**
     * Handles the numbered messages. 1 is a finished GIF to save, 2 a capture failure, 3 GIF
     * progress, 4 ad fields, 10 a photo in the cache, 20 an image stored, 30 a new GIF frame, 40
     * the latest gallery item, 50 a video stored, 60 a countdown tick and 99 a general error.
     * Exceptions are caught and logged.
     */
    @Override
    public final void handleMessage(Message msg) {

        try {
            switch (msg.what) {
                case 1:
                    busy = false;
                    // Hides the progress, resets it to "0 %", and saves the GIF named in obj from
                    // the cache as an image.
                    convertProgressText.setText("0" + " %");
                    convertLayout.setVisibility(View.GONE);
                    capturingView.setVisibility(View.GONE);
                    saveToMediaStore((String) msg.obj, "image");
                    break;
                case 2:
                    busy = false;
                    capturingView.setVisibility(View.GONE);
                    captureTimerText.setVisibility(View.GONE);
                    showMessage(getString(R.string.mg11));
                    break;
                case 3:
                    // An empty or null progress value is shown as "0 %".
                    String convertProg = (String) msg.obj;
                    if (TextUtils.isEmpty(convertProg)) {
                        convertProg = "0";
                    }
                    convertProgressText.setText(convertProg + " %");
                    break;
                case 4:
                    // Copies only the ad keys that are present with non-null values. Entries
                    // already stored stay in place when a key is missing.
                    HashMap<String, Object> hashMap = (HashMap<String, Object>) msg.obj;
                    if (hashMap != null && hashMap.get("ad_image_url") != null) {
                        adData.put("ad_image_url", hashMap.get("ad_image_url").toString());
                    }
                    if (hashMap != null && hashMap.get("ad_url") != null) {
                        adData.put("ad_url", hashMap.get("ad_url").toString());
                    }
                    if (hashMap != null && hashMap.get("ad_uid") != null) {
                        adData.put("ad_uid", hashMap.get("ad_uid").toString());
                    }

                    break;
                case 10:
                    busy = false;
                    capturingView.setVisibility(View.GONE);
                    captureTimerText.setVisibility(View.GONE);
                    String photoName = (String) msg.obj;
                    // Glide loads the cache file through a file URI. The same cache name is then
                    // passed to saveToMediaStore.
                    String imagePath = "file://" + getApplicationContext().getCacheDir().getAbsolutePath() + "/" + photoName;
                    try {
                        Glide.with(this).load(imagePath).into(thumbnailImage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    lastGifPath = getApplicationContext().getCacheDir().getAbsolutePath() + "/" + photoName;
                    saveToMediaStore((String) msg.obj, "image");

                    break;
                case 20:
                    // Once an image is in storage, the preview restarts and pending frames and the
                    // cache are cleared. A saved GIF therefore also resets the counter to "0/10".
                    Uri uri = (Uri) msg.obj;
                    capturingView.setVisibility(View.GONE);
                    captureTimerText.setVisibility(View.GONE);
                    thumbnailImage.startAnimation(shakeAnimation);

                    if (circularGifCountText.getVisibility() == View.VISIBLE) {
                        circularGifCountText.startAnimation(shakeAnimation);
                    }
                    startPreview();
                    capturedFiles.clear();
                    CameraUtils.clearCache(this);
                    updateGifCount();
                    break;

                case 30:
                    busy = false;
                    capturingView.setVisibility(View.GONE);
                    captureTimerText.setVisibility(View.GONE);

                    String frameName = (String) msg.obj;

                    Glide.with(this).load("file://" + getApplicationContext().getCacheDir().getAbsolutePath() + "/" + frameName).into(thumbnailImage);

                    gifCountCircleBackground.setVisibility(View.VISIBLE);
                    circularGifCountText.setVisibility(View.VISIBLE);
                    lastGifPath = getApplicationContext().getCacheDir().getAbsolutePath() + "/" + frameName;

                    thumbnailImage.startAnimation(shakeAnimation);
                    circularGifCountText.startAnimation(shakeAnimation);
                    startPreview();
                    capturedFiles.add(lastGifPath);
                    updateGifCount();
                    // The tenth frame starts the GIF without pressing finish. gifReady then turns
                    // away makeGifImage, and busy the shutter, until case 1.
                    if (capturedFiles.size() == 10) {
                        gifReady = true;
                        busy = true;
                        showConvertProgress();
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    copyGifFrames();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                    break;

                case 40:
                    String lastImagePath = "file://" + ((MyGallVo) msg.obj).sdcardPath;
                    Glide.with(this).load(lastImagePath).into(thumbnailImage);
                    hideLoadingLayer();
                    break;
                case 50:
                    // The thumbnail is a representative frame from getFrameAtTime(), loaded with
                    // Glide's disk cache turned off.
                    MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
                    metadataRetriever.setDataSource(this, (Uri) msg.obj);
                    Glide.with(this).asBitmap().load(metadataRetriever.getFrameAtTime()).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(thumbnailImage);
                    thumbnailImage.startAnimation(shakeAnimation);
                    startPreview();
                    CameraUtils.clearCache(this);
                    break;
                case 60:
                    // When the countdown reaches 0 the take is stopped and kept. Otherwise the
                    // label shows the time left.
                    if (videoRemainMillis <= 0) {
                        stopRecording(false);
                        return;
                    } else {
                        videoDurationText.setText(CameraUtils.formatElapsedTime(videoRemainMillis));
                    }
                    break;
                case 99:
                    // Clears the capture lock and hides the capture overlays before showing the
                    // error.
                    busy = false;
                    capturingView.setVisibility(View.GONE);
                    captureTimerText.setVisibility(View.GONE);
                    showMessage("오류가 있습니다.");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Multiplies zoomLevel by each gesture step and clamps it to the range 1 to maxZoom. At 1.5, a
     * step of 1.5 gives 2.25, which drops to 2 when maxZoom is 2. Here the zoom only scales the
     * view; takeHighResPhoto turns it into a sensor crop.
     */
    public final class ZoomScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public final boolean onScale(ScaleGestureDetector detector) {
            zoomLevel = zoomLevel * detector.getScaleFactor();
            zoomLevel = Math.max(1.0f, Math.min(zoomLevel, maxZoom));
            textureView.setScaleX(zoomLevel);
            textureView.setScaleY(zoomLevel);
            return true;
        }
    }

    /**
     * Every touch on the activity goes to the scale detector and is reported as handled.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        scaleDetector.onTouchEvent(motionEvent);
        return true;
    }

    /**
     * On Android 10 and later, it inserts a pending MediaStore row (an image, or an mp4 video)
     * named fileName, streams the cache file into it, clears IS_PENDING, and sends code 20 or 50
     * with the URI, also after a failure. Below Android 10 it copies the file into the public
     * Pictures or Movies folder, and copyAndScan sends the code.
     */
    public final void saveToMediaStore(String fileName, String type) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            final ContentResolver resolver = getContentResolver();
            final ContentValues contentValues = new ContentValues();
            boolean isImage = false;

            isImage = TextUtils.equals("image", type);

            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            if (isImage) {
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/*");
                // DATE_ADDED and DATE_MODIFIED are in seconds, while DATE_TAKEN is in
                // milliseconds.
                contentValues.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
                contentValues.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
                contentValues.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
                contentValues.put(MediaStore.Images.ImageColumns.DESCRIPTION, getPackageName());
                // IS_PENDING 1 hides the row from other apps until the update below sets it to 0.
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);
            } else {
                //비디오
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
                contentValues.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
                contentValues.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
                contentValues.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
                contentValues.put(MediaStore.Video.VideoColumns.DESCRIPTION, getPackageName());
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);
            }

            final Uri uri;
            if (isImage) {
                uri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL), contentValues);

            } else {
                uri = resolver.insert(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL), contentValues);
            }

            try {
                ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "w", null);
                if (pfd != null) {
                    FileInputStream fis = new FileInputStream(new File(getApplicationContext().getCacheDir(), fileName));

                    FileOutputStream fos = new FileOutputStream(pfd.getFileDescriptor());
                    // Copies in 512 KB chunks and stops when read returns 0 or less.
                    byte[] buffer = new byte[524288];
                    int read;
                    while ((read = fis.read(buffer)) > 0) {
                        fos.write(buffer, 0, read);
                    }
                    fos.close();
                    fis.close();
                    pfd.close();

                    contentValues.clear();
                    if (TextUtils.equals("image", type)) {
                        contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
                    } else {
                        contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
                    }
                    // Clearing IS_PENDING is what makes the item visible in the shared collection.
                    resolver.update(uri, contentValues, null, null);
                }

                try{
                    File file = new File(fileName);
                    file.delete();
                }catch(Exception ex){
                    ex.printStackTrace();
                }

                if (TextUtils.equals("image", type)) {
                    presenter.sendMessage(presenter.obtainMessage(20, uri));
                } else {
                    presenter.sendMessage(presenter.obtainMessage(50, uri));
                }


            } catch (Exception ex) {
                ex.printStackTrace();


                // The handler code is sent even after a failure, so the preview restarts; the URI
                // may be null if the insert failed.
                if (TextUtils.equals("image", type)) {
                    presenter.sendMessage(presenter.obtainMessage(20, uri));
                } else {
                    presenter.sendMessage(presenter.obtainMessage(50, uri));
                }


            }
        } else {

            try {
                String mediaType = null;
                if (TextUtils.equals("image", type )) {
                    CameraUtils.createPicturesFolder();
                    mediaType = Environment.DIRECTORY_PICTURES;
                } else {
                    CameraUtils.createMoviesFolder();
                    mediaType = Environment.DIRECTORY_MOVIES;
                }

                // The target folder is created first, through CameraUtils, and the file keeps its
                // cache name.
                String targetPath = Environment.getExternalStoragePublicDirectory(mediaType).getAbsolutePath() + File.separator;

                File srcFile = new File(getApplicationContext().getCacheDir(), fileName);
                srcFile.exists();
                copyAndScan(srcFile, new File(targetPath, fileName), type);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Toggles the brightness bar. Showing it starts a 5 s hide timer that each touch-down on the
     * bar restarts, while hiding it only hides it. Each call makes a new timer object. It ends by
     * dismissing popupWindow.
     */
    @SuppressLint("MissingPermission")
    public void screenBrightSetting(View button) {

        brightnessTimer = new BrightnessHideTimer();

        FirebaseAnalytics.getInstance(this).logEvent("밝기클릭", new Bundle());
        if (!brightnessVisible) {
            brightnessVisible = true;
            brightnessSeekBar.setVisibility(View.VISIBLE);
            brightnessBox.setVisibility(View.VISIBLE);

            brightnessTimer.start();

            brightnessSeekBar.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Cancelling and starting again resets the full five seconds from this touch.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        brightnessTimer.cancel();
                        brightnessTimer.start();
                    }

                    return false;
                }
            });

        } else {
            brightnessVisible = false;
            brightnessSeekBar.setVisibility(View.INVISIBLE);
            brightnessBox.setVisibility(View.INVISIBLE);
        }
        popupWindow.dismiss();
    }


    /**
     * Counts 5000 ms in 1000 ms ticks and acts only when it finishes, by hiding the bar and
     * clearing brightnessVisible.
     */
    public final class BrightnessHideTimer extends CountDownTimer {
        public BrightnessHideTimer() {
            super(5000, 1000);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // 사용하지 않음
        }

        @Override
        public void onFinish() {
            brightnessVisible = false;
            brightnessSeekBar.setVisibility(View.INVISIBLE);
            brightnessBox.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Opens the timer menu through showMenuPopup.
     */
    public void timerSetting(View invisibleButton) {

        showMenuPopup(invisibleButton,"TimerAction");
    }

    /**
     * With no saved size, a default is saved: the first allSizes entry for photo, or the first
     * StaticVideoSize match for video (from narrowSizes) and GIF (from allSizes). Video and GIF
     * need at least one match, or get(0) throws.
     */
    public final void updateSizeLabel() {

        // A saved size is shown as it is. A default is built and saved only when nothing is saved
        // for cameraId and captureType.
        ImageSize savedSize = PrefsStore.getImageSize(cameraId, captureType);

        if(savedSize == null){
            List<Size> sizes = null;
            if(captureType == 2){
                sizes = narrowSizes;
            }else{
                sizes = allSizes;
            }

            List<Size> staticVideoSize = StaticVideoSize.getStaticVideoSize();
            // This is read again and is also null here, so isDefault is true and the loop below
            // sets every row's selected flag.
            ImageSize imageSize = PrefsStore.getImageSize(cameraId, captureType);

            boolean isDefault = imageSize == null;
            List<ImageSize> imageList = new ArrayList<>();

            for (int i = 0; i < sizes.size(); i++) {
                for(int p = 0; p <  staticVideoSize.size(); p++){
                    if(sizes.get(i).getWidth() == staticVideoSize.get(p).getWidth() && sizes.get(i).getHeight() == staticVideoSize.get(p).getHeight() ){

                        Size item = sizes.get(i);
                        ImageSize iimagelist = new ImageSize();
                        iimagelist.label = item.getWidth() + " X " + item.getHeight();
                        iimagelist.ratio = ratioText(item.getWidth(), item.getHeight());
                        iimagelist.width = item.getWidth();
                        iimagelist.height = item.getHeight();
                        if (imageSize != null) {
                            if (imageSize.width == item.getWidth() && imageSize.height == item.getHeight()) {
                                iimagelist.selected = true;
                            } else {
                                iimagelist.selected = false;
                            }
                        }

                        imageList.add(iimagelist);
                    }
                }
            }


            // Only the first matching row is marked selected.
            if (isDefault) {
                for (int i2 = 0; i2 < imageList.size(); i2++) {
                    ImageSize iimagelist = imageList.get(i2);

                    if (i2 == 0) {
                        iimagelist.selected = true;
                    } else {
                        iimagelist.selected = false;
                    }
                }
            }

            // captureType 1 takes the first entry of allSizes without a match, while types 2 and 3
            // take the first matching row.
            savedSize = new ImageSize();

            if(captureType == 2){
                savedSize.width = imageList.get(0).width;
                savedSize.height = imageList.get(0).height;
            }else if(captureType == 1){
                savedSize.width = allSizes.get(0).getWidth();
                savedSize.height = allSizes.get(0).getHeight();
            }else if(captureType == 3){
                savedSize.width = imageList.get(0).width;
                savedSize.height = imageList.get(0).height;
            }

            PrefsStore.saveImageSize(cameraId, savedSize, captureType);
        }

        // The label reads like "1920 x 1080 (16 : 9)", or "4208 x 3120 ()" when ratioText returns
        // an empty string.
        String ratioText = ratioText(savedSize.width, savedSize.height);
        String text = savedSize.width + " x " + savedSize.height ;
        text = text+" ("+ratioText+")";

        saveImageSizeText.setText(text);
    }


    public void unusedActionA(View view) {
    }

    public void unusedActionB(View view) {
    }

}
