package app.ui;

import android.graphics.Typeface;
import android.view.View;

/**
 * Holds position, view and typeface; the constructor leaves number at 0.
 */
public final class TextStyleHolder {
    public View view;
    public int x;
    public int y;
    public long number;
    public Typeface typeface;

    public TextStyleHolder(View view, int x, int y, Typeface typeface) {
        this.view = view;
        this.x = x;
        this.y = y;
        this.typeface = typeface;
    }


}
