package com.bratetra.mycam;

import android.view.View;

public final class FontDoneClickListener implements View.OnClickListener {
    public final FontAdapter adapter;
    public final int position;

    public FontDoneClickListener(FontAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    /**
     * This makes the same selection call as a name tap, but with true, and does nothing while no
     * listener is set.
     */
    @Override
    public final void onClick(View view) {
        FontAdapter.FontListener fontListener = adapter.listener;
        if (fontListener != null) {
            fontListener.onFontClick(position, true);
        }
    }
}
