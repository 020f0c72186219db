/*
 * Consumes every touch, so views behind the loading overlay never receive one.
 */
package com.bratetra.mycam;

import android.view.MotionEvent;
import android.view.View;

public final class TouchBlockListener implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
