package com.bratetra.mycam;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.app.NotificationCompat;

import app.ui.FadeInIconTask;
import app.ui.IconSurfaceListener;
import app.ui.RemoveIconViewTask;
import app.ui.RemoveOverlayTask;
import app.ui.VibrateTask;

import com.bratetra.mycam.view.AutoFitTextureView;

import camera.photo.PhotoCamera;

/**
 * Floating shutter over other apps. A tap takes a silent photo through PhotoCamera on a 1 px
 * texture view; a drag shows the delete box, and a drop on it ends the service.
 */
public class BgIconService2 extends Service {

    public WindowManager windowManager;
    public View iconView;
    public WindowManager.LayoutParams iconParams;
    public AutoFitTextureView textureView;
    public ImageView delIcon;
    public View delIconView;
    public WindowManager.LayoutParams delParams;
    public Marker callback = new Marker();
    public Handler handler = new Handler(Looper.getMainLooper());

    // PhotoCamera reports here; both ends take the texture view away so the next tap can shoot.
    public class Marker {
        public void onProcessingEnd() {
            handler.post(new RemoveIconViewTask(BgIconService2.this));
        }

        public void onProcessingError() {
            handler.post(new RemoveIconViewTask(BgIconService2.this));
        }
    }

    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ((getPackageName() + ".STP_SERV").equals(action)) {
                stopSelf();
            }
            else if ((getPackageName() + ".BG_ICO_OFF_SERVICE").equals(action)) {
                iconView.setVisibility(View.GONE);
            }
            else if ((getPackageName() + ".BG_ICO_ON_SERVICE").equals(action)) {
                iconView.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Settings starts this service on Android 10 and later only.
        NotificationChannel channel = new NotificationChannel("bg_icon", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        Notification notification = new NotificationCompat.Builder(this, "bg_icon")
                .setSmallIcon(R.drawable.bg_icon_shutter)
                .setContentTitle(getString(R.string.app_name))
                .build();
        startForeground(1, notification);

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        iconView = LayoutInflater.from(this).inflate(R.layout.view_bg_icon, null);
        iconParams = new WindowManager.LayoutParams(dp(56), dp(56), WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        iconParams.gravity = Gravity.TOP | Gravity.LEFT;
        iconParams.x = 0;
        iconParams.y = dp(100);
        iconView.setOnTouchListener(new View.OnTouchListener() {
            float downX, downY;
            int startX, startY;
            boolean dragging;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        startX = iconParams.x;
                        startY = iconParams.y;
                        dragging = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int slop = ViewConfiguration.get(BgIconService2.this).getScaledTouchSlop();
                        if (!dragging && (Math.abs(event.getRawX() - downX) > slop || Math.abs(event.getRawY() - downY) > slop)) {
                            dragging = true;
                            showDelIcon();
                        }
                        if (dragging) {
                            iconParams.x = startX + (int) (event.getRawX() - downX);
                            iconParams.y = startY + (int) (event.getRawY() - downY);
                            windowManager.updateViewLayout(iconView, iconParams);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!dragging) {
                            takePhoto();
                        }
                        else if (isOverDelIcon()) {
                            handler.post(new VibrateTask(BgIconService2.this));
                            stopSelf();
                        }
                        else {
                            handler.post(new RemoveOverlayTask(BgIconService2.this));
                        }
                        break;
                }
                return true;
            }
        });
        windowManager.addView(iconView, iconParams);

        IntentFilter filter = new IntentFilter();
        filter.addAction(getPackageName() + ".STP_SERV");
        filter.addAction(getPackageName() + ".BG_ICO_OFF_SERVICE");
        filter.addAction(getPackageName() + ".BG_ICO_ON_SERVICE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    // The delete box sits at the bottom centre of the screen; its icon fades in once it is shown.
    public void showDelIcon() {
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);

        delIconView = LayoutInflater.from(this).inflate(R.layout.view_bg_icon_delete, null);
        delIcon = delIconView.findViewById(R.id.delIcon);
        delIcon.setAlpha(0f);
        delParams = new WindowManager.LayoutParams(dp(80), dp(80), WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
        delParams.gravity = Gravity.TOP | Gravity.LEFT;
        delParams.x = (size.x - delParams.width) / 2;
        delParams.y = size.y - delParams.height - dp(40);
        windowManager.addView(delIconView, delParams);
        handler.post(new FadeInIconTask(this));
    }

    // True when the centre of the shutter icon lies inside the delete box.
    public boolean isOverDelIcon() {
        int cx = iconParams.x + iconParams.width / 2;
        int cy = iconParams.y + iconParams.height / 2;
        return cx >= delParams.x && cx <= delParams.x + delParams.width
                && cy >= delParams.y && cy <= delParams.y + delParams.height;
    }

    // PhotoCamera starts once the texture view's surface exists (IconSurfaceListener); the picture
    // is taken a second later, after start has rebuilt the preview at 300 ms. A tap while a photo
    // is still being taken is ignored.
    public void takePhoto() {
        if (textureView != null)
            return;
        textureView = new AutoFitTextureView(this, null);
        textureView.setSurfaceTextureListener(new IconSurfaceListener(this));
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(1, 1, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        windowManager.addView(textureView, params);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    PhotoCamera.instance.takePicture();
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onProcessingError();
                }
            }
        }, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        windowManager.removeViewImmediate(iconView);
        if (delIconView != null)
            new RemoveOverlayTask(this).run();
        if (textureView != null)
            new RemoveIconViewTask(this).run();
    }
}
