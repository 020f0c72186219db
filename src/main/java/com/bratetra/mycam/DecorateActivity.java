/*
 * Hosts the photo decorating screen: the image at filePath is shown in previewImage, and the user
 * layers pen strokes (penView), stickers (paintingView) and text boxes (editTextView) over it.
 * Only one tool panel is open at a time; the three select*Icon methods switch the mode flags, the
 * shared recycler's adapter, the panel visibility and the z-order of the layers. Saving flows
 * through composeBitmap, then saveBitmapToCache, then message 10 to saveImageToGallery, which on
 * API 29+ writes through MediaStore and on older releases uses copyFileAndScan; either path ends
 * with message 20. handleMessage sorts these posted codes by msg.what, and code 20 opens the
 * gallery and finishes this screen.
 */
package com.bratetra.mycam;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.DrawingView;
import app.ui.StickerItem;
import app.ui.ValueHolder;
import app.ui.TextStyleHolder;
import app.ui.CameraUtils;

import listener.ViewClickListener;
import listener.ItemClickListener;
import listener.ItemSelectListener;
import event.GalleryRefreshEvent;
import ui.ToolbarHelper;
import org.greenrobot.eventbus.EventBus;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.bratetra.mycam.gallery.MyGalleryActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Acts as the click, item and selection listener for the decoration views, and receives presenter
 * messages through handleMessage.
 */
public class DecorateActivity extends BaseActivity implements ViewClickListener, ItemClickListener, ItemSelectListener {
    public DrawingView penView;
    public RelativeLayout canvasLayout;
    /**
     * Source image path read from the launching intent's "bundle" extra; it stays empty when that
     * extra is absent.
     */
    public String filePath = "";
    public Matrix matrix;
    /**
     * penMode, stickerMode and textMode mark the open tool panel. Every method that sets one to
     * true first clears the other two, so at most one is true.
     */
    public boolean penMode = false;
    public CircleImageView penColorView1;
    public CircleImageView penColorView2;
    public CircleImageView penColorView3;
    public CircleImageView penColorView4;
    public CircleImageView penColorView5;
    public CircleImageView penColorView6;
    public ImageView previewImage;
    public PaintingView paintingView;
    public EditTextView editTextView;
    public RecyclerView stickerRecycler;
    public TextView saveButton;
    public Toolbar toolbar;
    public LinearLayout guideView;
    public ConstraintLayout selectIconLayout;
    public ConstraintLayout colorLayout;
    public TextView penUndoButton;
    public ImageView stickerIcon;
    public ImageView textIcon;
    public ImageView penIcon;
    public LinearLayout closeButton;
    public TextView deleteButton;
    public StickerAdapter stickerAdapter;
    public FontAdapter textAdapter;
    /**
     * Backing list for stickerAdapter; resetStickerList refills it rather than replacing it.
     */
    public ArrayList<ValueHolder> stickerList;
    /**
     * Stays null below API 26, because only the O+ branch in onCreate fills it.
     */
    public ArrayList<Typeface> fonts;
    public ConstraintLayout rootLayout;
    public boolean stickerMode = false;
    public boolean textMode = false;

    /**
     * Points to the most recently created instance of this activity, assigned in onCreate.
     */
    public static DecorateActivity instance;

    //액티비티 실행시 처음으로 실행되는 생명주기 메소드
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Wires every view and listener first and loads the image last, because the font listener,
        // icon listeners and layer-ordering calls all use fields set in this method.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_composite_image);
        instance = this;

        loadingLayout = findViewById(R.id.loadingLayout);

        selectIconLayout = findViewById(R.id.selectIconLayout);

        saveButton = findViewById(R.id.saveBtn);
        saveButton.setOnClickListener(v -> onSaveClick(v));
        toolbar = findViewById(R.id.toolbar);

        closeButton = findViewById(R.id.closeBtn);
        closeButton.bringToFront();
        closeButton.setOnClickListener(v -> onCloseClick(v));

        guideView = findViewById(R.id.recyclerGuideView);
        colorLayout = findViewById(R.id.colorLayout);
        // One horizontal recycler serves both tools: the sticker and text panels swap its adapter
        // between stickerAdapter and textAdapter.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        stickerRecycler = findViewById(R.id.sRecyclerView);
        stickerRecycler.setLayoutManager(layoutManager);
        paintingView = findViewById(R.id.drawingView);
        paintingView.setClickListener(this);
        editTextView = findViewById(R.id.editTextView);
        editTextView.setClickListener(this);

        LinearLayout drawingLayout = findViewById(R.id.drawingLayout);
        // Empties drawingLayout; pen strokes are drawn on penView, which is created in code
        // further down and added to canvasLayout.
        drawingLayout.removeAllViews();

        // Resources.getFont needs API 26, so these five typefaces load only on O and later, in
        // this fixed order. The font adapter's positions index into this order.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            fonts = new ArrayList<>(Arrays.asList(
                    getResources().getFont(R.font.font_bazzi),
                    getResources().getFont(R.font.font_bmjua),
                    getResources().getFont(R.font.font_drfont_daraehand_basic),
                    getResources().getFont(R.font.font_sf_lemon_bingsu),
                    getResources().getFont(R.font.font_vitro)
            ));
        }

        textAdapter = new FontAdapter(fonts);
        // Called by the font picker. With isDone false it adds a new text box in the chosen font;
        // with isDone true it closes the text panel.
        textAdapter.listener = new FontAdapter.FontListener() {
            @Override
            public void onFontClick(int position, boolean isDone) {
                DecorateActivity activity = DecorateActivity.this;
                @SuppressLint("InflateParams") View inflateView = activity.getLayoutInflater().inflate(R.layout.item_text_input, null);

                // 새 글씨
                if (!isDone) {
                    // New boxes start at the centre of editTextView; on a 1080x1920 view that
                    // gives x=540, y=960.
                    int x = activity.editTextView.getWidth() / 2;
                    int y = activity.editTextView.getHeight() / 2;
                    Typeface font = activity.fonts.get(position);

                    EditTextView textView = activity.editTextView;
                    TextStyleHolder inputTextHolder = new TextStyleHolder(inflateView, x, y, font);
                    // number counts from 1 in the order boxes are added, based on the list size
                    // before this add.
                    inputTextHolder.number = textView.textList.size() + 1;
                    textView.textList.add(inputTextHolder);
                    textView.invalidate();
                    activity.updateUndoVisibility();
                }
                else {
                    // Finishing text hides the panel and clears textMode, then re-shows save if
                    // any decoration exists and restores the top controls.
                    activity.hideDeleteAndUndo();
                    // 글씨 완료
                    activity.stickerRecycler.setVisibility(View.GONE);
                    activity.guideView.setVisibility(View.GONE);
                    activity.textMode = false;
                    activity.updateSaveVisibility();
                    activity.bringControlsToFront();
                }
            }
        };

        stickerList = new ArrayList<>();
        resetStickerList();

        penUndoButton = findViewById(R.id.penUndoBtn);
        penUndoButton.setOnClickListener(view -> onPenUndoClick(view));
        deleteButton = findViewById(R.id.deleteBtn);
        deleteButton.setOnClickListener(view -> onDeleteClick(view));

        stickerIcon = findViewById(R.id.stkIcon);
        textIcon = findViewById(R.id.textIcon);
        penIcon = findViewById(R.id.penIcon);

        // Each icon toggles its own selected state and clears the other two before the matching
        // select method runs. The select method then uses the mode flag, not the icon state, to
        // decide whether to open or close.
        stickerIcon.setOnClickListener(view -> {
            view.setSelected(!view.isSelected());
            textIcon.setSelected(false);
            penIcon.setSelected(false);
            selectStickerIcon(view);
        });
        textIcon.setOnClickListener(view -> {
            view.setSelected(!view.isSelected());
            stickerIcon.setSelected(false);
            penIcon.setSelected(false);
            selectTextIcon(view);
        });
        penIcon.setOnClickListener(view -> {
            view.setSelected(!view.isSelected());
            stickerIcon.setSelected(false);
            textIcon.setSelected(false);
            selectPenIcon(view);
        });

        // penView is constructed with this activity as its Context, which onPenUndoClick relies on
        // when it casts getContext() back to DecorateActivity.
        penView = new DrawingView(this);
        penView.setClickListener(this);
        canvasLayout = findViewById(R.id.canvasView);
        canvasLayout.addView(penView);
        penView.erasing = false;

        penColorView1 = findViewById(R.id.penColor1);
        penColorView2 = findViewById(R.id.penColor2);
        penColorView3 = findViewById(R.id.penColor3);
        penColorView4 = findViewById(R.id.penColor4);
        penColorView5 = findViewById(R.id.penColor5);
        penColorView6 = findViewById(R.id.penColor6);
        TextView closeBt = findViewById(R.id.closeBt);

        closeBt.setOnClickListener(this::onCloseBtnClick);
        penColorView1.setOnClickListener(this::onPenColor1Click);
        penColorView2.setOnClickListener(this::onPenColor2Click);
        penColorView3.setOnClickListener(this::onPenColor3Click);
        penColorView4.setOnClickListener(this::onPenColor4Click);
        penColorView5.setOnClickListener(this::onPenColor5Click);
        penColorView6.setOnClickListener(this::onPenColor6Click);

        rootLayout = findViewById(R.id.root_view);

        // Only the "filePath" string inside the nested "bundle" extra is read.
        Bundle bundle = this.getIntent().getBundleExtra("bundle");
        if (bundle != null)
            filePath = bundle.getString("filePath");

        ToolbarHelper.setup(this, findViewById(R.id.toolbar));
        TextView photoPreviewTitle = findViewById(R.id.photoPreviewTitle);
        photoPreviewTitle.setVisibility(View.GONE);
        previewImage = findViewById(R.id.image_preview);
        TextView countTextView = findViewById(R.id.toolbar_fileCnt);
        countTextView.setVisibility(View.GONE);
        // Delete and undo start hidden because nothing has been drawn yet. The bringToFront calls
        // stack the preview, toolbar and close button above the layers added earlier.
        hideDeleteAndUndo();
        previewImage.bringToFront();
        toolbar.bringToFront();
        closeButton.bringToFront();
        
        // Glide loads the image asynchronously, so previewImage may still be empty right after
        // onCreate returns.
        Glide.with(this).load(filePath).into(previewImage);
        bringControlsToFront();
    }

    /**
     * Renders a view at its current laid-out size into a new ARGB_8888 bitmap: first its
     * background drawable (or a transparent fill), then the view itself. Bitmap.createBitmap
     * rejects a zero width or height, so the view must already be measured.
     */
    public static Bitmap drawViewToBitmap(View v) {
        Bitmap bitmap = Bitmap.createBitmap(
                v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable bgDrawable = v.getBackground();
        // With no background, the canvas gets a transparent fill so the bitmap keeps an alpha
        // channel.
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.TRANSPARENT);
        v.draw(canvas);
        return bitmap;
    }

    /**
     * Hides the soft keyboard and clears focus when a touch lands outside the focused view, then
     * dispatches the touch as usual so it still reaches its target.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        View view = getCurrentFocus();

        if (view != null) {
            Rect rect = new Rect();
            view.getGlobalVisibleRect(rect);
            int x = (int) event.getX();
            int y = (int) event.getY();
            // The touch's window coordinates are compared with the focused view's global visible
            // rect. For example, tapping the photo while a text box is focused drops that focus.
            if (!rect.contains(x, y)) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                //포커스를 제거 해 줍니다.
                view.clearFocus();
            }
        }
        // Always delegates, so hiding the keyboard never consumes the touch.
        return super.dispatchTouchEvent(event);
    }

    /**
     * Handles posted codes: -1 shows an error, 10 copies the cached JPEG to the gallery, 20
     * reports success and opens the gallery, and 30 rebuilds the sticker list. Any exception is
     * printed and swallowed.
     */
    @SuppressLint("MissingPermission")
    @Override
    public final void handleMessage(Message msg) {
        try{
            if (msg.what == -1) {
                hideLoadingLayer();
                String error = (String) msg.obj;
                // saveBitmapToCache posts -1 with no obj, so error is null here and the mg5 string
                // is shown instead.
                if (TextUtils.isEmpty(error)) {
                    error = getString(R.string.mg5);
                }
                showMessage(error);
            } else if (msg.what == 10) {
                // obj is the bare cache file name from saveBitmapToCache, not a full path;
                // saveImageToGallery resolves it against the cache directory.
                String filepath = (String) msg.obj;
                // 디코 이미지 저장
                saveImageToGallery(filepath, "image");
            } else if (msg.what == 20) {
                // Code 20 arrives once the image is in the gallery, with the new item's Uri as
                // obj, from either saveImageToGallery or copyFileAndScan.
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

                Bundle bun = new Bundle();
                mFirebaseAnalytics.logEvent("데코_저장", bun);
                // The refresh event is posted and MyGalleryActivity is started only after the
                // message callback runs. This screen then finishes, so Back will not return to the
                // edited image.
                showMessageThen(getResources().getString(R.string.mg45), () -> {
                    // 갤러리 앨범 갱신
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("IS_REFRESH", true);
                    bundle.putString("IS_REFRESH", "true");
                    bundle.putString("ref_gal", "Y");
                    EventBus.getDefault().post(new GalleryRefreshEvent(bundle));
                    Intent intent = new Intent(DecorateActivity.this, MyGalleryActivity.class);
                    intent.putExtra("IS_REFRESH", true);
                    intent.putExtra("IS_REFRESH", "true");
                    intent.putExtra("ref_gal", "Y");
                    startActivity(intent.putExtra("bundle", bundle));
                    finish();
                });
                // The cache is cleared right after the callback is registered; whether the
                // callback has already run at that point is not shown here.
                CameraUtils.clearCache(this);
            } else if(msg.what == 30) {
                hideLoadingLayer();
                // Rebuilding the list touches the recycler, so it is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resetStickerList();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Undo and delete show only while a tool panel is open and its tool has something to clear:
     * stickers in sticker mode, text boxes in text mode, otherwise pen strokes.
     */
    public final void updateUndoVisibility() {
        // The sticker count wins when stickerMode is set, then text, else pen. Example:
        // stickerMode true with 2 stickers and the panel open shows both buttons; with 0 stickers,
        // both are hidden.
        int count = stickerMode ? paintingView.getStickerSize() : textMode ? editTextView.getTextSize() : penView.getSize();
        if (count > 0 && guideView.getVisibility() == View.VISIBLE) {
            deleteButton.setVisibility(View.VISIBLE);
            penUndoButton.setVisibility(View.VISIBLE);
        } else {
            hideDeleteAndUndo();
        }
    }

    /**
     * Clears and refills stickerList with four fixed entries, then attaches a brand-new
     * StickerAdapter and listener to the shared recycler. Any adapter shown there before,
     * including the font adapter, is replaced.
     */
    public final void resetStickerList() {
        stickerList.clear();

        // Position 0 holds the cancel drawable, and positions 1 to 3 hold the three sticker
        // drawables.
        ValueHolder holder1 = new ValueHolder();
        holder1.value = R.drawable.btn_cancel;
        stickerList.add(holder1);

        ValueHolder holder2 = new ValueHolder();
        holder2.value = R.drawable.stk01;
        stickerList.add(holder2);

        ValueHolder holder3 = new ValueHolder();
        holder3.value = R.drawable.stk02;
        stickerList.add(holder3);

        ValueHolder holder4 = new ValueHolder();
        holder4.value = R.drawable.stk03;
        stickerList.add(holder4);

        // The listener receives this activity so sticker picks can reach the activity's views.
        stickerAdapter = new StickerAdapter(stickerList);
        stickerAdapter.listener = new DecorateStickerListener(this);
        stickerRecycler.setAdapter(stickerAdapter);
        stickerAdapter.notifyDataSetChanged();
    }

    /**
     * Puts the close button, save button and tool icons back on top after a panel closes.
     */
    public final void bringControlsToFront() {
        closeButton.bringToFront();
        saveButton.bringToFront();
        selectIconLayout.bringToFront();
    }

    /**
     * Raises the delete button and the top controls above whichever layer a tool just raised, and
     * hides save while a tool panel is open.
     */
    public final void prepareTopLayers() {
        deleteButton.bringToFront();
        toolbar.bringToFront();
        closeButton.bringToFront();
        saveButton.bringToFront();
        selectIconLayout.bringToFront();
        saveButton.setVisibility(View.GONE);
    }

    /**
     * 파일 복사, 이동
     * @param srcFile 원본 파일
     * @param destFile 대상 위치의 파일
     * @throws IOException
     */
    public final void copyFileAndScan(File srcFile, File destFile, String dataType) throws IOException {
        // Copies srcFile to destFile with a channel transfer, closing both streams even if the
        // transfer fails. It then asks the media scanner to index the copy; once the scan
        // finishes, the source is deleted and code 20 is posted with the scanned Uri.
        FileInputStream inputStream = new FileInputStream(srcFile);
        FileOutputStream outputStream = new FileOutputStream(destFile);

        FileChannel fcin = inputStream.getChannel();
        FileChannel fcout = outputStream.getChannel();

        long size = fcin.size();
        try {
            // Moves the whole file in one transferTo call starting at offset 0.
            fcin.transferTo(0, size, fcout);
        } finally {
            inputStream.close();
            outputStream.close();
        }

        // The scan callback runs asynchronously, so the source deletion and message 20 happen
        // after this method has already returned.
        MediaScannerConnection.scanFile(getApplicationContext(),
                new String[]{destFile.getAbsolutePath()}, null,
                (path, uri) -> {
                    // 원본 파일 삭제
                    try {
                        srcFile.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Posts the same code 20 that the API 29+ path posts, so both paths finish in
                    // one place.
                    presenter.sendMessage(presenter.obtainMessage(20, uri));
                });
    }

    public void onSaveClick(View view) {
        try {
            // An IOException here is only printed, and the user sees no message for it.
            saveBitmapToCache(composeBitmap());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void onCloseClick(View view) {
        finish();
    }

    public final Bitmap composeBitmap() {
        // Starts from a snapshot of previewImage. If any text, sticker or pen stroke exists, each
        // overlay is drawn onto a copy of the same size; otherwise the snapshot is returned as it
        // is.
        Bitmap bitmap = drawViewToBitmap(previewImage);

        // Examples: with no text, no stickers and no pen paths, the plain preview snapshot is
        // returned; with one sticker, a composed copy is built.
        if (editTextView.getTextSize() != 0 ||
                paintingView.getStickerSize() != 0 ||
                penView.getSize() != 0) {

            int[] location = new int[2];
            // The preview's position on screen is the offset used to cut each overlay snapshot, so
            // overlay pixels line up with the preview's origin.
            previewImage.getLocationOnScreen(location);

            Bitmap resultBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
            Canvas canvas = new Canvas(resultBitmap);
            Paint paint = new Paint();
            canvas.drawBitmap(bitmap, 0, 0, paint);

            if (editTextView.getTextSize() > 0) {
                for (TextStyleHolder holder : editTextView.getTextList()) {
                    View v = holder.view;
                    // The delete and move handles are hidden before rendering so they do not
                    // appear in the saved image.
                    v.findViewById(R.id.mDeleteBtn).setVisibility(View.GONE);
                    v.findViewById(R.id.mMoveBtn).setVisibility(View.GONE);
                    Bitmap subBitmap = drawViewToBitmap(v);
                    // Example: if previewImage sits at screen (0, 200), the crop starts at row 200
                    // with height reduced by 200. Overlay row 200 then lands on result row 0.
                    Bitmap croppedBitmap = Bitmap.createBitmap(subBitmap, location[0], location[1], subBitmap.getWidth(), subBitmap.getHeight() - location[1]);
                    canvas.drawBitmap(croppedBitmap, 0, 0, paint);
                    croppedBitmap.recycle();
                }
            }

            if (paintingView.getStickerSize() > 0) {
                for (StickerItem stickerItem : paintingView.getStickerList()) {
                    View v = stickerItem.view;
                    v.findViewById(R.id.mDeleteBtn).setVisibility(View.GONE);
                    Bitmap subBitmap = drawViewToBitmap(v);
                    Bitmap croppedBitmap = Bitmap.createBitmap(subBitmap, location[0], location[1], subBitmap.getWidth(), subBitmap.getHeight() - location[1]);
                    canvas.drawBitmap(croppedBitmap, 0, 0, paint);
                    croppedBitmap.recycle();
                }
            }

            // Pen strokes are captured as one snapshot of the whole penView, cropped by the same
            // offset as the text and sticker overlays.
            if (penView.getSize() != 0) {
                Bitmap subBitmap = drawViewToBitmap(penView);
                Bitmap croppedBitmap = Bitmap.createBitmap(subBitmap, location[0], location[1], subBitmap.getWidth(), subBitmap.getHeight() - location[1]);
                canvas.drawBitmap(croppedBitmap, 0, 0, paint);
                croppedBitmap.recycle();
            }

            return resultBitmap;
        }

        // Reached only when nothing has been added, so saving an undecorated photo stores the
        // preview snapshot.
        return bitmap;
    }

    /**
     * Each swatch click gives only its own swatch a visible border and clears the other five.
     * Swatches 3 and 6 use a black border, and the rest use white.
     */
    public void onPenColor1Click(View view) {
        penColorView1.setBorderColor(getColor(R.color.white));
        penColorView2.setBorderColor(getColor(R.color.transParent));
        penColorView3.setBorderColor(getColor(R.color.transParent));
        penColorView4.setBorderColor(getColor(R.color.transParent));
        penColorView5.setBorderColor(getColor(R.color.transParent));
        penColorView6.setBorderColor(getColor(R.color.transParent));
        // Leaves erase mode before the new colour is applied.
        stopErasing();
        penView.setCustomColor(getColor(R.color.penColor1));
    }

    public void onPenColor2Click(View view) {
        penColorView1.setBorderColor(getColor(R.color.transParent));
        penColorView2.setBorderColor(getColor(R.color.white));
        penColorView3.setBorderColor(getColor(R.color.transParent));
        penColorView4.setBorderColor(getColor(R.color.transParent));
        penColorView5.setBorderColor(getColor(R.color.transParent));
        penColorView6.setBorderColor(getColor(R.color.transParent));
        stopErasing();
        penView.setCustomColor(getColor(R.color.penColor2));
    }

    public void onPenColor3Click(View view) {
        penColorView1.setBorderColor(getColor(R.color.transParent));
        penColorView2.setBorderColor(getColor(R.color.transParent));
        penColorView3.setBorderColor(getColor(R.color.black));
        penColorView4.setBorderColor(getColor(R.color.transParent));
        penColorView5.setBorderColor(getColor(R.color.transParent));
        penColorView6.setBorderColor(getColor(R.color.transParent));
        stopErasing();
        penView.setCustomColor(getColor(R.color.penColor3));
    }

    public void onPenColor4Click(View view) {
        penColorView1.setBorderColor(getColor(R.color.transParent));
        penColorView2.setBorderColor(getColor(R.color.transParent));
        penColorView3.setBorderColor(getColor(R.color.transParent));
        penColorView4.setBorderColor(getColor(R.color.white));
        penColorView5.setBorderColor(getColor(R.color.transParent));
        penColorView6.setBorderColor(getColor(R.color.transParent));
        stopErasing();
        penView.setCustomColor(getColor(R.color.penColor4));
    }

    public void onPenColor5Click(View view) {
        penColorView1.setBorderColor(getColor(R.color.transParent));
        penColorView2.setBorderColor(getColor(R.color.transParent));
        penColorView3.setBorderColor(getColor(R.color.transParent));
        penColorView4.setBorderColor(getColor(R.color.transParent));
        penColorView5.setBorderColor(getColor(R.color.white));
        penColorView6.setBorderColor(getColor(R.color.transParent));
        stopErasing();
        penView.setCustomColor(getColor(R.color.penColor5));
    }

    public void onPenColor6Click(View view) {
        penColorView1.setBorderColor(getColor(R.color.transParent));
        penColorView2.setBorderColor(getColor(R.color.transParent));
        penColorView3.setBorderColor(getColor(R.color.transParent));
        penColorView4.setBorderColor(getColor(R.color.transParent));
        penColorView5.setBorderColor(getColor(R.color.transParent));
        penColorView6.setBorderColor(getColor(R.color.black));
        stopErasing();
        penView.setCustomColor(getColor(R.color.penColor6));
    }

    /**
     * Moves the most recent stroke's path and its options map onto the undone lists, keeping paths
     * and strokes the same length. With no paths it changes nothing but still refreshes the button
     * visibility.
     */
    public void onPenUndoClick(View view) {
        DrawingView drawingView = penView;
        // 마지막 획을 되돌리기 목록으로 옮김
        if (drawingView.paths.size() > 0) {
            ArrayList<Path> undonePaths = drawingView.undonePaths;
            ArrayList<Path> paths = drawingView.paths;
            // Removes from the end of the list, so strokes are undone last-drawn first.
            undonePaths.add(paths.remove(paths.size() - 1));
            // The undone path's colour entry goes too, so getSize no longer counts it.
            drawingView.pathColors.remove(undonePaths.get(undonePaths.size() - 1));
            // strokes holds one options map per path; it is popped in step so the options stay
            // paired with their path.
            ArrayList<HashMap<String, Object>> undonePathOptions = drawingView.undoneStrokes;
            ArrayList<HashMap<String, Object>> pathOptions = drawingView.strokes;
            undonePathOptions.add(pathOptions.remove(pathOptions.size() - 1));
            drawingView.invalidate();
        }
        ((DecorateActivity) drawingView.getContext()).updateUndoVisibility();
    }

    /**
     * Closes whichever panel is open: it clears the pen colour, hides the panels and buttons,
     * deselects all three icons and clears every mode flag.
     */
    public void onCloseBtnClick(View view) {
        resetPenColors();
        hideDeleteAndUndo();
        guideView.setVisibility(View.GONE);
        colorLayout.setVisibility(View.GONE);
        updateSaveVisibility();
        bringControlsToFront();
        penIcon.setSelected(false);
        stickerIcon.setSelected(false);
        textIcon.setSelected(false);
        // With all flags cleared, updateUndoVisibility falls back to the pen count, but the hidden
        // guideView keeps the buttons hidden.
        penMode = textMode = stickerMode = false;
    }

    /**
     * Clears everything for the current tool at once: each sticker or text view is removed from
     * its overlay's parent and its list is emptied, or, in pen mode, all paths, undo history,
     * stroke options and colours are cleared.
     */
    public void onDeleteClick(View view){
        if (stickerMode) {
            // Each sticker's view was added to paintingView's parent rather than to paintingView
            // itself, which is why it is removed from there.
            for (StickerItem stickerItem : paintingView.stickers) {
                ((ViewGroup) paintingView.getParent()).removeView(stickerItem.view);
            }
            paintingView.stickers.clear();
            paintingView.invalidate();
        } else if (textMode) {
            for (TextStyleHolder holder : editTextView.textList) {
                ((ViewGroup) editTextView.getParent()).removeView(holder.view);
            }
            editTextView.textList.clear();
            editTextView.invalidate();
        } else {
            resetPenColors();
            DrawingView drawingView = penView;
            // The pen lists are cleared only when at least one path exists; an empty canvas is
            // left untouched.
            if (drawingView.paths.size() > 0) {
                drawingView.paths.clear();
                drawingView.undonePaths.clear();
                drawingView.undoneStrokes.clear();
                drawingView.strokes.clear();
                drawingView.pathColors.clear();
                drawingView.invalidate();
            }
        }
        hideDeleteAndUndo();
    }

    /**
     * Ensures later strokes draw with the chosen colour rather than erasing.
     */
    public final void stopErasing() {
        penView.erasing = false;
    }

    /**
     * Passes 0 to setCustomColor and removes the selection border from all six swatches.
     */
    public final void resetPenColors() {
        penView.setCustomColor(0);
        penColorView1.setBorderColor(getColor(R.color.transParent));
        penColorView2.setBorderColor(getColor(R.color.transParent));
        penColorView3.setBorderColor(getColor(R.color.transParent));
        penColorView4.setBorderColor(getColor(R.color.transParent));
        penColorView5.setBorderColor(getColor(R.color.transParent));
        penColorView6.setBorderColor(getColor(R.color.transParent));
    }

    public final void hideDeleteAndUndo() {
        deleteButton.setVisibility(View.GONE);
        penUndoButton.setVisibility(View.GONE);
    }

    /**
     * Can only show save, never hide it. The button is hidden only by prepareTopLayers when a tool
     * opens, so after closing with no decorations it stays hidden.
     */
    public final void updateSaveVisibility() {
        if (editTextView.getTextSize() > 0 || paintingView.getStickerSize() > 0 || penView.getSize() != 0)
            saveButton.setVisibility(View.VISIBLE);
    }

    /**
     * Writes the bitmap as a quality-100 JPEG into the app cache directory and recycles the
     * bitmap, so the caller must not use it afterwards. It then posts 10 with the file name on
     * success, or -1 if the file could not be opened or compression failed.
     */
    public final void saveBitmapToCache(Bitmap bitmap) throws IOException {
        // The name is the current epoch milliseconds followed by "_temp.jpg", so repeated saves
        // get different names.
        String fileName = System.currentTimeMillis() + "_temp.jpg";
        FileOutputStream out = null;
        boolean saved = false;
        try {
            out = new FileOutputStream(new File(getApplicationContext().getCacheDir(), fileName));
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (out != null) {
            try {
                // compress returns false when encoding fails; saved then stays false and -1 is
                // posted.
                saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Recycled on every path, including failure.
        bitmap.recycle();
        // Only a written file goes on to the gallery; otherwise code -1 shows the error.
        presenter.sendMessage(saved ? presenter.obtainMessage(10, fileName) : presenter.obtainMessage(-1));
    }

    /**
     * 갤러리에 이미지 기록
     * @param fileName
     * @param type
     */
    public final void saveImageToGallery(String fileName, String type){
        // On API 29+ a MediaStore item is inserted and the cached file's bytes are streamed into
        // it. Older releases copy to a public folder and scan it instead. type "image" selects
        // image columns and collections; any other value selects video.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = getContentResolver();
            ContentValues values = new ContentValues();

            boolean isImageType = TextUtils.equals(type, "image");
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            if (isImageType) {
                // DATE_ADDED and DATE_MODIFIED are stored in seconds and DATE_TAKEN in
                // milliseconds, following MediaStore's units.
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
                values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
                values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                values.put(MediaStore.Images.Media.DESCRIPTION, getPackageName());
                // IS_PENDING 1 keeps the new entry hidden from other apps until the bytes are
                // written and the flag is reset to 0.
                values.put(MediaStore.Images.Media.IS_PENDING, 1);
            } else {
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                values.put(MediaStore.Video.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
                values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
                values.put(MediaStore.Video.Media.DESCRIPTION, getPackageName());
                values.put(MediaStore.Video.Media.IS_PENDING, 1);
            }

            // The item goes into the external volume's image or video collection, matching the
            // columns chosen above.
            Uri itemUri = isImageType ?
                    resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL), values) :
                    resolver.insert(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL), values);
            try {
                // Opens the new item for writing. If the descriptor is null, nothing is copied,
                // but the cache file is still deleted and code 20 is still posted.
                ParcelFileDescriptor descriptor = resolver.openFileDescriptor(itemUri, "w", null);
                if (descriptor != null) {
                    FileInputStream in = new FileInputStream(new File(getApplicationContext().getCacheDir(), fileName));
                    FileOutputStream out = new FileOutputStream(descriptor.getFileDescriptor());

                    // Copies in fixed-size chunks until read reports end of stream; every stream
                    // and the descriptor are closed even if a write fails.
                    byte[] buf = new byte[0x80000];
                    int len;
                    try {
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                    } finally {
                        in.close();
                        out.close();
                        descriptor.close();
                    }
                    // Only IS_PENDING is sent in this update, clearing the flag so the finished
                    // item becomes visible.
                    values.clear();
                    values.put(isImageType ? MediaStore.Images.Media.IS_PENDING : MediaStore.Video.Media.IS_PENDING, 0);
                    resolver.update(itemUri, values, null, null);
                }
                try {
                    // Deletes the cached JPEG once its bytes have been copied to the gallery.
                    new File(getApplicationContext().getCacheDir(), fileName).delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 데코 적용 파라미터 refreshGallery
                presenter.sendMessage(presenter.obtainMessage(20, itemUri));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Pre-29 path: the destination is an app subfolder of the public Pictures (or Movies)
            // directory when CameraUtils reports that the folder exists or was created. Otherwise
            // the directory's root is used.
            try {
                String savePath = "";
                boolean isImageType = TextUtils.equals(type, "image");
                if (isImageType) {
                    if (CameraUtils.createPicturesFolder())
                        savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + "IamMuteCamera" + File.separator;
                    else
                        savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator;
                } else {
                    if (CameraUtils.createMoviesFolder())
                        savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath() + File.separator + "IamMuteCamera" + File.separator;
                    else
                        savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath() + File.separator;
                }
                savePath += fileName;
                // copyFileAndScan deletes the cache file and posts code 20 itself, once the media
                // scan completes.
                copyFileAndScan(new File(getApplicationContext().getCacheDir(), fileName), new File(savePath), type);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onBackPressed() {
        // Back first closes an open tool panel (guideView visible) and clears all mode flags; only
        // when no panel is open does it finish the activity.
        if (guideView.getVisibility() == View.VISIBLE) {
            // The pen panel shows colorLayout, while the sticker and text panels show the shared
            // recycler, so the view to hide depends on the mode.
            View hiddenView = colorLayout;
            if (stickerMode || textMode) {
                hiddenView = stickerRecycler;
            }
            hiddenView.setVisibility(View.GONE);
            penMode = stickerMode = textMode = false;
            guideView.setVisibility(View.GONE);
            updateSaveVisibility();
            hideDeleteAndUndo();
            bringControlsToFront();
        } else {
            finish();
        }
    }

    // 펜
    public void selectPenIcon(View view) {
        // Logs an analytics event, switches to the pen layer and toggles the pen panel: it opens
        // when penMode is false and closes otherwise.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bun = new Bundle();
        mFirebaseAnalytics.logEvent("데코_그리기", bun);
        stickerMode = textMode = false;
        stickerRecycler.setVisibility(View.GONE);
        // The canvas and colour bar are raised before prepareTopLayers, so the delete button and
        // top controls stay above them.
        canvasLayout.bringToFront();
        colorLayout.bringToFront();
        deleteButton.setText(R.string.mg46);
        penUndoButton.bringToFront();
        prepareTopLayers();
        // Opening shows the colour bar, canvas and guide, then shows undo and delete only if
        // strokes already exist.
        if (!penMode) {
            colorLayout.setVisibility(View.VISIBLE);
            canvasLayout.setVisibility(View.VISIBLE);
            guideView.setVisibility(View.VISIBLE);
            penMode = true;
            updateUndoVisibility();
        } else {
            colorLayout.setVisibility(View.GONE);
            guideView.setVisibility(View.GONE);
            penMode = false;
            hideDeleteAndUndo();
            penUndoButton.setVisibility(View.GONE);
            updateSaveVisibility();
            bringControlsToFront();
        }
    }

    // 스티커
    @SuppressLint("MissingPermission")
    public void selectStickerIcon(View view) {
        // Works like selectPenIcon for stickers: it restores stickerAdapter on the shared
        // recycler, clears the pen colour and toggles the sticker panel by stickerMode.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bun = new Bundle();
        mFirebaseAnalytics.logEvent("데코_스티커", bun);
        // The adapter must be set back here because selectTextIcon puts textAdapter on the same
        // recycler.
        stickerRecycler.setAdapter(stickerAdapter);
        penMode = textMode = false;
        colorLayout.setVisibility(View.GONE);
        resetPenColors();
        paintingView.bringToFront();
        stickerRecycler.bringToFront();
        deleteButton.setText(R.string.mg42);
        prepareTopLayers();
        if (!stickerMode) {
            stickerRecycler.setVisibility(View.VISIBLE);
            paintingView.setVisibility(View.VISIBLE);
            stickerMode = true;
            guideView.setVisibility(View.VISIBLE);
            updateUndoVisibility();
        } else {
            stickerRecycler.setVisibility(View.GONE);
            hideDeleteAndUndo();
            guideView.setVisibility(View.GONE);
            stickerMode = false;
            updateSaveVisibility();
            bringControlsToFront();
        }
    }

    // 텍스트
    @SuppressLint("MissingPermission")
    public void selectTextIcon(View view) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bun = new Bundle();
        mFirebaseAnalytics.logEvent("텍코_텍스트", bun);
        // Puts the font adapter on the shared recycler; choosing a font then adds a text box
        // through the listener set up in onCreate.
        stickerRecycler.setAdapter(textAdapter);
        stickerMode = penMode = false;
        colorLayout.setVisibility(View.GONE);
        resetPenColors();
        editTextView.bringToFront();
        stickerRecycler.bringToFront();
        deleteButton.setText(R.string.mg27);
        prepareTopLayers();

        // Opening shows the font list and guide, and shows delete and undo only if text boxes
        // already exist; closing hides them and re-checks the save button.
        if (!textMode) {
            stickerRecycler.setVisibility(View.VISIBLE);
            textMode = true;
            guideView.setVisibility(View.VISIBLE);
            updateUndoVisibility();
        } else {
            stickerRecycler.setVisibility(View.GONE);
            hideDeleteAndUndo();
            guideView.setVisibility(View.GONE);
            textMode = false;
            updateSaveVisibility();
            bringControlsToFront();
        }
    }
}
