package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import com.bratetra.mycam.DecorateActivity;

import java.util.ArrayList;
import java.util.HashMap;

import listener.ItemSelectListener;

/**
 * Freehand drawing view. Finished strokes stay in strokes in draw order and are replayed on every
 * onDraw, each pen stroke in its own stored color.
 */
public final class DrawingView extends View {

    // 消しゴムを使用時?
    public boolean erasing = false;
    // 描写色
    public int customColor = 0;

    public Canvas canvas;
    public Path currentPath;
    public Bitmap bitmap;

    public Paint bitmapPaint;
    public Paint drawPaint;
    public Paint erasePaint;


    // 全ての線分 (順番管理用)
    public ArrayList<HashMap<String, Object>> strokes = new ArrayList<>();
    /**
     * Cleared at each ACTION_DOWN.
     */
    public ArrayList<HashMap<String, Object>> undoneStrokes = new ArrayList<>();
    // 描写したPath(線)リスト
    public ArrayList<Path> paths = new ArrayList<>();
    public ArrayList<Path> undonePaths = new ArrayList<>();
    // Path(線)ごとのカラーコード
    public HashMap pathColors = new HashMap<>();



    /** リスナー */
    public ItemSelectListener listener;

    // 筆の座標保持
    public float touchX;
    public float touchY;


    public DrawingView(Context context) {
        super(context);
        currentPath = new Path();
        bitmapPaint = new Paint(Paint.DITHER_FLAG);

        // Pen: 10 px wide with round joins and caps.
        drawPaint = new Paint();
        drawPaint.setAntiAlias(true);
        drawPaint.setDither(true);
        drawPaint.setColor(Color.GREEN);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        drawPaint.setStrokeCap(Paint.Cap.ROUND);
        drawPaint.setStrokeWidth(10);


        // Eraser: 60 px wide. CLEAR mode turns the pixels it covers transparent, so its color has
        // no effect.
        erasePaint = new Paint();
        erasePaint.setAntiAlias(true);
        erasePaint.setDither(true);
        erasePaint.setColor(Color.GREEN);
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeWidth(60);

    }


    // 追加された線の数 (= Path(線)リストのサイズ)を返却
    public int getSize() {
        // Paths stored with color 0 are not counted; for example, three paths with one stored as 0
        // give 2. Erase strokes store customColor too, so they are counted unless it is 0.
        int size = paths.size();
        // 全体からカラーが０以外のもののみカウント(消しゴムで消えた?カラー)
        if (pathColors.size() > 0) {
            for (Object colorCode : pathColors.values()) {
                if ((Integer) colorCode == 0) {
                    size--;
                }
            }
        }
        return size;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // 描画したPathをbitmap形式でキャンバスに写し込む
        canvas.drawBitmap(this.bitmap, 0, 0, this.bitmapPaint);

        // 現在消しゴムモードの場合 (消えた範囲を円形で表示)
        if (erasing) {
            // Draws into the backing bitmap through this.canvas, not into the onDraw canvas.
            this.canvas.drawCircle(touchX, touchY, 60.0F, erasePaint);
        }

        // 描画したPath(線)をキャンバスに取り込む
        for (HashMap<String, Object> item : strokes) {
            Paint pen;
            Path stroke = (Path) item.get("path");
            // 塗りのペイントを生成
            if ((boolean) item.get("erase")) {
                // consider it as eraser
                pen = erasePaint;
            } else {
                // drawPaint is shared by all pen strokes, so its color is set for each stroke and
                // reset to customColor after the loop.
                drawPaint.setColor((Integer)pathColors.get(stroke));
                // consider it as a pen
                pen = drawPaint;
            }

            // キャンバスに取り込み
            canvas.drawPath(stroke, pen);
        }
        drawPaint.setColor(customColor);

        // The path in progress is not yet in strokes, so it is drawn last with the current mode
        // and color.
        canvas.drawPath(currentPath, this.erasing ? erasePaint : drawPaint);
    }


    // キャンバス生成
    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Runs before the first draw, which needs the bitmap. Each size change makes a new, empty
        // bitmap. A zero width or height makes createBitmap throw.
        super.onSizeChanged(w, h, oldw, oldh);
        // バッファーの領域を生成
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // キャンバスとバッファーを紐づけ
        canvas = new Canvas(bitmap);
    }


    /**
     * Consumes every event. listener must be a DecorateActivity set before the first touch,
     * because the end of this method casts to it.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        float xPos;
        float yPos;

        xPos = event.getX();
        yPos = event.getY();

        switch (event.getAction()) {
            // 押した時
            case MotionEvent.ACTION_DOWN:
                // 線分格納用リストをリセット
                undonePaths.clear();
                undoneStrokes.clear();
                // 筆座標リセット
                currentPath.reset();
                // 筆座標をセット
                currentPath.moveTo(xPos, yPos);
                // 筆座標リセット
                touchX = xPos;
                touchY = yPos;
                // 再描画
                invalidate();
                break;

            // 移動中は繰り返し呼ばれる
            case MotionEvent.ACTION_MOVE:
                // タッチ座標位置が4ピクセル以上の場合のみ処理
                if (Math.abs(xPos - touchX) >= 4 || Math.abs(yPos - touchY) >= 4) {

                    // ノード座標設定
                    currentPath.quadTo(touchX, touchY, (xPos + touchX) / 2, (yPos + touchY) / 2);


                    // Each quadTo uses the previous point as control and ends halfway to the new
                    // one, which smooths the line. For example, from (0,0) to (10,4) the segment
                    // ends at (5,2).
                    touchX = xPos;
                    touchY = yPos;
                }
                // キャンバスを再描画
                invalidate();
                break;

            // 離した時
            case MotionEvent.ACTION_UP:
                // 座標をセット
                currentPath.lineTo(touchX, touchY);

                // 線分格納用
                HashMap<String, Object> item = new HashMap<>();
                // This Path object is both a key in pathColors and an entry in paths, so it is
                // never reused; a new Path replaces it below.
                item.put("path", currentPath);
                // 消しゴムの使用有無
                item.put("erase", erasing);

                strokes.add(item);

                // Pathリストへ追加
                this.paths.add(currentPath);
                // Path(線)ごとのカラーを設定
                this.pathColors.put(currentPath, customColor);

                // Pathをリセット
                currentPath = new Path();
                currentPath.reset();
                // キャンバスを再描画
                invalidate();
                break;

        }

        // Undo ボタンの表示を更新
        ((DecorateActivity)this.listener).updateUndoVisibility();
        // Returning true keeps the MOVE and UP events of the gesture coming to this view.
        return true;
    }


    public void setClickListener(final ItemSelectListener listener) {
        this.listener = listener;
    }

    public void setCustomColor(int customColor) {
        // Applies to the path being drawn and to strokes finished later. Finished strokes keep
        // their stored color.
        this.customColor = customColor;
        drawPaint.setColor(customColor);
    }


}
