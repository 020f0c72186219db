package app.ui;

import android.graphics.Bitmap;
import android.view.View;

/**
 * A sticker bitmap with its top-left position and its associated view.
 */
public final class StickerItem {
    public int x;
    public int y;
    public Bitmap bitmap;
    public View view;

    public StickerItem(int x, int y, Bitmap bitmap, View view) {
        this.x = x;
        this.y = y;
        this.bitmap = bitmap;
        this.view = view;
    }
}
