package app.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.bratetra.mycam.DecorateActivity;
import com.bratetra.mycam.PaintingView;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Holds the activity and the view that every sticker added from here is tied to.
 */
public final class StickerLoadCallback extends CustomTarget<Bitmap> {
    public final DecorateActivity activity;
    public final View view;

    public StickerLoadCallback(DecorateActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void onLoadCleared(Drawable errorDrawable) {

    }

    @Override
    public final void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
        // Copies the bitmap through activity.matrix, then centers it in rootLayout. For example,
        // width 400 and sticker width 100 give x = 200 - 50 = 150. A sticker larger than the
        // layout gets a negative offset.
        final PaintingView paintingView = this.activity.paintingView;
        // ステッカー装飾
        Bitmap bitmapSticker = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), this.activity.matrix, false);
        // センター座標取得
        int StickerX = this.activity.rootLayout.getWidth() / 2 - bitmapSticker.getWidth() / 2;
        int StickerY = this.activity.rootLayout.getHeight() / 2 - bitmapSticker.getHeight() / 2;

        // ステッカーを貼付
        paintingView.stickers.add(new StickerItem(StickerX, StickerY, bitmapSticker, this.view));
        paintingView.invalidate();
        this.activity.updateUndoVisibility();
    }

}
