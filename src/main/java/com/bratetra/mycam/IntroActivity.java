/*
 * Runs the intro screen. On a normal launch it reads the install referrer once, stores the app
 * version name, shows a loading layer and asks for camera, media and audio permissions. A launch
 * flagged as coming from a push just closes after 500 ms. Device setup is a chain of messages on
 * presenter: fetchAdId posts 3, handleMessage answers 3 with sendDeviceInfo, which posts 1, and 1
 * schedules IntroToMainTask. fetchFcmToken stores the push token and starts StartupTask on
 * success, or falls back to fetchAdId on failure.
 */
package com.bratetra.mycam;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import adclient.AdIdClient;

import adinfo.AdIdInfo;

import api.DeviceApi;

import appcore.AppInstance;

import iid.InstanceIdSource;

import logs.ReferrerLog;

import network.ApiClient;

import referrer.ReferrerClient;
import referrer.ReferrerDetails;
import referrer.ReferrerStateListener;

import startup.StartupTask;

import tokens.TokenFetchTask;

import app.ui.IntroCallback;
import app.ui.IntroFinishTask;
import app.ui.IntroPermissionListener;
import app.ui.IntroToMainTask;
import app.ui.PrefsStore;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.FirebaseMessaging;
import com.gun0912.tedpermission.normal.TedPermission;
import com.obnovia.sdk.api.JjAPI;

import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

public class IntroActivity extends BaseActivity {
    public static final int NONE = 0;
    /**
     * Created in onCreate only on the non-push path; the referrer listener reads the details and
     * unbinds through this same client.
     */
    public ReferrerClient installReferrerClient;
    /**
     * Read from the "aF" intent extra in onCreate; while it is true, message 1 does not move on to
     * the main screen.
     */
    public boolean fromPush = false;

    /**
     * Dispatches presenter messages by what: 1 moves on after 300 ms, 3 sends device info, and 6
     * and -1 show msg.obj in a dialog. Only 6 and -1 reach showMessageThen, since the other cases
     * return first and unknown codes are ignored. Any exception, such as a bad cast of msg.obj, is
     * printed and dropped.
     */
    @Override
    public final void handleMessage(Message msg) {
        try {
            String mg;
            AlertDialogHelper.OkCallback mgCallback;

            switch (msg.what) {
                case 1: {
                    HashMap<String, String> apiData = (HashMap<String, String>) msg.obj;
                    if (!fromPush) {
                        if (fromPush) {
                            presenter.postDelayed(new IntroFinishTask(IntroActivity.this), 300);
                        } else {
                            presenter.postDelayed(new IntroToMainTask(IntroActivity.this), 300);
                        }
                    }
                    return;
                }
                case 3:
                    sendDeviceInfo();
                    return;
                // Code 6 expects a String message; OK opens this app's store listing through the
                // market: scheme and then closes the intro.
                case 6:
                    mg = (String) msg.obj;
                    mgCallback = new AlertDialogHelper.OkCallback() {
                        @Override
                        public void onOk() {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                            startActivity(intent);
                            finish();
                        }
                    };
                    break;
                // Code -1 swaps an empty message for the mg5 string, but a null message is not
                // replaced. OK only closes the screen.
                case -1: {
                    mg = (String) msg.obj;
                    if ("".equals(mg)) {
                        mg = getString(R.string.mg5);
                    }
                    mgCallback = new AlertDialogHelper.OkCallback() {
                        @Override
                        public void onOk() {
                            finish();
                        }
                    };
                }
                break;
                default:
                    return;
            }
            showMessageThen(mg, mgCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks AdIdClient for the advertising ID and stores it in PrefsStore as the AID. It stores
     * "unknown" when the result is null or its id is empty, and only a real id is also passed to
     * JjAPI.
     */
    public final void fetchAdId() {
        // Sends 3 after 1000 ms if the ad ID has not arrived, so device info is sent either way.
        // It sends 3 once, whether the timeout or the ad ID comes first.
        final Runnable timeout = new Runnable() {
            boolean sent = false;

            @Override
            public void run() {
                if (!sent) {
                    sent = true;
                    presenter.sendEmptyMessage(3);
                }
            }
        };
        AdIdClient adIdClient = new AdIdClient(getApplicationContext());
        adIdClient.getAdIdInfo().addOnSuccessListener(new OnSuccessListener() {
            @Override
            public void onSuccess(Object result) {
                AdIdInfo adid = (AdIdInfo) result;
                if (adid == null || TextUtils.isEmpty(adid.id)) {
                    PrefsStore.setAidNo("unknown");
                } else {
                    PrefsStore.setAidNo(adid.id);
                    JjAPI.setGoogleAdId(IntroActivity.this, adid.id);
                }
                // Cancels the timeout, and sends 3 through it unless it has already run.
                presenter.removeCallbacks(timeout);
                timeout.run();
            }
        });
        // The lookup has no failure listener, so when it fails this delayed run alone posts 3,
        // after one second.
        presenter.postDelayed(timeout, 1000);

    }

    /**
     * A non-empty token is stored as nFcmId, which sendDeviceInfo later sends as message_key.
     */
    public final void fetchFcmToken() {
        // 푸시 토큰을 가져와 저장한다.
        FirebaseMessaging messaging;
        synchronized (FirebaseMessaging.class) {
            messaging = FirebaseMessaging.getInstance(AppInstance.getInstance());
        }
        InstanceIdSource iid = messaging.instanceIdSource;
        Task tokenTask;
        // Uses the token task from the instance-ID source when there is one. Otherwise it runs
        // TokenFetchTask on messaging.tokenExecutor and waits on its TaskCompletionSource.
        if (iid != null) {
            tokenTask = iid.getTokenTask();
        } else {
            TaskCompletionSource taskSource = new TaskCompletionSource<>();
            messaging.tokenExecutor.execute(new TokenFetchTask(messaging, taskSource));
            tokenTask = taskSource.getTask();
        }
        tokenTask.addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                // On failure both listeners fire. Returning here keeps StartupTask from running,
                // while the failure listener carries on with fetchAdId.
                if (!task.isSuccessful()) {
                    return;
                }
                String token = (String) task.getResult();
                // An empty token leaves any token saved earlier in place, and StartupTask still
                // runs with IntroCallback as its listener.
                if (!"".equals(token)) {
                    PrefsStore.setNFcmId(token);
                }
                StartupTask tmpTask = new StartupTask(getApplicationContext());
                tmpTask.listener = new IntroCallback(IntroActivity.this);
                tmpTask.execute();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                fetchAdId();
            }
        });
    }

    /**
     * Builds the request on top of ApiClient.newParams and sends it through DeviceApi. The call is
     * queued asynchronously and message 1 is posted at once, so the intro moves on without waiting
     * for DeviceInfoCallback.
     */
    public final void sendDeviceInfo() {
        HashMap<String, String> map = ApiClient.newParams();
        // 광고 ID(AID)
        map.put("adid", PrefsStore.getAidNo());

        // 안드로이드 OS 버전.
        String androidVersion = "" + android.os.Build.VERSION.SDK_INT;
        // os_v is the API level number, not the release name: on API 33 it is "33".
        map.put("os_v", androidVersion);

        // 저장된 FCM 토큰
        String nFcmId = PrefsStore.getPrefs().getString("nFcmId", "");
        // This is an empty string when no token was saved, for example after the token fetch
        // failed.
        map.put("message_key", nFcmId);

        // Package Name
        String packageName = getPackageName();
        map.put("package_name", packageName);

        // The model fields sit in their own try, so a failure there still lets the request go out.
        try {
            String model = android.os.Build.MODEL;
            String manufacturer = android.os.Build.MANUFACTURER;
            map.put("phone_model", model);
            map.put("manufacturer", manufacturer);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        ApiClient.retrofit.create(DeviceApi.class).sendDeviceInfo(map)
                .enqueue(new DeviceInfoCallback());
        // Message 1 reaches handleMessage, which schedules IntroToMainTask unless the launch came
        // from a push.
        presenter.sendMessage(presenter.obtainMessage(1, null));
    }

    /**
     * The steps run in order: a push launch leaves before the referrer client exists. Otherwise
     * referrer setup, version saving and the permission request follow, and the permission result
     * goes to IntroPermissionListener.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        Settings.Secure.getInt(getContentResolver(), "development_settings_enabled", 0);

        Intent prevIntent = getIntent();
        // A push launch hides the loading layer and finishes after 500 ms, skipping every later
        // setup step.
        fromPush = prevIntent.getBooleanExtra("aF", false);
        if (fromPush) {
            presenter.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fromPush = true;
                    hideLoadingLayer();
                    finish();
                }
            }, 500);
            return;
        }
        installReferrerClient = new ReferrerClient(this);
        /**
         * 첫 실행이면 설치 리퍼러 정보를 가져온다.
         */
        referrerSetup:
        if (PrefsStore.getPrefs().getBoolean("fr", true)) {
            // Only response code 0 reads the referrer. The "fr" flag is cleared only after a
            // successful read, so any other code or a thrown exception leaves it true and setup
            // runs again on the next launch. The unbind in finally happens only on the code 0
            // path.
            ReferrerStateListener listener = new ReferrerStateListener() {
                @Override
                public void onSetupFinished(final int responseCode) {
                    if (responseCode != 0) {
                        return;
                    }
                    try {
                        ReferrerDetails referrerDetails = installReferrerClient.getInstallReferrer();
                        parseQuery(referrerDetails.bundle.getString("install_referrer"));
                        referrerDetails.bundle.getLong("referrer_click_timestamp_seconds");
                        referrerDetails.bundle.getLong("install_begin_timestamp_seconds");
                        SharedPreferences.Editor editor = PrefsStore.getPrefs().edit();
                        editor.putBoolean("fr", false);
                        editor.apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The details are read once, so the service is let go.
                        installReferrerClient.context.unbindService(installReferrerClient.connection);
                    }
                }
            };
            // 설치 리퍼러 서비스에 연결한다.
            int state = installReferrerClient.state;
            // State 2 with a live service and connection is already connected, so the referrer is
            // read at once. State 1 (mid-connect) and state 3 (closed) both report code 3, and any
            // other state starts a new bind.
            if (state == 2 && installReferrerClient.service != null && installReferrerClient.connection != null) {
                ReferrerLog.verbose("Service connection is valid. No need to re-initialize.");
                listener.onSetupFinished(0);
            } else if (state == 1) {
                ReferrerLog.warn("Client is already in the process of connecting to the service.");
                listener.onSetupFinished(3);
            } else if (state != 3) {
                ReferrerLog.verbose("Starting install referrer service setup.");
                // The intent names the Play Store referrer service component directly, and
                // queryIntentServices checks that the service exists before any bind.
                Intent intent = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE");
                intent.setComponent(new ComponentName("com.android.vending",
                        "com.google.android.finsky.externalreferrer.GetInstallReferrerService"));
                List<ResolveInfo> services = installReferrerClient.context.getPackageManager()
                        .queryIntentServices(intent, 0);
                ServiceInfo serviceInfo;
                // The first resolved service must belong to com.android.vending and have a name;
                // otherwise playStoreCompatible stays false and code 2 is reported.
                if (services != null && !services.isEmpty() && (serviceInfo = services.get(0).serviceInfo) != null) {
                    String servicePackage = serviceInfo.packageName;
                    String serviceName = serviceInfo.name;
                    boolean playStoreCompatible = false;
                    if ("com.android.vending".equals(servicePackage) && serviceName != null) {
                        PackageManager packageManager = installReferrerClient.context.getPackageManager();
                        try {
                            // The installed Play Store versionCode must be at least 80837300; a
                            // missing package counts as incompatible.
                            playStoreCompatible = packageManager.getPackageInfo("com.android.vending",
                                    PackageManager.GET_META_DATA).versionCode >= 80837300;
                        } catch (PackageManager.NameNotFoundException e) {
                            playStoreCompatible = false;
                        }
                    }
                    if (playStoreCompatible) {
                        Intent bindIntent = new Intent(intent);
                        // The connection is stored on the client before binding so that the
                        // listener's finally block can unbind it later. The connection is built
                        // with the listener it reports to.
                        ReferrerClient.Connection connection = installReferrerClient.connection =
                                installReferrerClient.new Connection(listener);
                        boolean bound;
                        try {
                            bound = installReferrerClient.context.bindService(bindIntent, connection,
                                    Context.BIND_AUTO_CREATE);
                        } catch (SecurityException e) {
                            ReferrerLog.warn("No permission to connect to service.");
                            installReferrerClient.state = 0;
                            listener.onSetupFinished(4);
                            break referrerSetup;
                        }
                        // A false return means the bind was refused, so the client reports code 1.
                        // A true return means the result arrives later through the connection.
                        if (bound) {
                            ReferrerLog.verbose("Service was bonded successfully.");
                        } else {
                            ReferrerLog.warn("Connection to service is blocked.");
                            installReferrerClient.state = 0;
                            listener.onSetupFinished(1);
                        }
                    } else {
                        ReferrerLog.warn("Play Store missing or incompatible. Version 8.3.73 or later required.");
                        // Each failure branch resets state to 0 before reporting, which sends a
                        // later setup on this client back into the bind branch.
                        installReferrerClient.state = 0;
                        listener.onSetupFinished(2);
                    }
                } else {
                    installReferrerClient.state = 0;
                    ReferrerLog.verbose("Install Referrer service unavailable on device.");
                    listener.onSetupFinished(2);
                }
            } else {
                ReferrerLog.warn("Client was already closed and can't be reused. Please create another instance.");
                listener.onSetupFinished(3);
            }
        }

        // 버전명을 가져온다.
        try {
            String packageName = getPackageName();
            String versionName = this.getPackageManager().getPackageInfo(packageName, 0).versionName;
            SharedPreferences.Editor editor = PrefsStore.getPrefs().edit();
            // A null versionName is stored as the text "null" because of the "" + concatenation.
            editor.putString("ver", "" + versionName);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }

        /**
         * 권한체크로 진행한다.
         */
        showLoadingLayer();
        String[] permissions = null;
        // API 33 and up asks for the separate media permissions instead of READ_EXTERNAL_STORAGE.
        // API 30 to 32 drops WRITE_EXTERNAL_STORAGE, and older versions ask for both storage
        // permissions. Camera and microphone are requested on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{
                    android.Manifest.permission.CAMERA,
                    android.Manifest.permission.READ_MEDIA_IMAGES,
                    android.Manifest.permission.READ_MEDIA_VIDEO,
                    android.Manifest.permission.READ_MEDIA_AUDIO,
                    android.Manifest.permission.RECORD_AUDIO
            };
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            permissions = new String[]{
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.CAMERA,
                    android.Manifest.permission.RECORD_AUDIO
            };
        } else {
            permissions = new String[]{
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.CAMERA,
                    android.Manifest.permission.RECORD_AUDIO
            };
        }
        // TedPermission shows the mg6 text when a permission is denied and hands the outcome to
        // IntroPermissionListener.
        TedPermission.create()
                .setPermissionListener(new IntroPermissionListener(this))
                .setDeniedMessage(R.string.mg6)
                .setPermissions(permissions)
                .check();
    }

    /**
     * Splits a query string on "&" and then "=". For example, "a=1&b&c=" gives a to "1", b to ""
     * and c to "", since split drops the trailing empty part, and "a=1=2" keeps only "1". A
     * repeated key keeps its last value, and StringTokenizer skips the empty token in "&&". Null
     * or empty input returns an empty map, and values are not URL-decoded.
     */
    public final HashMap<String, String> parseQuery(String str) {
        HashMap<String, String> map = new HashMap();
        if (str == null || "".equals(str)) {
            return map;
        }
        StringTokenizer st = new StringTokenizer(str, "&");
        while (st.hasMoreTokens()) {
            String[] values = st.nextToken().split("=");
            if (values.length > 1) {
                map.put(values[0], values[1]);
            } else {
                map.put(values[0], "");
            }
        }
        return map;
    }

    /**
     * JjAPI.getAdinfo runs on every resume, not only on creation, including push launches before
     * they finish.
     */
    @Override
    public final void onResume() {
        super.onResume();
        JjAPI.getAdinfo(this, getPackageName());
    }
}
