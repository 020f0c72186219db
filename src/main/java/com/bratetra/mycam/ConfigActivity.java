/*
 * Runs the settings screen: it turns a background-icon foreground service on and off, stores a
 * date-text flag and a recording length in PrefsStore, shows the version, and tracks a sequence of
 * volume keys. onCreate first checks the stored background-icon flag against the services that are
 * actually running, then inflates the layout and wires the rows. onResume loads the stored flags
 * back into the two switches and sends a broadcast. The recording-length dialog is a PopupWindow
 * kept in recordTimePopup, so each per-length handler can update recordTimeText and close the
 * popup; those handlers work only after showRecodingTimeDialog has run.
 */
package com.bratetra.mycam;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.ui.PrefsStore;
import app.ui.RecordTime1MinClick;
import app.ui.RecordTime3MinClick;
import app.ui.RecordTime5MinClick;
import app.ui.RecordTime10MinClick;
import app.ui.RecordTime30MinClick;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obnovia.sdk.util.L;

public class ConfigActivity extends BaseActivity {
    /**
     * Set in onCreate to the stored recording length in whole minutes. Whichever
     * onRecordTime*MinClick handler runs later replaces it with a fixed string resource.
     */
    public TextView recordTimeText;
    /**
     * Holds the latest popup from showRecodingTimeDialog. It stays null until that dialog has been
     * opened once, and each onRecordTime*MinClick handler dismisses the popup through it.
     */
    public PopupWindow recordTimePopup;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A stored "on" flag is cleared when BgIconService2 is not among the running services, so
        // the switch below starts unchecked. The check runs only on Android 10 and later, which
        // are the only versions where the switch row is shown.
        if(PrefsStore.isDrOver() ) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ActivityManager manager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
                boolean isRunning = false;
                for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                    if (BgIconService2.class.getName().equals(service.service.getClassName())) {
                        isRunning = true;
                    }
                }

                if (!isRunning) {
                    PrefsStore.setDrOver(false);
                }
            }
        }

        setContentView(R.layout.activity_config);

        androidx.appcompat.widget.Toolbar myToolbar = (androidx.appcompat.widget.Toolbar) findViewById(R.id.toolbar);
        TextView title = findViewById(R.id.toolbar_title);
        title.setText(R.string.mg57);
        // The title text and the back-arrow layout both just finish the activity. Nothing needs
        // saving here, because each control writes its preference as soon as it changes.
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        androidx.constraintlayout.widget.ConstraintLayout backLayout = (androidx.constraintlayout.widget.ConstraintLayout) findViewById(R.id.toolbar_arrowLayout);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView feedWatchBt = (ImageView) findViewById(R.id.feedwatchBt);
        feedWatchBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFeedWatchClick(v);
            }
        });


        ConstraintLayout themeSwitchLayout = (ConstraintLayout)findViewById(R.id.themeSwitchLayout);
        View themeSwitchUnderLine = findViewById(R.id.themeSwitchLayoutUnderLine);
        Switch bgIconSwitch = (Switch)findViewById(R.id.themeSetSwitch);
        // Below Android 10 the row and its underline are hidden and the switch is forced off, so
        // the option is never offered there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The state is set before the listener is attached below, so this first setChecked
            // neither starts nor stops the service nor logs an event.
            bgIconSwitch.setChecked(PrefsStore.isDrOver());
            themeSwitchLayout.setVisibility(View.VISIBLE);
            themeSwitchUnderLine.setVisibility(View.VISIBLE);
        }
        else{
            bgIconSwitch.setChecked(false);
            themeSwitchLayout.setVisibility(View.GONE);
            themeSwitchUnderLine.setVisibility(View.GONE);
        }

        // Checking starts BgIconService2, using startForegroundService on Android 10 and later.
        // Unchecking asks the service to stop by broadcast. An analytics event is logged either
        // way, and the new state is stored last.
        bgIconSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(ConfigActivity.this);
                Bundle params = new Bundle();
                if(b) {
                    firebaseAnalytics.logEvent("USE_BG_ICON", params);

                    Intent _serviceIntent = null;
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            _serviceIntent = new Intent(ConfigActivity.this, BgIconService2.class);
                            ConfigActivity.this.startForegroundService(_serviceIntent);
                        } else {
                            ConfigActivity.this.startService(new Intent(ConfigActivity.this, BgIconService2.class));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else{
                    firebaseAnalytics.logEvent("NO_USE_BG_ICON", params);

                    Intent i = new Intent();
                    // The action is the package name plus a fixed suffix, so the stop request goes
                    // to receivers registered for this app's action string.
                    i.setAction(getPackageName() + ".STP_SERV");
                    sendBroadcast(i);
                }
                PrefsStore.setDrOver(b);
            }
        });


        Switch useDateTextSwitch = (Switch)findViewById(R.id.useDateTextSwitch);
        useDateTextSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(ConfigActivity.this);
                Bundle params = new Bundle();
                if(b) {
                    firebaseAnalytics.logEvent("USE_DATE_TEXT", params);
                }
                else{
                    firebaseAnalytics.logEvent("NO_USE_DATE_TEXT", params);
                }
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so onResume reads the new value immediately.
                SharedPreferences sp = PrefsStore.getPrefs();
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("useDateText", b);
                editor.apply();
            }
        });


        //녹화시간설정
        recordTimeText = (TextView)findViewById(R.id.recordTimeText);
        // Integer division gives whole minutes, truncated: 180000 ms becomes 180 s and then 3, and
        // 90000 ms would show 1.
        recordTimeText.setText(PrefsStore.getVrRecordingMs()/1000/60 + "분");
        View recordTimeLayout = findViewById(R.id.recordTimeLayout);
        recordTimeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                showRecodingTimeDialog(v);
            }
        });


        //버전
        TextView versionText = (TextView)findViewById(R.id.versionText);
        // Reads the "ver" preference; when nothing is stored, only the prefix is shown.
        versionText.setText("v " + PrefsStore.getPrefs().getString("ver", ""));

        //추천
        View recommendLayout = findViewById(R.id.recommendLayout);
        recommendLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                onRecommendClick(v);
            }
        });


        //리뷰
        ConstraintLayout reviewLayout = (ConstraintLayout) findViewById(R.id.reviewLayout);
        View reviewLayoutUnderLine = findViewById(R.id.reviewLayoutUnderLine);
        reviewLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                onReviewClick(v);
            }
        });

        //튜토리얼
        View tutorailLayout = findViewById(R.id.tutorailLayout);
        tutorailLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                onTutorialClick(v);
            }
        });
    }

    // 녹화시간 Dlg
    public void showRecodingTimeDialog(View view){
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View recodingTimeSettingDlgView = inflater.inflate(R.layout.dialog_record_time, null);

        // Each length row gets its own listener object, built with this activity and the dialog
        // view.
        recodingTimeSettingDlgView.findViewById(R.id.min1Layout).setOnClickListener(new RecordTime1MinClick(this, recodingTimeSettingDlgView));
        recodingTimeSettingDlgView.findViewById(R.id.min3Layout).setOnClickListener(new RecordTime3MinClick(this, recodingTimeSettingDlgView));
        recodingTimeSettingDlgView.findViewById(R.id.min5Layout).setOnClickListener(new RecordTime5MinClick(this, recodingTimeSettingDlgView));
        recodingTimeSettingDlgView.findViewById(R.id.min10Layout).setOnClickListener(new RecordTime10MinClick(this, recodingTimeSettingDlgView));
        recodingTimeSettingDlgView.findViewById(R.id.min30Layout).setOnClickListener(new RecordTime30MinClick(this, recodingTimeSettingDlgView));

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The popup is 70% of the display width, truncated; a display 1080 px wide gives 756 px.
        int width = (int)(size.x * 0.7);

        // Passing true makes the popup focusable. Its height wraps the dialog content, and it is
        // centred in the window that holds the clicked view.
        PopupWindow popupWindow = new PopupWindow(recodingTimeSettingDlgView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        recordTimePopup = popupWindow;

    }

    @Override
    public final void onResume() {
        super.onResume();

        // The switches are synced from the stored values on every resume. Their listeners are
        // already attached, so if a stored value differs from the switch's current state, the
        // listener fires: it starts or stops the service, logs an event and writes the same value
        // back.
        Switch bgIconSwitch = (Switch)findViewById(R.id.themeSetSwitch);
        bgIconSwitch.setChecked(PrefsStore.isDrOver());

        Switch useDateTextSwitch = (Switch)findViewById(R.id.useDateTextSwitch);
        // useDateText defaults to false. onCreate never sets this switch, so its starting state
        // comes from here.
        useDateTextSwitch.setChecked(PrefsStore.getPrefs().getBoolean("useDateText", false));

        // Each resume sends a broadcast whose action is built from the package name plus a fixed
        // suffix, with FLAG_ACTIVITY_NO_USER_ACTION added.
        Intent i = new Intent();
        i.setAction(getPackageName() + ".BG_ICO_OFF_SERVICE");
        i.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        sendBroadcast(i);
    }


    public void onFeedWatchClick(View view) {
    }

    public void onRecommendClick(View view) {
    }

    public void onReviewClick(View view) {
    }

    public void onTutorialClick(View view) {
    }


    /**
     * Each length handler logs its own event, stores the length in milliseconds, shows a fixed
     * string in recordTimeText and closes the popup. It relies on recordTimePopup having been set
     * by showRecodingTimeDialog.
     */
    public void onRecordTime1MinClick(View view) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        firebaseAnalytics.logEvent("MOVIE_LEN_1MIN", params);

        // 60000 ms is 1 minute; the other handlers store 3, 5, 10 and 30 minutes as 180000,
        // 300000, 600000 and 1800000 ms.
        PrefsStore.setVrRecordingMs(60000);
        recordTimeText.setText(R.string.mg59);
        recordTimePopup.dismiss();
    }

    public void onRecordTime3MinClick(View view) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        firebaseAnalytics.logEvent("MOVIE_LEN_3MIN", params);

        PrefsStore.setVrRecordingMs(180000);
        recordTimeText.setText(R.string.mg60);
        recordTimePopup.dismiss();
    }

    public void onRecordTime5MinClick(View view) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        firebaseAnalytics.logEvent("MOVIE_LEN_5MIN", params);

        PrefsStore.setVrRecordingMs(300000);
        recordTimeText.setText(R.string.mg61);
        recordTimePopup.dismiss();
    }

    public void onRecordTime10MinClick(View view) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        firebaseAnalytics.logEvent("MOVIE_LEN_10MIN", params);

        PrefsStore.setVrRecordingMs(600000);
        recordTimeText.setText(R.string.mg58);
        recordTimePopup.dismiss();
    }

    public void onRecordTime30MinClick(View view) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        firebaseAnalytics.logEvent("MOVIE_LEN_30MIN", params);

        PrefsStore.setVrRecordingMs(1800000);
        recordTimeText.setText(R.string.mg30min);
        recordTimePopup.dismiss();
    }






    /**
     * Net count of volume presses within the current step: up adds 1 and down subtracts 1.
     */
    public int keyCounter = 0;
    /**
     * Each entry is the net count that completes one step. A positive value means that many more
     * up presses than down; a negative value means the reverse.
     */
    public final int[] secretSequence = new int[]{1,-1,1,-1,2,-2};
    /**
     * Index into secretSequence of the step being matched; reaching its length completes the
     * sequence.
     */
    public int sequenceStep = 0;

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if(sequenceStep >= secretSequence.length)
            resetSequence();

        // Example: up gives 1 (step 0), down gives -1 (step 1), up (step 2), down (step 3), two
        // ups give 2 (step 4), and two downs give -2 (step 5), reaching step 6 and completing. The
        // count is net, so at step 4 the presses up, down, up, up also reach 2.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            ++keyCounter;
            if(secretSequence[sequenceStep] == keyCounter){
                sequenceStep++;
                keyCounter = 0;
            }
        }
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            --keyCounter;
            if(secretSequence[sequenceStep] == keyCounter){
                sequenceStep++;
                keyCounter = 0;
            }
        }
        else{
            // Any other key drops all progress.
            resetSequence();
        }

        if(sequenceStep >= secretSequence.length)
        {
            // Progress is reset before the toast is shown, so the next volume press starts a new
            // attempt.
            resetSequence();
            Toast toast = Toast.makeText(this, "LOG ENABLE", Toast.LENGTH_SHORT);
            toast.show();
            L.setLogEnable(true);
        }

        // This method never consumes the key itself; it returns whatever the base class returns.
        return super.onKeyDown(keyCode, event);
    }

    public final void resetSequence() {
        sequenceStep = 0;
        keyCounter = 0;
    }


    @Override
    public final void onStop() {
        super.onStop();
    }
}
