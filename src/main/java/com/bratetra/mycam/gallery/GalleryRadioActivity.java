/*
 * Shows images or videos from the device media store in a grid, and lets the user save cached
 * images into the shared Pictures collection and delete selected items. onCreate reads its
 * settings from the launching intent and starts a loader thread. Results come back as numbered
 * messages to handleMessage, which fills the adapter, updates the progress layout, or reloads.
 * Deletion uses a MediaStore delete request, direct resolver deletes, or a
 * RecoverableSecurityException consent screen, depending on the API level. After a consent screen
 * is accepted, the delete is run again. Leaving the screen by back or by an empty list opens
 * MyGalleryActivity with the same settings.
 */
package com.bratetra.mycam.gallery;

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
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.ImageListLoader;
import app.callbacks.RadioActionCallback;
import app.callbacks.RadioSpanSizeLookup;
import app.callbacks.VideoListLoader;
import app.ui.CameraUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bratetra.mycam.AlertDialogHelper;
import com.bratetra.mycam.BaseActivity;
import com.bratetra.mycam.R;
import com.bratetra.mycam.model.MyGallVo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.NoSuchElementException;

/**
 * The activity keeps list state in public fields that the loader runnables, the adapter and the
 * inner VideoDeleter read and change, so their meaning must stay in step with those users.
 */
public class GalleryRadioActivity extends BaseActivity {

    public static final int BASE_CODE = 0;
    public TextView titleView;
    public PopupWindow popupWindow;
    public RecyclerView galleryRecyclerView;
    //화면에 표시하는 이미지리스트
    public ArrayList<MyGallVo> displayedItems;
    public GalleryAdapter adapter;
    public String saveDate = "";
    public String radioMode = "";
    public String radioModeSub = "";
    public String dateFormatPattern;
    public SimpleDateFormat dateFormatter;
    public String dateGroupFormatPattern;
    public SimpleDateFormat dateGroupFormatter;
    public TextView  convertProgressText;
    public View lastLine;
    /**
     * Holds the save-progress text; it starts hidden, is shown by message 10, and is hidden again
     * by 40, 50 or -99.
     */
    public ConstraintLayout convertLayout;
    public String modeGallery = "image";
    /**
     * deleteVideo reads this path when it runs, so it must name the video to delete both on the
     * first attempt and on the retry after consent.
     */
    public String selectedPath = "";
    /**
     * Shared by the image and video consent flows; each flow overwrites it just before launching
     * its own request.
     */
    public IntentSender pendingIntentSender;
    /**
     * Stores the image path across the consent screen, because the launcher callback only receives
     * the result code.
     */
    public String pendingDeletePath = "";

    /**
     * Registered while the activity is being constructed, which meets the rule that launchers be
     * registered before the activity is started. On RESULT_OK it repeats the delete for the stored
     * path; a cancelled screen leaves the image in place.
     */
    public ActivityResultLauncher<IntentSenderRequest> deleteLauncher = registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), result -> {
        if (result.getResultCode() == RESULT_OK) {
            deleteImage(pendingDeletePath);
        }
    });

    public void onArrowClick(View view) {

    }
    public ArrayList<MyGallVo> undeletableItems; // 삭제 불가능한 이미지




    /**
     * Static entry point that forwards to the instance deleteImage of the given activity.
     */
    public static void deleteImage(GalleryRadioActivity activity, String path) {
        activity.deleteImage(path);
    }

    /**
     * Looks up the media row whose DATA column equals the path, then deletes that row through its
     * content URI. The confirmation dialog appears only after a row was found and deleted. When no
     * row matches, nothing is deleted and no message is shown.
     */
    public void deleteImage(String path){
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,0);
        Cursor cur = null;
        try {
            // 파일 경로로 이미지를 찾아 삭제
            Uri collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String selection = MediaStore.Images.Media.DATA+ " = ?";
            String[] selectionArgs = new String[]{path};
            ContentResolver resolver = getContentResolver();
            // Only _ID is projected; the row's ID is all that is needed to build the delete URI.
            cur = resolver.query(collection,new String[]{MediaStore.Images.Media._ID},selection,selectionArgs,null);
            if (cur.moveToFirst()) {
                int idColumn = cur.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                long id = cur.getLong(idColumn);
                // For example, if the row ID is 42, the URI becomes the external images URI with
                // /42 appended.
                uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                resolver.delete(uri,null, null);
                showMessageThen(getResources().getString(R.string.mg33), new RadioActionCallback(this));
            }
        } catch (SecurityException securityException) {
            // Below Android Q a security failure cannot be recovered by asking the user, so it is
            // rethrown unchecked.
            if (Build.VERSION.SDK_INT< Build.VERSION_CODES.Q) {
                throw new RuntimeException(securityException.getMessage(), securityException);
            } else {
                if (securityException instanceof RecoverableSecurityException) {
                    securityException.printStackTrace();
                    // The path is saved before launching, so deleteLauncher can retry with it once
                    // the user grants access.
                    pendingDeletePath = path;
                    pendingIntentSender =  ((RecoverableSecurityException) securityException).getUserAction().getActionIntent().getIntentSender();
                    IntentSenderRequest request = new IntentSenderRequest.Builder(pendingIntentSender).build();
                    deleteLauncher.launch(request);
                } else {
                    throw new RuntimeException(securityException.getMessage(), securityException);
                }
            }
        } finally {
            // The cursor is closed on every exit, including the rethrow and consent paths.
            if (cur != null) cur.close();
        }
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must be inflated before any findViewById call below.
        setContentView(R.layout.activity_gallery_radio_list);
        loadingLayout       = findViewById(R.id.loadingLayout);
        Toolbar toolbar     = findViewById(R.id.toolbar);
        titleView           = findViewById(R.id.toolbar_title);
        ConstraintLayout backBt = findViewById(R.id.toolbar_arrowLayout);
        backBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setText(R.string.mg38);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        Intent it = getIntent();
        modeGallery = it.getStringExtra("mode_gallery");
        saveDate = it.getStringExtra("saveDate");
        // Keeps only digits; for example "12.34-5" becomes "12345".
        saveDate = saveDate.replaceAll("[^0-9]", ""); //saveDate에서 숫자만 남기고 모두 제거
        // Every extra read here is used without a null check, so the intent must carry
        // mode_gallery handling aside, saveDate, dateFormatStr, dateGroupFormatStr and radioMode.
        dateFormatPattern = it.getStringExtra("dateFormatStr");
        dateGroupFormatPattern = it.getStringExtra("dateGroupFormatStr");
        switch (dateGroupFormatPattern) {
            case "yyyyMMdd": //일
                break;
            case "yyyyMM": //월
                break;
            case "yyyy": //년
                break;
            case "":
                break;
        }

        radioModeSub = "gallery_all"; //모두 보여지는 전체 이미지 모드 실행
        radioMode = it.getStringExtra("radioMode");
        // Both formatters are built with a Korean locale, so month and day names follow that
        // locale.
        dateFormatter = new SimpleDateFormat(dateFormatPattern, Locale.KOREA);
        dateGroupFormatter = new SimpleDateFormat(dateGroupFormatPattern, Locale.KOREA);
        // Only the exact string "video" selects the video loader; any other value loads images.
        if(radioMode.equals("video")){
            loadVideos();
        }else {
            showLoadingLayer();
            new Thread(new ImageListLoader(this)).start();

        }

        displayedItems = new ArrayList<>();
        undeletableItems = new ArrayList<>();

        // This two-column grid is temporary; message 1 replaces it with a three-column grid once a
        // list arrives.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);

       LayoutAnimationController parentAnim = AnimationUtils.loadLayoutAnimation(this, R.anim.translate_1);

        galleryRecyclerView = findViewById(R.id.galleryRecyclerView);

        galleryRecyclerView.setHasFixedSize(true);
        galleryRecyclerView.setLayoutManager(gridLayoutManager);
        galleryRecyclerView.setLayoutAnimation(parentAnim);
        galleryRecyclerView.scheduleLayoutAnimation();

        RequestManager glideRequestManager = Glide.with(this);
        // The VideoDeleter is created here, during onCreate, so its launcher is registered before
        // the activity starts.
        VideoDeleter videoDeleter = new VideoDeleter();
        CameraUtils.getCenterOffset(this);

        adapter = new GalleryAdapter(this, glideRequestManager, videoDeleter);
        galleryRecyclerView.setAdapter(adapter);

        TextView selectBt = findViewById(R.id.selectBt);
        selectBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false requests the batch system delete request on Android R and later.
                deleteSelected(false);
            }
        });
        lastLine = findViewById(R.id.lastLine);
        convertLayout = findViewById(R.id.convertLayout);
        convertProgressText = findViewById(R.id.convertPrograssText);

        // Kept hidden until a save starts.
        convertLayout.setVisibility(View.GONE);



    }

    @Override
    public final void handleMessage(Message message) {
        try{

            switch (message.what) {
                case 10:
                    String fileName = (String) message.obj;
                    // The progress text is reset before saving, so that a value from an earlier
                    // save does not show.
                    convertProgressText.setText("0kb");
                    convertLayout.setVisibility(View.VISIBLE);
                    saveImageToGallery(fileName);
                    break;
                case 20:

                    showMessage(getString(R.string.mg11));
                    break;
                case 40:
                    convertLayout.setVisibility(View.GONE);
                    // The cache is cleared only after a save finishes; the cache file was already
                    // read by then.
                    CameraUtils.clearCache(GalleryRadioActivity.this);
                    reloadList();
                    break;
                case 1: //이미지 리스트 리로딩 및 이미지표시
                    hideLoadingLayer();
                    // The obj of this message must be the loaded list of MyGallVo items.
                    final ArrayList<MyGallVo> list = (ArrayList<MyGallVo>) message.obj;
                    if(list.size()==0){
                        // An empty list opens the main gallery screen, but the runnable below
                        // still runs and clears the grid.
                        openMyGallery();
                    }
                    // runOnUiThread runs the block at once when called on the UI thread, and
                    // otherwise posts it there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            displayedItems.clear();
                            // The list is copied into displayedItems, so the adapter gets the
                            // activity's own list and not the sender's.
                            displayedItems.addAll(list);
                            adapter.replaceItems(displayedItems);

                            galleryRecyclerView.setAdapter(adapter);
                            GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 3);
                            // RadioSpanSizeLookup decides how many of the three columns each row
                            // item takes.
                            layoutManager.setSpanSizeLookup(new RadioSpanSizeLookup(GalleryRadioActivity.this));


                            if (adapter.equals(galleryRecyclerView.getAdapter())) {
                                galleryRecyclerView.setLayoutManager(layoutManager);
                            }
                            galleryRecyclerView.scheduleLayoutAnimation();
                        }

                    });
                    break;
                case 50:
                    convertLayout.setVisibility(View.GONE);
                    showMessage((String) message.obj);
                    break;
                case 30:
                    String proSize = (String) message.obj;
                    // An empty or null size shows as "0kb"; for example "128" shows as "128kb".
                    if(TextUtils.isEmpty(proSize)) proSize = "0";
                    convertProgressText.setText(proSize+"kb");
                    break;
                case -99:
                    convertLayout.setVisibility(View.GONE);
                    showMessage("에러가 발생하였습니다.");
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Copies the whole source file in a single channel transfer; try-with-resources closes both
     * streams before the scan starts. When the media scanner finishes, the source is deleted and
     * message 40 is sent with the scanned URI. The finally block makes sure 40 is sent even if the
     * delete throws.
     */
    public final void copyFile(File sourceLocation, File targetLocation) throws IOException {
        try (InputStream inputStream = new FileInputStream(sourceLocation);
             OutputStream outputStream = new FileOutputStream(targetLocation)) {

            FileChannel inChannel = ((FileInputStream) inputStream).getChannel();
            FileChannel outChannel = ((FileOutputStream) outputStream).getChannel();
            // transferTo starts at position 0 and asks for inChannel.size() bytes, that is the
            // whole file.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        }

        MediaScannerConnection.scanFile(getApplicationContext(),
                new String[]{targetLocation.getAbsolutePath()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        try {
                            sourceLocation.delete();
                        }catch (Exception e){
                            e.printStackTrace();
                        }finally {
                            Message msg = presenter.obtainMessage(40,uri);
                            presenter.sendMessage(msg);
                        }
                    }
                });
    }

    /**
     * Copies a file named fileName from the cache directory into shared storage. On Android Q and
     * later it writes into a new MediaStore row. Below Q it copies into the public Pictures
     * directory and lets the scanner register the file. On success, message 40 is sent. A failure
     * that is caught sends -99.
     */
    public final void saveImageToGallery(String fileName) {
        if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.Q){//안드로이드 Q이상
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/*");
            // DATE_ADDED and DATE_MODIFIED are in seconds, while DATE_TAKEN stays in milliseconds;
            // for example, 5999 ms gives 5 seconds.
            values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
            values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
            values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.Images.ImageColumns.DESCRIPTION, getPackageName());
            // IS_PENDING 1 hides the row from other apps until the bytes have been written.
            values.put(MediaStore.Images.ImageColumns.IS_PENDING, 1);
            ContentResolver resolver = this.getContentResolver();
            Uri imageUri = resolver.insert( MediaStore.Images.Media.getContentUri("external"), values);
            ParcelFileDescriptor pdf;
            try {
                pdf = resolver.openFileDescriptor(imageUri, "w", null);
                if (pdf != null) {
                    File imageFile = new File(this.getCacheDir(), fileName);
                    // Copies in chunks of 512 KiB; the loop stops when read returns -1 at end of
                    // file, or 0.
                    byte[] buffer = new byte[512 * 1024];

                    FileInputStream fis = new FileInputStream(imageFile);
                    FileOutputStream fos = new FileOutputStream(pdf.getFileDescriptor());
                    int nRead;
                    while (true) {
                        if (!((nRead = fis.read(buffer)) > 0)) break;
                        fos.write(buffer, 0, nRead);
                    }
                    fos.close();
                    fis.close();
                    pdf.close();
                    // The values are cleared so that the update changes only IS_PENDING, to 0,
                    // which publishes the finished image.
                    values.clear();
                    values.put(MediaStore.Images.ImageColumns.IS_PENDING, 0);
                    resolver.update(imageUri, values, null, null);
                }
                // The cache file is deleted and 40 is sent even when no descriptor was opened.
                try {
                    File file = new File(getCacheDir(), fileName);
                    file.delete();
                }catch (Exception e){
                    e.printStackTrace();
                }finally {

                    Message msg = presenter.obtainMessage(40,imageUri);
                    presenter.sendMessage(msg);
                }
            } catch (Exception e){
                e.printStackTrace();
                presenter.sendMessage(presenter.obtainMessage(-99));
            }
        }else{ //안드로이드 Q미만

            try {
                File destination;
                boolean pictureFolderExists = false;
                // Files go into an app subfolder of Pictures only when createPicturesFolder
                // reports it exists; otherwise they go into Pictures itself.
                pictureFolderExists = CameraUtils.createPicturesFolder();
                if(pictureFolderExists){
                    destination = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                            .getAbsolutePath() + "/" + "IamMuteCamera"+"/"+fileName);

                }else{
                    destination = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                            .getAbsolutePath() + "/"+fileName);
                }
                // copyFile sends 40 later, from the scan callback; only an IOException here leads
                // to -99.
                copyFile(new File(getCacheDir(), fileName), destination);
            } catch (IOException e) {
                e.printStackTrace();
                presenter.sendMessage(presenter.obtainMessage(-99));
            }


        }
    }

    /**
     * Packs the current display settings into a nested Bundle under the "bundle" extra, with
     * IS_REFRESH set to "true". CLEAR_TOP brings back an existing MyGalleryActivity in the task
     * and finishes the activities above it.
     */
    public final void openMyGallery(){
        Bundle bundle = new Bundle();
        bundle.putString("IS_REFRESH", "true");
        bundle.putString("dateFormatStr", dateFormatPattern);
        bundle.putString("dateGroupFormatStr", dateGroupFormatPattern);
        bundle.putString("radioMode", radioMode);
        bundle.putString("radioModeSub", radioModeSub);
        Intent intent = new Intent(GalleryRadioActivity.this, MyGalleryActivity.class);
        intent.putExtra("bundle", bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
    }

    /**
     * Shows the loading layer before the background loader starts, so the layer is up before any
     * result arrives.
     */
    public final void loadVideos(){
        showLoadingLayer();
        new Thread(new VideoListLoader(this)).start();
    }

    /**
     * Does nothing before the adapter exists. Otherwise it leaves selection mode and runs the
     * loader that radioMode selects again.
     */
    public final void reloadList() {
        if(adapter != null){
            adapter.selectMode = false;
            if(radioMode.equals("video"))
                loadVideos();
            else {
                showLoadingLayer();
                new Thread(new ImageListLoader(this)).start();
            }
        }
    }

    /**
     * Deletes the items the adapter has selected; an empty selection returns at once. On Android R
     * and later, when isCheckUri is false, one system delete request covers all items, and the
     * result returns to onActivityResult with code 2. On Android Q, or when isCheckUri is true,
     * each item is deleted alone. Items refused with a recoverable error are gathered and counted
     * in a dialog. Below Q each URI is deleted directly, with no handler around the loop.
     */
    public final void deleteSelected(boolean isCheckUri) {
        ArrayList<MyGallVo> list = adapter.getSelectedItems();
        if(list.size()==0) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !isCheckUri) { //(기기 Android R 버전) 이상으로 접근 확인
                try {
                    ArrayList<Uri> uriList = new ArrayList<Uri>();//삭제할 Uri를 담을 ArrayList

                    for (MyGallVo vo : list) {
                        uriList.add(vo.uri);
                    }
                    PendingIntent pi = MediaStore.createDeleteRequest(getContentResolver(), uriList);
                    try {
                        startIntentSenderForResult(pi.getIntentSender(), 2, null, 0, 0, 0);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }

                } catch (NoSuchElementException e) {
                    // When building the request throws NoSuchElementException, the method calls
                    // itself with true, which takes the per-item path.
                    deleteSelected(true);
                }
            }
            else {
                ArrayList<String> attemptedPaths = new ArrayList<>();
                for (MyGallVo vo : list) {
                    try {
                        try {
                            // Uri 권한을 이용해서 삭제
                            getContentResolver().delete(vo.uri, null, null);
                        } catch (SecurityException e) {
                            e.printStackTrace();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                if (e instanceof RecoverableSecurityException) {
                                    undeletableItems.add(vo);
                                } else {
                                    // This rethrow is not caught by the sibling catch below; the
                                    // outer catch prints it, and the path is not recorded.
                                    throw new RuntimeException(e.getMessage(), e);
                                }
                            } else {
                                throw new RuntimeException(e.getMessage(), e);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The path is recorded after a success and also after a recoverable
                        // refusal, so the list counts attempts and not only deletions.
                        attemptedPaths.add(vo.sdcardPath);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (attemptedPaths.size() > 0) { //삭제성공한 파일은 1개 이상일경우 적용
                    reloadList();
                }
                // 삭제 불가능한 이미지를 출력
                if (undeletableItems.size() > 0) {
                    // The count comes from undeletableItems; for example, three refused items give
                    // a message with 3. The list is cleared only when the user presses OK.
                    showMessageThen("삭제권한이 없는 파일 " + undeletableItems.size() + "개가 선택되었습니다.", new AlertDialogHelper.OkCallback() {
                        @Override
                        public void onOk() {
                            undeletableItems.clear();
                        }
                    });
                }
            }
        }else{

            for (MyGallVo vo : list) {
                getContentResolver().delete(vo.uri, null, null);
            }
            reloadList();
        }
    }

    @Override
    public final void onActivityResult(int rc, int resultCode, Intent data) {
        super.onActivityResult(rc, resultCode, data);
        // Code 2 is the batch delete request; either code with RESULT_OK reloads, and a cancelled
        // request changes nothing.
        if ((rc == 2||rc == 60) && resultCode == RESULT_OK) {
            reloadList();
        }
    }

    @Override
    public final void onBackPressed() {
        openMyGallery();
    }

    /**
     * Deletes the video at the activity's selectedPath, with its own consent launcher for the
     * recoverable case; it shares pendingIntentSender with the image flow.
     */
    public final class VideoDeleter {
        public final GalleryRadioActivity owner = GalleryRadioActivity.this;

        /**
         * Registered when the object is built; this works because onCreate builds it before the
         * activity starts. On RESULT_OK the delete runs again.
         */
        public ActivityResultLauncher<IntentSenderRequest>  resultLauncher = registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), result -> {
            if (result.getResultCode() == RESULT_OK) {
                deleteVideo();
            }
        });

        /**
         * Works like deleteImage but on the video collection. After a successful delete, the OK
         * button of the dialog reloads the video list.
         */
        public final void deleteVideo(){
            String[] VIDEO_PROJECTION = new String[]{MediaStore.Video.Media._ID };
            Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,0);
            Cursor cur = null;
            try {
                Uri collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                String selection = MediaStore.Video.Media.DATA+ " = ?";
                String[] selectionArgs = new String[]{selectedPath};
                ContentResolver resolver = getContentResolver();
                cur = resolver.query(collection,VIDEO_PROJECTION,selection,selectionArgs,null);
                if (cur.moveToFirst()) {
                    int idColumn = cur.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
                    long id = cur.getLong(idColumn);
                    uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                    resolver.delete(uri,null, null);
                    showMessageThen(getResources().getString(R.string.mg33), new AlertDialogHelper.OkCallback() {

                        @Override
                        public void onOk() {

                            loadVideos();

                        }
                    });
                }
            } catch (SecurityException securityException) {
                // Below Q, and for errors that are not recoverable, the exception is rethrown
                // wrapped.
                if (Build.VERSION.SDK_INT< Build.VERSION_CODES.Q) {
                    throw new RuntimeException(securityException.getMessage(), securityException);
                } else {

                    if (securityException instanceof RecoverableSecurityException) {
                        // No path is stored here: the retry reads selectedPath again, so
                        // selectedPath must not change while the consent screen is open.
                        pendingIntentSender =  ((RecoverableSecurityException) securityException).getUserAction().getActionIntent().getIntentSender();
                        IntentSenderRequest request = new IntentSenderRequest.Builder(pendingIntentSender).build();
                        resultLauncher.launch(request);
                    } else {
                        throw new RuntimeException(securityException.getMessage(), securityException);
                    }
                }
            } finally {
                // The cursor is closed on every path, including the consent launch.
                if (cur != null) cur.close();
            }
        }

    }


}
