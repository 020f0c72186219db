/*
 * Shows the device's MediaStore photos or videos in a RecyclerView, either as a flat three-column
 * grid or grouped by year, month or day, and deletes and publishes media. The tab and sort
 * listeners set radioMode and the two date patterns, then a loader queries on a worker thread and
 * posts the result as message 1 to handleMessage. handleMessage then picks photoAdapter or
 * groupedAdapter from the items' radioOn flag. Deletion takes one of three paths by API level,
 * asking for user consent through activity result launchers or startIntentSenderForResult. Files
 * in the cache directory, handed over by message 10, are published by saveToGallery, and message
 * 40 then clears the cache and reloads. The chosen sort type is kept in PrefsStore and restored on
 * the next opening.
 */
package com.bratetra.mycam.gallery;

import ads.WebBannerListener;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiService;

import app.callbacks.BasicResponseCallback;
import app.callbacks.GalleryActionCallback;
import app.callbacks.GalleryVideoLoader;
import app.callbacks.GallerySpanSizeLookup;
import app.ui.CameraUtils;
import app.ui.PrefsStore;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.obnovia.sdk.views.MyBanner;
import com.bratetra.mycam.AlertDialogHelper;
import com.bratetra.mycam.BaseActivity;
import com.bratetra.mycam.R;
import com.bratetra.mycam.model.BasicResponse;
import com.bratetra.mycam.model.MyGallVo;

import event.GalleryRefreshEvent;
import network.ApiClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.NoSuchElementException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyGalleryActivity extends BaseActivity {
    public static final int INITIAL_VALUE               = 0;

    /**
     * Request code passed with the Android 11 system delete dialog in deleteSelected;
     * onActivityResult reloads the list when it returns RESULT_OK.
     */
    private static final int INTENT_DELETE 				= 2;
    /**
     * Second request code that onActivityResult accepts; a RESULT_OK with it also triggers
     * reloadGallery.
     */
    private static final int INTENT_PREVIEW_ITEM 		= 60;

    /**
     * Span count of the flat grid used when items arrive with radioOn 0.
     */
    private static final int COL_COUNT 					= 3;
    /**
     * Span count for grouped results; GallerySpanSizeLookup is attached to this grid as well.
     */
    private static final int COL_COUNT_RADIO 			= 1;

    /**
     * Set in handleMessage from the first loaded item's radioOn; deleteSelected reads it to decide
     * whether selections come from groupedAdapter or photoAdapter.
     */
    public boolean groupedMode 						    = false;
    public String galleryMode							= "image";	//==== gallery mode(image or video)
    /**
     * Path that deleteVideoByPath matches against the MediaStore DATA column.
     */
    public String selectedPath							    = "";
    /**
     * When true, loadPhotos and loadVideos skip the loading overlay; onMessageEvent sets it and
     * loadPhotos clears it right after starting its thread.
     */
    public boolean needsRefresh                         = false;

    public RecyclerView galleryRecyclerView;
    /**
     * Backs photoAdapter; handleMessage clears and refills it on the main thread with each load
     * result.
     */
    public ArrayList<MyGallVo> galleryItems;
    public PopupWindow popupWindow;
    public GalleryAdapter photoAdapter;
    public TextView toolbarTitle;
    public View lastLine;
    public LinearLayoutCompat adBox;
    public ConstraintLayout convertLayout;
    public TextView convertProgressText;
    /**
     * "multi" turns on photoAdapter's selection mode in onCreate and "single" turns it off; any
     * other value leaves the adapter's default.
     */
    public String galleryAction;


    /**
     * Chooses the query and filter: "video" routes to loadVideos, "gif" keeps only gif paths, and
     * "photo" or "" drop them.
     */
    public String radioMode;
    /**
     * Display pattern for each item's label, stored in MyGallVo.saveDate; empty in flat mode.
     */
    public String dateFormatStr;
    /**
     * Pattern whose formatted value is parsed as the numeric group key; empty means no grouping.
     */
    public String dateGroupFormatStr;

    public ImageView photoTabIcon;
    public ImageView videoTabIcon;

    {
        // result is not used
        registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new NoOpResultCallback());
    }

    /**
     * Registered at construction because registration is only allowed before the activity starts.
     * On approval the delete is retried for the same selectedPath, so selectedPath must not change
     * while the system dialog is open.
     */
    public ActivityResultLauncher<IntentSenderRequest> deleteRequestLauncher = registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        deleteVideoByPath();
                    } else if (result.getData() != null && result.getData().hasExtra(ActivityResultContracts.StartIntentSenderForResult.EXTRA_SEND_INTENT_EXCEPTION)) {
                        // The consent request could not be sent, so the video stays.
                        showMessage(getResources().getString(R.string.mg5));
                    }
                }
            });

    /**
     * Empty patterns mean no grouping, so loadPhotos marks every item with radioOn 0 and the flat
     * grid is shown. The sort type stored here is read back in onCreate to group an opening that
     * brings no patterns and re-check the matching button.
     */
    public View.OnClickListener allClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dateGroupFormatStr = "";
            dateFormatStr = "";
            if(radioMode.equals("video")) {
                loadVideos();
            }else {
                loadPhotos("");
            }
            PrefsStore.setSortType(10);
        }
    };

    /**
     * Year grouping: the key pattern turns each photo's date into a four-digit year and the
     * display pattern gives the label. onCreate maps sort type 20 back to these two patterns.
     */
    public View.OnClickListener yearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            dateGroupFormatStr = "yyyy";
            dateFormatStr = "yyyy년";
            if(radioMode.equals("video")) {
                loadVideos();
            }else {
                loadPhotos("");
            }
            PrefsStore.setSortType(20);
        }
    };

    /**
     * Month grouping: "yyyyMM" yields a six-digit key equal to year times 100 plus month, so the
     * same month in different years never shares a key; kept as sort type 30.
     */
    public View.OnClickListener monthClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            dateGroupFormatStr = "yyyyMM";
            dateFormatStr = "yyyy년 MM월";
            if(radioMode.equals("video")) {
                loadVideos();
            }else {
                loadPhotos("");
            }
            PrefsStore.setSortType(30);
        }
    };

    /**
     * Day grouping with an eight-digit year, month and day key; kept as sort type 40 so the next
     * opening restores it.
     */
    public View.OnClickListener dayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            dateGroupFormatStr = "yyyyMMdd";
            dateFormatStr = "yyyy년 MM월 dd일";
            if(radioMode.equals("video")) {
                loadVideos();
            }else {
                loadPhotos("");
            }

            PrefsStore.setSortType(40);
        }
    };

    /**
     * Switches to photos; the date patterns already chosen stay in effect, so the grouping carries
     * over between tabs.
     */
    public View.OnClickListener photoTabListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Glide.with(MyGalleryActivity.this).load(R.drawable.gallery_pic_on).into(photoTabIcon);
            Glide.with(MyGalleryActivity.this).load(R.drawable.gallery_vid_off).into(videoTabIcon);

            radioMode = "photo";

            loadPhotos("");

        }
    };

    /**
     * Switches to videos through GalleryVideoLoader, which runs on its own thread.
     */
    public View.OnClickListener videoTabListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Glide.with(MyGalleryActivity.this).load(R.drawable.gallery_pic_off).into(photoTabIcon);
            Glide.with(MyGalleryActivity.this).load(R.drawable.gallery_vid_on).into(videoTabIcon);

            radioMode = "video";
            loadVideos();
        }
    };

    /**
     * Items whose delete on Android 10 raised a RecoverableSecurityException. The count shown to
     * the user comes from this list, which is emptied only when that notice is confirmed.
     */
    public ArrayList<MyGallVo> pendingDeleteItems;
    /**
     * Adapter for grouped results; handleMessage copies the loaded items into its items list
     * before attaching it.
     */
    public RadioGalleryAdapter groupedAdapter;
    /**
     * Gives GalleryAdapter a handle on the enclosing activity; one instance is created in onCreate
     * for photoAdapter.
     */
    public final class OwnerRef {
        public final MyGalleryActivity owner = MyGalleryActivity.this;
    }

    /**
     * Packs the tapped item's index and file path with the current radioMode and hands them to
     * launchTakedPhoto. The index must lie inside items, or get throws IndexOutOfBoundsException.
     */
    public static void openDetail(MyGalleryActivity ctx, int index, ArrayList<MyGallVo> items) {
        Bundle bundle = new Bundle();
        bundle.putString("galleryYN", "Y");
        bundle.putString("radioMode", ctx.radioMode);
        bundle.putInt("selIdx", index);
        bundle.putString("selName", items.get(index).sdcardPath);

        ctx.launchTakedPhoto(ctx, bundle);
    }

    /**
     * Main-thread dispatcher for presenter messages keyed by what. -99 and 50 hide the conversion
     * overlay and show an error, 1 delivers a load result and 10 saves a finished cache file. 20
     * shows a notice, 30 updates progress, 40 follows a media database update and 100 carries a
     * banner response. Any exception in a branch is printed and swallowed, so the screen stays as
     * it was.
     */
    @Override
    public final void handleMessage(Message msg) {
        try {
            String text;
            if (msg.what == -99) {
                convertLayout.setVisibility(View.GONE);
                text = "오류가 있습니다.";
                showMessage(text);

            } else if (msg.what == 1) {
                hideLoadingLayer();
                // Raw cast: the list comes from loadPhotos or the video loader and holds MyGallVo
                // items.
                final ArrayList items = (ArrayList) msg.obj;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // An empty result attaches the cleared flat adapter but keeps the current
                        // layout manager and groupedMode, and no animation is scheduled.
                        if (items.size() == 0) {
                            galleryItems.clear();
                            photoAdapter.replaceItems(galleryItems);
                            galleryRecyclerView.setAdapter(photoAdapter);
                        } else {
                            galleryItems.clear();
                            galleryItems.addAll(items);

                            GridLayoutManager layoutMgr;
                            // loadPhotos gives radioOn 0 to all items when the key pattern is
                            // empty and 1 to all otherwise, so the first item decides the mode for
                            // the whole list.
                            if (galleryItems.get(0).radioOn == 0) {
                                //==== 전체모드 ===
                                groupedMode = false;

                                photoAdapter.replaceItems(galleryItems);
                                galleryRecyclerView.setAdapter(photoAdapter);

                                layoutMgr = new GridLayoutManager(getApplicationContext(), COL_COUNT);
                            }else {
                                //===== 리스트모드 |==============
                                groupedMode = true;

                                try {
                                    groupedAdapter.items.clear();
                                    groupedAdapter.items.addAll(galleryItems);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                groupedAdapter.notifyDataSetChanged();
                                galleryRecyclerView.setAdapter(groupedAdapter);

                                layoutMgr = new GridLayoutManager(getApplicationContext(), COL_COUNT_RADIO);
                            }
                            // Both grids get the same span lookup, created with this activity.
                            layoutMgr.setSpanSizeLookup(new GallerySpanSizeLookup(MyGalleryActivity.this));
                            // Pairs the three-column manager with photoAdapter and the one-column
                            // manager with groupedAdapter; the check compares against the adapter
                            // just attached above.
                            if (groupedMode) {
                                if (groupedAdapter.equals(galleryRecyclerView.getAdapter())) {
                                    galleryRecyclerView.setLayoutManager(layoutMgr);
                                }
                            } else
                            {
                                if (photoAdapter.equals(galleryRecyclerView.getAdapter())) {
                                    galleryRecyclerView.setLayoutManager(layoutMgr);
                                }
                            }
                            // Replays the list animation set in onCreate each time a non-empty
                            // result arrives.
                            galleryRecyclerView.scheduleLayoutAnimation();
                        }
                    }
                });

                hideLoadingLayer();

            } else if (msg.what == 10) {
                // Conversion finished: the progress text is reset for the next run before msg.obj,
                // a file name inside the cache directory, goes to saveToGallery.
                convertProgressText.setText("0kb");
                convertLayout.setVisibility(View.GONE);
                saveToGallery((String) msg.obj);

            } else if (msg.what == 20) {
                text = getString(R.string.mg11);
                showMessage(text);

            }else if (msg.what == 30) {
                // Progress value in kilobytes as text; null or empty shows 0kb.
                text = (String)msg.obj;
                if(TextUtils.isEmpty(text)) {
                    text = "0";
                }
                convertProgressText.setText(text + "kb");
            }else if (msg.what == 40) {
                // Posted by saveToGallery and copyFileAndScan once the new image is registered.
                // The cache is cleared first, then the list is reloaded to show it.
                CameraUtils.clearCache(this);
                //========= 이미지 컨텐츠DB 업데이트후 갤러리 다시 로딩
                reloadGallery();

            } else if (msg.what == 50) {
                text = (String)msg.obj;
                convertLayout.setVisibility(View.GONE);
                showMessage(text);

            }else if (msg.what == 100) {	//==== 광고 baner
                // Code 1 means the response carries a banner URL. Old views are removed first
                // because onResume requests a banner on every resume, and banners would otherwise
                // stack in adBox.
                BasicResponse response = (BasicResponse)msg.obj;
                if(response != null && response.getCode() == 1) {

                    if(adBox != null) {
                        adBox.removeAllViews();
                        MyBanner banner = new MyBanner(MyGalleryActivity.this.getApplicationContext(), new WebBannerListener());
                        adBox.addView(banner);
                        banner.startWebView(response.getUrl());
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the MediaStore video whose file path equals selectedPath. If scoped storage refuses
     * with a RecoverableSecurityException, the user is asked through deleteRequestLauncher, which
     * calls this method again after approval. Other security errors surface as a RuntimeException.
     */
    public final void deleteVideoByPath() {
        final String[] projection = {MediaStore.Video.Media._ID};

        Uri contentUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 0);
        String selection = MediaStore.Video.Media.DATA + " = ?";
        String[] selectionArgs = {selectedPath};

        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = null;
        try {
            // search file by path
            cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
            // No matching row means no delete, no message and no reload.
            if(cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));

                // second argument is redundant, because the Uri we've built already specifies an ID
                contentResolver.delete(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id), null, null);
                // The video list is reloaded only after the user confirms the success message.
                showMessageThen(getResources().getString(R.string.mg33), new AlertDialogHelper.OkCallback() {
                    @Override
                    public void onOk() {
                        loadVideos();
                    }
                });
            }
        }catch (SecurityException e) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if(e instanceof RecoverableSecurityException){
                    RecoverableSecurityException exception = (RecoverableSecurityException)e;
                    IntentSender intentSender = exception.getUserAction().getActionIntent().getIntentSender();

                    // deleteRequestLauncher's callback calls this method again on approval.
                    deleteRequestLauncher.launch(new IntentSenderRequest.Builder(intentSender).build());
                }else {
                    throw new RuntimeException(e.getMessage(), e);
                }
            }else {
                throw new RuntimeException(e.getMessage(), e);
            }
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Image counterpart of deleteVideoByPath, taking the path as an argument. It finds the row by
     * its DATA column, deletes it by id and shows the mg33 message with a GalleryActionCallback as
     * the OK action. A RecoverableSecurityException on Android 10 or later stores the path and
     * asks for consent through recoverableDeleteLauncher, whose approval calls this method again.
     * Other security errors become a RuntimeException.
     */
    public static void deleteImageByPath(MyGalleryActivity ctx, String imagePath) {

        final String[] projection = {MediaStore.Images.Media._ID};

        Uri contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 0);
        String selection = MediaStore.Images.Media.DATA + " = ?";
        String[] selectionArgs = {imagePath};

        ContentResolver contentResolver = ctx.getContentResolver();
        Cursor cursor = null;
        try {
            // search file by its path
            cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
            // No match leaves everything unchanged and shows nothing.
            if(cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));

                // second argument is redundant, because the Uri we've built already specifies an ID
                contentResolver.delete(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), null, null);

                String text = ctx.getResources().getString(R.string.mg33);
                ctx.showMessageThen(text, new GalleryActionCallback(ctx));
            }
        }catch (SecurityException e) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if(e instanceof RecoverableSecurityException){
                    RecoverableSecurityException exception = (RecoverableSecurityException)e;
                    e.printStackTrace();

                    // Must be stored before launching, because the launcher's callback reads this
                    // field instead of a captured value; a second request before approval replaces
                    // it.
                    ctx.pendingDeletePath = imagePath;

                    IntentSender intentSender = exception.getUserAction().getActionIntent().getIntentSender();
                    ctx.recoverableDeleteLauncher.launch(new IntentSenderRequest.Builder(intentSender).build());
                }else {
                    throw new RuntimeException(e.getMessage(), e);
                }
            }else {
                throw new RuntimeException(e.getMessage(), e);
            }
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Refresh signal over EventBus; only a bundle with ref_gal "Y", in any letter case, triggers a
     * reload. It is delivered on the main thread and only while registered, which is from the
     * first onResume until onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GalleryRefreshEvent event) {
        Bundle bundle = event.bundle;

        if ("Y".equalsIgnoreCase(bundle.getString("ref_gal"))) {
            // Set so the reload runs without the loading overlay; loadPhotos clears it again.
            needsRefresh = true;
            reloadGallery();
        }
    }

    /**
     * Wires the tabs and sort buttons, then restores the date patterns and tab from the launch
     * bundle and PrefsStore. It starts the first load and builds the RecyclerView with both
     * adapters.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_list);
        loadingLayout = findViewById(R.id.loadingLayout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ConstraintLayout arrowLayout = findViewById(R.id.toolbar_arrowLayout);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);

        dateGroupFormatStr 	= "";
        dateFormatStr 		= "";

        LinearLayout mRadioGroup = (LinearLayout)findViewById(R.id.radioGroup);

        photoTabIcon = (ImageView)findViewById(R.id.gallery_pic_img);
        videoTabIcon = (ImageView)findViewById(R.id.gallery_vid_img);

        RadioButton btnAll 	   = (RadioButton) findViewById(R.id.gallery_all);
        btnAll.setOnClickListener(allClickListener);
        RadioButton btnYear    = (RadioButton) findViewById(R.id.gallery_year);
        btnYear.setOnClickListener(yearClickListener);
        RadioButton btnMonth   = (RadioButton) findViewById(R.id.gallery_month);
        btnMonth.setOnClickListener(monthClickListener);
        RadioButton btnDay     = (RadioButton) findViewById(R.id.gallery_day);
        btnDay.setOnClickListener(dayClickListener);

        RadioGroup mRadioSubGroup = (RadioGroup)findViewById(R.id.radioGroupSub);

        LinearLayout mTabVid 	   = (LinearLayout) findViewById(R.id.gallery_vid);

        // The launch intent must carry a "bundle" extra with an IS_REFRESH string; radioMode
        // defaults to "" for the tab icons.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        String radioTabMode = bundle.getString("radioMode", "");

        // "" lights the photo tab; see updateTabIcons.
        updateTabIcons(radioTabMode);

        // An opening groups by the kept sort type, with the patterns its button sets, unless a
        // refresh bundle brings its own patterns.
        int sortType = PrefsStore.getPrefs().getInt("SORT_TYPE", 10);
        // Sort types outside 20 to 40, including the default 10, leave both patterns empty, which
        // gives the flat grid.
        dateGroupFormatStr = sortType == 20 ? "yyyy" : sortType == 30 ? "yyyyMM" : sortType == 40 ? "yyyyMMdd" : "";
        dateFormatStr = sortType == 20 ? "yyyy년" : sortType == 30 ? "yyyy년 MM월" : sortType == 40 ? "yyyy년 MM월 dd일" : "";

        //==== gallery refresh
        if(bundle.getString("IS_REFRESH").equals("true")) {

            dateFormatStr = bundle.getString("dateFormatStr", dateFormatStr);
            dateGroupFormatStr = bundle.getString("dateGroupFormatStr", dateGroupFormatStr);
            radioMode = radioTabMode;

            updateTabIcons(radioTabMode);

            String radioModeSub = bundle.getString("radioModeSub", "gallery_all");
            int selectId = -1;

            // Maps the button name to an index; an unknown name leaves -1, which the next switch
            // treats like gallery_all.
            switch (radioModeSub) {
                case "gallery_year":
                    selectId = 0;
                    break;
                case "gallery_month":
                    selectId = 1;
                    break;
                case "gallery_day":
                    selectId = 2;
                    break;
                case "gallery_all":
                    selectId = 3;
                    break;
            }

            switch (selectId) {
                case 0:
                    btnYear.setChecked(true);
                    btnMonth.setChecked(false);
                    btnDay.setChecked(false);
                    btnAll.setChecked(false);
                    break;
                case 1:
                    btnYear.setChecked(false);
                    btnMonth.setChecked(true);
                    btnDay.setChecked(false);
                    btnAll.setChecked(false);
                    break;
                case 2:
                    btnYear.setChecked(false);
                    btnMonth.setChecked(false);
                    btnDay.setChecked(true);
                    btnAll.setChecked(false);
                    break;
                default:
                    btnYear.setChecked(false);
                    btnMonth.setChecked(false);
                    btnDay.setChecked(false);
                    btnAll.setChecked(true);
                    break;
            }

            // reloadGallery relies on radioMode being set just above.
            reloadGallery();
        }else {
            // A fresh opening without radioMode shows photos.
            if (bundle.getString("radioMode") == null) {
                radioMode = "photo";
                loadPhotos("");
            } else {
                radioMode = bundle.getString("radioMode");

                reloadGallery();
            }
        }

        LinearLayout tabPic = (LinearLayout)findViewById(R.id.gallery_pic);
        tabPic.setOnClickListener(photoTabListener);

        mTabVid.setOnClickListener(videoTabListener);

        // for back-button
        arrowLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                MyGalleryActivity.this.finish();
            }
        });

        toolbarTitle.setText(R.string.mg38);
        toolbarTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyGalleryActivity.this.finish();
            }
        });


        // act_gal defaults to single selection and mode_gallery to image; galleryMode is passed to
        // groupedAdapter below.
        galleryAction = bundle.getString("act_gal", "single");
        galleryMode   = bundle.getString("mode_gallery", "image");

        // The load started above reaches galleryItems and the adapters built here only through
        // handleMessage, so they must exist before that message is handled.
        galleryItems = new ArrayList<>();
        pendingDeleteItems   = new ArrayList<>();

        // Provisional one-column manager; handleMessage replaces it with a three- or one-column
        // grid once items arrive.
        GridLayoutManager layoutManager = new GridLayoutManager(this, COL_COUNT_RADIO, RecyclerView.VERTICAL, false);

        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.translate_1);

        galleryRecyclerView = (RecyclerView) findViewById(R.id.galleryRecyclerView);
        galleryRecyclerView.setHasFixedSize(true);
        galleryRecyclerView.setLayoutManager(layoutManager);

        // handleMessage replays this animation through scheduleLayoutAnimation.
        galleryRecyclerView.setLayoutAnimation(controller);
        galleryRecyclerView.scheduleLayoutAnimation();

        int centerOffset = CameraUtils.getCenterOffset(this);

        RequestManager glideRequests = Glide.with(this);

        photoAdapter = new GalleryAdapter(this, glideRequests, new OwnerRef(), centerOffset);
        groupedAdapter = new RadioGalleryAdapter(this, glideRequests, galleryMode);

        if(groupedMode) {
            galleryRecyclerView.setAdapter(groupedAdapter);
        }else {
            galleryRecyclerView.setAdapter(photoAdapter);
        }

        if(photoAdapter != null) {
            if(galleryAction.equalsIgnoreCase("multi")) {
                photoAdapter.selectMode = true;
            }else if(galleryAction.equalsIgnoreCase("single")) {
                photoAdapter.selectMode = false;
            }
        }

        ((TextView)findViewById(R.id.selectBt)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
		        // false marks a first request, so Android 11 and later get the system consent
		        // dialog.
		        deleteSelected(false);
            }
        });


        lastLine = findViewById(R.id.lastLine);

        convertLayout = (ConstraintLayout)findViewById(R.id.convertLayout);
        convertProgressText = (TextView) findViewById(R.id.convertPrograssText);
        // Stays hidden here; messages -99, 10 and 50 hide it again after use.
        convertLayout.setVisibility(View.GONE);

        adBox = (LinearLayoutCompat)findViewById(R.id.adBox);

        RadioButton rbAll = (RadioButton) findViewById(R.id.gallery_all);
        RadioButton rbYear = (RadioButton) findViewById(R.id.gallery_year);
        RadioButton rbMonth = (RadioButton) findViewById(R.id.gallery_month);
        RadioButton rbDay = (RadioButton) findViewById(R.id.gallery_day);
        // Runs after the refresh branch, so the kept sort type decides the final checked button;
        // values other than 10 to 40 check none here.
        int sort_type = PrefsStore.getPrefs().getInt("SORT_TYPE", 10);
        if(sort_type == 10) {
            rbAll.setChecked(true);
        }else if(sort_type == 20) {
            rbYear.setChecked(true);
        }else if(sort_type == 30) {
            rbMonth.setChecked(true);
        }else if(sort_type == 40) {
            rbDay.setChecked(true);
        }
    }

    public void onGalleryClicked(View view) {
    }

    /**
     * Reads image rows newest first on a new thread, drops rows that do not fit radioMode and
     * derives each item's group key from dateGroupFormatStr. The list is posted to presenter as
     * message 1. needsRefresh is cleared as soon as the thread starts, not when it ends.
     */
    public final void loadPhotos(final String galleryName) {
        if(!needsRefresh) {
            showLoadingLayer();
        }

        new Thread(new Runnable() {
            public void run() {

                ArrayList<MyGallVo> pics= new ArrayList<>();

                Uri uri;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    uri = MediaStore.Images.Media.getContentUri("external");
                }else {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                }
                Cursor cursor = null;
                try {
                    String[] projection = {
                        MediaStore.Images.ImageColumns.DATA,
                        MediaStore.Images.ImageColumns._ID,
                        MediaStore.Images.ImageColumns.SIZE,
                        MediaStore.Images.ImageColumns.WIDTH,
                        MediaStore.Images.ImageColumns.HEIGHT,
                        MediaStore.Images.ImageColumns.MINI_THUMB_MAGIC,
                        MediaStore.Images.ImageColumns.DATE_ADDED
                    };

                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        getPackageName();
                    }

                    // Newest-first order puts equal group keys next to each other, and the key
                    // comparison below depends on that to find group boundaries.
                    cursor = getContentResolver().query(uri, projection, null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");

                    long preLong = 0;
                    long curLong = 0;

                    while(cursor.moveToNext()) {

                        MyGallVo vo = new MyGallVo();

                        int idColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                        int dataColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        int sizeColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE);
                        int widthColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH);
                        int heightColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT);
                        int thumbColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.MINI_THUMB_MAGIC);
                        int dateAddedColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED );

                        vo.viewType = 1;
                        vo.fileId = cursor.getLong(idColumn);
                        vo.sdcardPath = cursor.getString(dataColumn);
                        // Integer division truncates to whole kilobytes, e.g. 1500 bytes gives 1.
                        vo.size = cursor.getInt(sizeColumn) / 1024;	//= size (kb)
                        vo.width = cursor.getInt(widthColumn);
                        vo.height = cursor.getInt(heightColumn);

                        // This id-based uri is what deleteSelected hands to the resolver and to
                        // the system delete dialog.
                        vo.uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, vo.fileId);

                        // skip files that don't match the gif/photo mode
                        if(TextUtils.equals("gif", radioMode) && !vo.sdcardPath.contains(".gif")) {
                            continue;
                        }else if((TextUtils.equals("", radioMode) || TextUtils.equals("photo", radioMode)) && (vo.sdcardPath.contains(".gif") || vo.sdcardPath.contains("gif") || vo.sdcardPath.contains("GIF"))) {
                            continue;
                        }

                        //작성 날짜
                        //==== *1000을 꼭!!! 해줘야 함
                        long date = cursor.getLong(dateAddedColumn) * 1000;

                        SimpleDateFormat groupFormat = new SimpleDateFormat(dateGroupFormatStr, Locale.KOREA);
                        String groupText = groupFormat.format(date);
                        if(groupText.equals("")) { // empty format means no grouping
                            groupText = "9999";
                            // The 9999 sentinel marks flat mode; a real key is the digits of the
                            // pattern, e.g. "yyyyMM" gives year times 100 plus month.
                            curLong = Long.parseLong(groupText);
                        }else {
                            curLong = Long.parseLong(groupText);
                        }

                        SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatStr, Locale.KOREA);
                        String saveDate = dateFormat.format(date);
                        vo.saveDate = saveDate;

                        // Flat mode keeps every remaining row, each with radioOn 0.
                        if(curLong == 9999) {
                            vo.radioOn = 0;
                            vo.radioMode = radioMode;
                            pics.add(vo);
                        }else {
                            // Grouped mode keeps a row only when its key differs from that of the
                            // previous row that passed the filter, so the list holds the newest
                            // item of each group, carrying both patterns. With keys 5, 5, 4 the
                            // first and third rows are added. preLong 0 marks the first row.
                            if(preLong == 0) {
                                vo.radioOn = 1;
                                vo.radioMode = radioMode;
                                vo.dateFormatStr = dateFormatStr;
                                vo.dateGroupFormatStr = dateGroupFormatStr;

                                pics.add(vo);
                            }else if(preLong != curLong) {
                                vo.radioOn = 1;
                                vo.radioMode = radioMode;
                                vo.dateFormatStr = dateFormatStr;
                                vo.dateGroupFormatStr = dateGroupFormatStr;

                                pics.add(vo);
                            }
                        }
                        preLong = curLong;
                    }

                } catch (Exception e) {
                    // A failure mid-query still posts whatever was collected, possibly an empty
                    // list.
                    e.printStackTrace();
                } finally {
                    if (cursor != null) cursor.close();
                }

                // handleMessage takes over from here on the main thread.
                presenter.sendMessage(presenter.obtainMessage(1, pics));
            }
        }).start();

        needsRefresh = false;
    }

    /**
     * Shows the overlay unless a refresh is pending and hands the query to GalleryVideoLoader on a
     * new thread; needsRefresh is not reset here.
     */
    public final void loadVideos() {
        if(!needsRefresh) {
            showLoadingLayer();
        }

        new Thread(new GalleryVideoLoader(this)).start();
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Closes an open popup once the activity is no longer visible.
        if(popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Each resume registers for refresh events when needed, reloads the list and requests a
     * banner, whose reply BasicResponseCallback handles.
     */
    @Override
    public final void onResume() {
        super.onResume();

        // EventBus throws when an object registers twice, so the check is needed on every resume.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        reloadGallery();

        HashMap<String, String> params = ApiClient.newParams();
        params.put("packageName", MyGalleryActivity.this.getPackageName());
        ApiClient.retrofit
            .create(ApiService.class)
            .getBanner(params)
            .enqueue(new BasicResponseCallback(this));
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Registration lasts until here, so refresh events also arrive while the activity is
        // paused or stopped.
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public final void onNewIntent (Intent intent) {
        super.onNewIntent(intent);

    }

    @Override
    public final void onBackPressed() {
        finish();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled system dialog or preview returns without reloading.
        if((requestCode == INTENT_DELETE || requestCode == INTENT_PREVIEW_ITEM) && resultCode == Activity.RESULT_OK) {
            reloadGallery();

        }
    }

    /**
     * Copies src to dst through file channels, then asks the media scanner to index dst. On scan
     * completion src is deleted and message 40 with the new uri is posted, so handleMessage clears
     * the cache and reloads. If the copy throws, the scan is never requested and src stays.
     */
    public final void copyFileAndScan(final File src, File dst) throws IOException {
        try (FileInputStream inStream = new FileInputStream(src);
             FileOutputStream outStream = new FileOutputStream(dst)) {
            FileChannel inChannel = inStream.getChannel();
            FileChannel outChannel = outStream.getChannel();
            // Copies from position 0 for the full size of the source.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        }

        // Instruct the media scanner
        String[] scannedPaths = new String[] { dst.getAbsolutePath() };
        MediaScannerConnection.scanFile(getApplicationContext(), scannedPaths, null,
        new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                try {
                    src.delete();
                }catch (Exception e) {
                    e.printStackTrace();
                }
                presenter.sendMessage(presenter.obtainMessage(40, uri));
            }
        });
    }

    /**
     * Publishes a file from the cache directory, named by filePath, as a gallery image. On Android
     * 10 and later it inserts a pending MediaStore row, streams the bytes into it, then clears the
     * pending flag. Older versions copy into the public Pictures folder through copyFileAndScan.
     * Both paths post message 40 when done unless an exception is caught.
     */
    public final void saveToGallery(String filePath) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, filePath);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/*");
            contentValues.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
            contentValues.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
            contentValues.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
            contentValues.put(MediaStore.Images.ImageColumns.DESCRIPTION, getPackageName());
            // While pending the row is hidden from other apps; the update after the copy publishes
            // it.
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);

            ContentResolver contentResolver = getContentResolver();
            Uri imageUri = contentResolver.insert(MediaStore.Images.Media.getContentUri("external"), contentValues);

            try {
                ParcelFileDescriptor pdf = contentResolver.openFileDescriptor(imageUri, "w", null);
                // With no descriptor nothing is written, yet the cache file is still deleted and
                // message 40 still posted.
                if (pdf != null) {

                    FileInputStream fis = new FileInputStream(new File(getCacheDir(), filePath));
                    FileOutputStream fos = new FileOutputStream(pdf.getFileDescriptor());

                    // 512 KiB buffer, so each read moves up to 524288 bytes.
                    byte[] buffer = new byte[1024 * 512];

                    int read = 0;
                    while ((read = fis.read(buffer)) > 0) {
                        fos.write(buffer, 0, read);
                    }
                    fos.close();
                    fis.close();
                    pdf.close();

                    contentValues.clear();
                    contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
                    contentResolver.update(imageUri, contentValues, null, null);
                }
                try {
                    new File(getCacheDir(), filePath).delete();
                }catch (Exception e) {
                    e.printStackTrace();
                }

                //========= 이미지 컨텐츠DB 업데이트
                presenter.sendMessage(presenter.obtainMessage(40, imageUri));

            } catch (Exception e) {
                // Any failure here skips message 40, so the list is not reloaded.
                e.printStackTrace();
            }
        } else {
            try {
                getApplicationContext();
                String dirPath = "";

                // When createPicturesFolder returns true the file goes into a subfolder of
                // Pictures, otherwise into Pictures itself.
                if(CameraUtils.createPicturesFolder()) {
                    dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + "IamMuteCamera" + "/";
                }else {
                    dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/";
                }

                File srcFile = new File(getCacheDir(), filePath);
                File destFile = new File(dirPath + filePath);

                copyFileAndScan(srcFile, destFile);
            }catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Routes every mode other than "video" to loadPhotos; radioMode must not be null.
     */
    public final void reloadGallery() {
        if(radioMode.equals("video")) {
            loadVideos();
        }else {
            loadPhotos("");
        }
    }

    /**
     * Deletes the items selected in the adapter matching groupedMode. Android 11 and later first
     * ask through the system delete dialog, whose result arrives in onActivityResult. Android 10
     * deletes item by item and collects items that need consent, and older versions delete
     * directly and reload. isReRequest true skips the dialog and uses the per-item path.
     */
    public final void deleteSelected(final boolean isReRequest) {
        ArrayList<MyGallVo> selItems;
        if(groupedMode) {

            selItems = new ArrayList<>();
            for (int i = 0; i < groupedAdapter.items.size(); i++) {
                if (groupedAdapter.items.get(i).isSeleted) {
                    selItems.add(groupedAdapter.items.get(i));
                }
            }
        } else {
            selItems = photoAdapter.getSelectedItems();
        }

        // Nothing selected means nothing happens.
        if(selItems.size() == 0) {
            return;
        }

        //== 선택된 이미지, 비디오 삭제
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !isReRequest) {	//==== Android 11
                ArrayList<Uri> urisToModify = new ArrayList<>();
                for (MyGallVo vo : selItems) {
                    urisToModify.add(vo.uri);
                }

                try {
                    PendingIntent deletePendingIntent = MediaStore.createDeleteRequest(getContentResolver(), urisToModify);
                    try {
                        startIntentSenderForResult(deletePendingIntent.getIntentSender(), INTENT_DELETE, null, 0, 0, 0);
                    }catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }

                }catch (NoSuchElementException e) {
                    // If building the request throws NoSuchElementException, the call repeats with
                    // isReRequest true, which on Android 11 falls through to per-item deletes.
                    deleteSelected(true);
                }
            }else {	//==Android 10
                ArrayList<String> attemptedPaths = new ArrayList<>();

                for (MyGallVo vo : selItems) {

                    try {
                        try {
                            getContentResolver().delete(vo.uri, null, null);
                        }catch (SecurityException e) {
                            e.printStackTrace();
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                if(e instanceof RecoverableSecurityException){
                                    pendingDeleteItems.add(vo);
                                }else {
                                    // Rethrown here, the exception escapes the inner catch and is
                                    // caught by the outer one, so this item is not added to
                                    // attemptedPaths.
                                    throw new RuntimeException(e.getMessage(), e);
                                }
                            }else {
                                throw new RuntimeException(e.getMessage(), e);
                            }
                        }catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        attemptedPaths.add(vo.sdcardPath);

                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Counts items whose delete was tried, including ones held back for consent, so
                // the list reloads even when nothing was removed.
                if (attemptedPaths.size() > 0) {
                    reloadGallery();
                }

                if(pendingDeleteItems.size() > 0) {
                    // The count comes from pendingDeleteItems, which grows across calls until the
                    // user confirms this notice.
                    String message = "삭제권한이 없는 파일 " +  pendingDeleteItems.size() + "개가 선택되었습니다.<br><font color='red'>롱 클릭</font>하여 <font color='red'>권한 허용 후</font> 삭제하시기 바랍니다.";
                    showMessageThen(message, new AlertDialogHelper.OkCallback() {
                        @Override
                        public void onOk() {
                            pendingDeleteItems.clear();
                        }
                    });
                }


            }
        }else {
            ContentResolver resolver = getContentResolver();
            for (MyGallVo vo : selItems) {
                // Here a failing delete is not caught and ends the method before reloadGallery.
                resolver.delete(vo.uri, null, null);
            }
            reloadGallery();
        }
    }

    /**
     * Sets the tab icons for a mode: "" lights the photo tab, "gif" dims both and "video" lights
     * the video tab. null and any other value, including "photo", leave the icons unchanged.
     */
    public final void updateTabIcons(String mode) {
        if(mode == null) {
            return;
        }

        if(mode.equals("")) {
            Glide.with(this).load(R.drawable.gallery_pic_on).into(photoTabIcon);
            Glide.with(this).load(R.drawable.gallery_vid_off).into(videoTabIcon);
        } else if(mode.equals("gif")) {
            Glide.with(this).load(R.drawable.gallery_pic_off).into(photoTabIcon);
            Glide.with(this).load(R.drawable.gallery_vid_off).into(videoTabIcon);
        }else if(mode.equals("video")) {
            Glide.with(this).load(R.drawable.gallery_pic_off).into(photoTabIcon);
            Glide.with(this).load(R.drawable.gallery_vid_on).into(videoTabIcon);
        }
    }

    /**
     * Image path awaiting consent, written by deleteImageByPath just before it launches
     * recoverableDeleteLauncher.
     */
    public String pendingDeletePath = "";
    /**
     * Registered as a field initializer so registration happens before the activity starts.
     * Approval retries deleteImageByPath with pendingDeletePath; a refusal does nothing.
     */
    public ActivityResultLauncher<IntentSenderRequest> recoverableDeleteLauncher = registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        deleteImageByPath(MyGalleryActivity.this, pendingDeletePath);
                    }
                }
            });
}
