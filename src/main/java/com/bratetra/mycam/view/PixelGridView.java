package com.bratetra.mycam.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws numColumns x numRows cells as white lines over the preview.
 */
public class PixelGridView extends View {
    public int numColumns, numRows;
    public final Paint paint = new Paint();

    public PixelGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2);
    }

    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
        invalidate();
    }

    public void setNumRows(int numRows) {
        this.numRows = numRows;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        for (int i = 1; i < numColumns; i++) {
            canvas.drawLine(width * i / numColumns, 0, width * i / numColumns, height, paint);
        }
        for (int i = 1; i < numRows; i++) {
            canvas.drawLine(0, height * i / numRows, width, height * i / numRows, paint);
        }
    }
}
