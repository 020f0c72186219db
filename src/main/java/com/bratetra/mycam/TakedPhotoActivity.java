/*
 * Shows photo paths in a swipeable pager with a position counter, a delete button on each page, an
 * emoji input field and a confetti effect. onCreate reads the options, then either posts the
 * passed list to itself as message 999 or starts a GalleryLoadTask. When message 999 arrives,
 * handleMessage calls showPhotos, which builds a PhotoPagerAdapter and opens the page whose path
 * contains selectedName. A page's delete button opens a confirm dialog whose listener gets this
 * adapter. deleteFromMediaStore removes the image's row and, when Android first asks for the
 * user's consent, saves the path and tries again through deleteLauncher.
 */
package com.bratetra.mycam;

import android.app.Activity;
import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ui.GalleryLoadTask;

import com.bumptech.glide.Glide;
import com.bratetra.mycam.common.MyViewPager;
import com.bratetra.mycam.model.FVo;

import event.GalleryRefreshEvent;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import io.getstream.photoview.PhotoView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import nl.dionsegijn.konfetti.core.Party;
import nl.dionsegijn.konfetti.core.PartyFactory;
import nl.dionsegijn.konfetti.core.Position;
import nl.dionsegijn.konfetti.core.emitter.Emitter;
import nl.dionsegijn.konfetti.core.emitter.EmitterConfig;
import nl.dionsegijn.konfetti.core.models.Shape;
import nl.dionsegijn.konfetti.core.models.Size;
import nl.dionsegijn.konfetti.xml.KonfettiView;

import org.greenrobot.eventbus.EventBus;

import ui.ToolbarHelper;

/**
 * Full-screen viewer for captured or gallery photos. Options come from the "bundle" extra, the
 * path list is its "fileList" or is loaded on a background GalleryLoadTask, and results arrive as
 * message codes in handleMessage.
 */
public class TakedPhotoActivity extends BaseActivity {

    public static final int DEFAULT_INDEX = 0;

    public ConstraintLayout rootView;
    public PhotoView previewImage;

    public LinearLayout closeButton;
    public RecyclerView thumbnailList;
    public ImageView deleteButton;
    public ArrayList<String> fileList;
    public TextView fileCountText;

    public String radioMode = "";
    public PhotoPagerAdapter pagerAdapter;
    /**
     * When true, showPhotos shows the thumbnail strip and hides the pager and counter, and each
     * page hides its button layout.
     */
    public boolean feedMode = false;
    /**
     * Picks the delete route on each page (removal by position versus MediaStore deletion by path)
     * and whether showPhotos shows the title.
     */
    public boolean previewMode;
    /**
     * Used only for the first counter text; the page actually opened is chosen by selectedName,
     * and onPageSelected rewrites the counter on the next page change.
     */
    public int selectedIndex = 0;

    public KonfettiView konfettiView;
    public Party partyConfig;
    public Shape.DrawableShape heartShape;

    /**
     * Holds the path between the consent request and the launcher callback, because the callback
     * gets only a result code.
     */
    public String pendingDeletePath = "";
    /**
     * Registered in a field initializer so registration happens before the activity starts, which
     * registerForActivityResult needs. Only RESULT_OK retries the delete; any other result leaves
     * the file in place.
     */
    public ActivityResultLauncher<IntentSenderRequest> deleteLauncher =
            registerForActivityResult(
                new ActivityResultContracts.StartIntentSenderForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        deleteFromMediaStore(pendingDeletePath);
                    }
                }
            );

    /**
     * Finds the image's row by matching the DATA column to the path, deletes it by its _ID, then
     * shows mg33; its OK sets RESULT_OK and finishes, which a caller that used launchTakedPhoto
     * receives under request code 60. If no row matches, nothing is deleted and no message
     * appears.
     */
    public final void deleteFromMediaStore(String path) {
        Uri contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 0);
        Cursor c = null;
        try{
            Uri filesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

            ContentResolver contentResolver = getContentResolver();
            c = contentResolver.query(filesUri, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + " = ?", new String[]{path}, null);
            if(c.moveToFirst()){
                long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                contentResolver.delete(deleteUri, null, null);

                showMessageThen(getResources().getString(R.string.mg33), new AlertDialogHelper.OkCallback() {
                    @Override
                    public void onOk() {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
            }
        }
        catch (SecurityException securityException) {
            // RecoverableSecurityException exists from Android Q on, hence the version check; on
            // older versions, and for any other security error, the exception is rethrown
            // unchecked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
                if (securityException instanceof RecoverableSecurityException) {
                    // ask the user for permission, then retry the delete
                    pendingDeletePath = path;
                    // The intent sender opens the system consent dialog; on OK the launcher calls
                    // this method again with pendingDeletePath, and the second delete runs with
                    // the granted access.
                    IntentSender intentSender = ((RecoverableSecurityException) securityException).getUserAction().getActionIntent().getIntentSender();
                    deleteLauncher.launch(new IntentSenderRequest.Builder(intentSender).build());
                } else {
                    throw new RuntimeException(securityException.getMessage(), securityException);
                }
            }
            else {
                throw new RuntimeException(securityException.getMessage(), securityException);
            }
        }
        finally {
            // Runs on every path, including the rethrows, so the cursor is always closed.
            if (c != null) c.close();
        }
    }

    /**
     * Dispatches on message.what, and each handled code first hides the loading overlay; codes not
     * listed are ignored. Any exception, such as a ClassCastException from an unexpected obj, is
     * printed and swallowed, so a bad message leaves the screen open.
     */
    @Override
    public final void handleMessage(Message message) {
        try {
            int messageValue = message.what;
            if (messageValue == -1) {
                hideLoadingLayer();
                String error = (String) message.obj;
                // A null or empty error text falls back to the mg5 string.
                if (TextUtils.isEmpty(error)) {
                    error = getString(R.string.mg5);
                }
                showMessage(error);
            }
            else if (messageValue == 40) {
                hideLoadingLayer();
                String msg = (String) message.obj;
                // Code 40 shows the text in obj and closes the screen once OK is pressed.
                showMessageThen(msg, new AlertDialogHelper.OkCallback() {
                    @Override
                    public void onOk() {
                        TakedPhotoActivity.this.finish();
                    }
                });
            }
            else if (messageValue == 50) {
                hideLoadingLayer();
                String msg = (String) message.obj;
                showMessageThen(msg, new AlertDialogHelper.OkCallback() {
                    @Override
                    public void onOk() {
                        // Code 50 posts a GalleryRefreshEvent flagged with fd_ref "Y" to the
                        // default EventBus before closing, after OK is pressed.
                        Bundle data = new Bundle();
                        data.putString("fd_ref", "Y");
                        EventBus.getDefault().post(new GalleryRefreshEvent(data));
                        TakedPhotoActivity.this.finish();
                    }
                });
            }
            else if (messageValue == 60) {
                hideLoadingLayer();
                FVo vo = (FVo) message.obj;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });

            }
            else if (messageValue == 70) {
                hideLoadingLayer();

                // Code 70 posts the same refresh event but keeps the screen open, then plays the
                // confetti with the party built at the end of onCreate.
                Bundle data = new Bundle();
                data.putString("fd_ref", "Y");
                EventBus.getDefault().post(new GalleryRefreshEvent(data));

                // start the confetti party on the view
                konfettiView.start(partyConfig);
            }
            else if (messageValue == 8) {
                hideLoadingLayer();
            }
            else if (messageValue == 9) {
                hideLoadingLayer();
                String msg = getString(R.string.mg28);

                // EmptyCallback makes OK only dismiss the dialog.
                showMessageThen(msg, new EmptyCallback());
            }
            else if (messageValue == 999) {
                hideLoadingLayer();
                // obj must be the ArrayList of paths; the cast is unchecked, so a wrong type fails
                // only when the list is used.
                ArrayList<String> imageList = (ArrayList<String>) message.obj;

                showPhotos(imageList);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showPhotos(ArrayList<String> imageList) {
        // The int sum is evaluated before the string join: selectedIndex 2 with 5 images gives "3
        // / 5", not "21 / 5".
        fileCountText.setText(selectedIndex+1 + " / " + imageList.size());

        // A fresh adapter wraps the given list itself, not a copy, so getCount follows that list's
        // current size.
        pagerAdapter = new PhotoPagerAdapter(this, imageList);

        MyViewPager imagePager = (MyViewPager)findViewById(R.id.image_pager);
        imagePager.setAdapter(pagerAdapter);
        int pagerIndex = 0;
        // Picks the first path that contains selectedName as a substring; for example, selName
        // "2.jpg" with [IMG_12.jpg, IMG_2.jpg] opens page 0. If nothing matches, page 0 opens.
        for(int i=0;i<imageList.size();i++){
            if(imageList.get(i).contains(selectedName)){
                pagerIndex = i;
                break;
            }
        }
        imagePager.setCurrentItem(pagerIndex);

        ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public final void onPageScrollStateChanged(int state) {
            }
            @Override
            public final void onPageSelected(int i) {
                // The pager reports a zero-based page index, hence the +1.
                fileCountText.setText(i+1 + " / " + imageList.size());
            }
        };
        // register the page listener on the pager
        imagePager.addOnPageChangeListener(pageListener);

        TextView tvTitle = (TextView)findViewById(R.id.photoPreviewTitle);
        tvTitle.setVisibility(View.GONE);
        // Feed mode shows the thumbnail strip in place of the pager and counter.
        if (feedMode) {
            thumbnailList.setVisibility(View.VISIBLE);
            tvTitle.setVisibility(View.GONE);
            fileCountText.setVisibility(View.GONE);
            imagePager.setVisibility(View.GONE);
        }
        else {
            if (previewMode) {
                tvTitle.setVisibility(View.VISIBLE);
            } else {
                tvTitle.setVisibility(View.GONE);
            }
            imagePager.setVisibility(View.VISIBLE);
            fileCountText.setVisibility(View.VISIBLE);
        }
        // Shown in both modes.
        previewImage.setVisibility(View.VISIBLE);
    }

    /**
     * Filled from "selName" in onCreate; showPhotos matches it against paths.
     */
    public String selectedName = "";

    @Override
    public final void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        setContentView(R.layout.activity_capture_image);
        ToolbarHelper.setup(this, findViewById(R.id.toolbar));
        loadingLayout = findViewById(R.id.loadingLayout);


        fileList = new ArrayList<String>();
        Intent intent = getIntent();
        // With no "bundle" extra, fileList stays empty and no list is ever sent, so no photos
        // appear.
        Bundle data = intent.getBundleExtra("bundle");
        if (data != null){
            String currentPhotoPath = data.getString("filePath");
            String userID = Integer.toString(data.getInt("uid"));
            String galleryYN = data.getString("galleryYN", "N");
            boolean isMine = data.getBoolean("myfeed", false);
            feedMode = data.getBoolean("isFeed", false);
            previewMode = data.getBoolean("isPreview", false);
            radioMode = data.getString("radioMode", "photo");

            ArrayList<String> passedList = data.getStringArrayList("fileList");

            // A caller's list (the GIF frames, a gallery group) is shown as given; a copy, so a
            // preview delete leaves the caller's list to its refresh event.
            if (passedList != null) {
                fileList.addAll(passedList);
                // Sent as message 999, the same code handleMessage uses for a loaded list.
                // showPhotos reads views that onCreate finds only further down, so it must not run
                // before onCreate returns.
                presenter.sendMessage(presenter.obtainMessage(999, fileList));
            } else {
                // The overlay blocks touches while the gallery loads; handleMessage hides it when
                // a result code arrives.
                showLoadingLayer();

                // GalleryLoadTask gets this activity and runs on its own thread, off the UI
                // thread.
                new Thread(new GalleryLoadTask(this)).start();
            }

            // Read after the list is dispatched, yet showPhotos uses both values, so they must be
            // set before message 999 is handled.
            selectedIndex = data.getInt("selIdx", 0);
            // Without "selName" (the GIF preview) every path contains "", so page 0 opens.
            selectedName = data.getString("selName", "");
        }

        ConstraintLayout emoticonsLayout = (ConstraintLayout)findViewById(R.id.emoticonsLayout);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);

        closeButton = (LinearLayout) findViewById(R.id.closeBtn);
        // Brought to the front so it draws above the pager and still gets taps.
        closeButton.bringToFront();
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        thumbnailList = (RecyclerView)findViewById(R.id.mRecyclerView);
        // horizontal orientation
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        thumbnailList.setLayoutManager(llm);

        ConstraintLayout bottomLayout = (ConstraintLayout)findViewById(R.id.bottomLayout);
        deleteButton = (ImageView)findViewById(R.id.feedDelBt);

        new ArrayList<String>();
        previewImage = (PhotoView)findViewById(R.id.image_preview);

        fileCountText = (TextView)findViewById(R.id.toolbar_fileCnt);
        // Hidden until showPhotos decides whether the counter is shown.
        fileCountText.setVisibility(View.GONE);

        rootView = (ConstraintLayout) findViewById(R.id.root_view);

        ImageView emojiButton = (ImageView) findViewById(R.id.emoji_btn);
        final EmojiconEditText emojicon = (EmojiconEditText) findViewById(R.id.emojicon_text_view);
        // Ties the emoji popup to the root view, the edit field and the button.
        EmojIconActions emojiHelper = new EmojIconActions(this, rootView, emojicon, emojiButton);
        emojiButton.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) TakedPhotoActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput shows the keyboard when it is hidden and hides it when it is
                // shown, just before the emoji popup opens.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                // show the emoji popup
                emojiHelper.ShowEmojIcon();
            }
        });

        emojicon.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }


            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }


            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Any input is logged, the field is cleared and the keyboard closed. Clearing
                // calls this again with length 0, so the branch does not run twice.
                if (s.length() != 0) {
                    Log.e(tag, "s = " + s);
                    String emoji = s.toString();
                    emojicon.setText("");

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(emojicon.getWindowToken(), 0);
                }

            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            // Asks for confirmation with mg29 and no title.
            @Override public void onClick(View v) {
                // 삭제
                String message = getString(R.string.mg29);
                AlertDialogHelper.ConfirmCallback callback = new AlertDialogHelper.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                    }
                    @Override
                    public void onCancel() {
                    }
                };
                AlertDialogHelper alertDialogHelper = new AlertDialogHelper(TakedPhotoActivity.this);
                alertDialogHelper.showTwoButtonDialog(null, message, callback);
            }
        });

        Context ctx = getApplicationContext();
        Drawable heart = ContextCompat.getDrawable(ctx, R.drawable.ic_heart);
        heartShape = new Shape.DrawableShape(heart, true);

        konfettiView = (KonfettiView) findViewById(R.id.konfettiView);

        // Five seconds at 50 pieces per second, about 250 pieces per party.
        Emitter emitter = new Emitter(5, TimeUnit.SECONDS);
        EmitterConfig emitterConfig = emitter.perSecond(50);

        PartyFactory partyFactory = new PartyFactory(emitterConfig);

        // Each call adds one setting to the factory's party. Only the last result stays in
        // partyConfig, which message 70 uses.
        partyConfig = partyFactory.angle(270).build();
        partyConfig = partyFactory.spread(90).build();
        partyConfig = partyFactory.setSpeedBetween(1f, 5f).build();
        partyConfig = partyFactory.timeToLive(2000).build();
        partyConfig = partyFactory.shapes(Shape.Square.INSTANCE, heartShape).build();
        partyConfig = partyFactory.sizes(new Size(12, 5f, 0.2f)).build();
        // Relative positions are fractions of the view's size, so pieces start anywhere along the
        // top edge, from left to right.
        partyConfig = partyFactory.position(new Position.between(new Position.Relative(0.0d, 0.0d), new Position.Relative(1.0d, 0.0d))).build();

    }

    /**
     * Builds one page per path, each with a zoomable PhotoView and a delete button wired to the
     * outer activity's state.
     */
    public final class PhotoPagerAdapter extends PagerAdapter {
        public LayoutInflater mInflater;
        public ArrayList<String> photoPaths;

        public PhotoPagerAdapter(Context ctx, ArrayList<String> photoPaths) {
            mInflater = LayoutInflater.from(ctx);
            this.photoPaths = photoPaths;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, final int pos)
        {
            // pos is captured when the page is created, and the delete listeners below receive
            // that value.
            String path = photoPaths.get(pos);
            View pageView = mInflater.inflate(R.layout.viewholder_image_detail, container, false);
            PhotoView photo = (PhotoView) pageView.findViewById(R.id.capturePhoto);
            ConstraintLayout buttonLayout = (ConstraintLayout) pageView.findViewById(R.id.buttonLayout);

            // Feed mode hides each page's buttons, including its delete button.
            if ( feedMode) {
                buttonLayout.setVisibility(View.GONE);
            }
            else {
                buttonLayout.setVisibility(View.VISIBLE);
            }
            // An empty path gives a page that is returned but never added to the container, so it
            // has no image and no delete handler.
            if (!TextUtils.isEmpty(path))
            {
                // Taken before loading, so PhotoTarget can put the layout's own params back when
                // the ratio does not match.
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) photo.getLayoutParams();

                // Any path containing "gif", even in a folder name, loads straight into the view
                // so Glide plays the animation; other images go through PhotoTarget's ratio check.
                if (path.contains("gif")) {
                    Glide.with(TakedPhotoActivity.this)
                            .load(path)
                            .into(photo);
                }
                else {
                    Glide.with(TakedPhotoActivity.this)
                            .load(path)
                            .into(new PhotoTarget(photo, layoutParams));
                }

                TextView deleteButton = (TextView) pageView.findViewById(R.id.deleteBt);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // In preview mode the entry is removed by position through
                        // PhotoDeleteConfirmListener; otherwise MediaStoreDeleteConfirmListener
                        // gets the path.
                        if (previewMode) {
                            showConfirmDialog(getResources().getString(R.string.mg3),
                                    getActivity().getResources().getString(R.string.mg64),
                                    new PhotoDeleteConfirmListener(PhotoPagerAdapter.this, pos));
                        }
                        else {
                            showConfirmDialog(getResources().getString(R.string.mg3),
                                    getActivity().getResources().getString(R.string.mg64),
                                    new MediaStoreDeleteConfirmListener(PhotoPagerAdapter.this, path));
                        }
                    }
                });
                // Index 0 adds the page behind the container's existing children.
                container.addView(pageView, 0);
            }
            return pageView;
        }

        /**
         * Gives the confirm listener classes the outer activity.
         */
        final TakedPhotoActivity getActivity() {
            return TakedPhotoActivity.this;
        }

        @Override
        public final int getCount() { return photoPaths.size(); }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object)
        {
            // Removes the view that instantiateItem returned as this page's key.
            container.removeView((View) object);
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            // The inflated page view is itself the key object returned by instantiateItem, so
            // identity is view equality.
            return view.equals(object);
        }

        @Override
        public final void startUpdate(ViewGroup container) {
        }

        @Override
        public final void finishUpdate(ViewGroup container) {
        }

        /**
         * POSITION_NONE marks every page as changed, so notifyDataSetChanged rebuilds all pages
         * and a removed entry leaves no stale page behind.
         */
        @Override
        public final int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Finishes without setting a result, so the caller receives RESULT_CANCELED.
     */
    @Override
    public final void onBackPressed() {
        finish();
    }
}
