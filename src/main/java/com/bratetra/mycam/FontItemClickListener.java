package com.bratetra.mycam;

import android.view.View;

public final class FontItemClickListener implements View.OnClickListener {
    public final FontAdapter adapter;
    public final int position;

    public FontItemClickListener(FontAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    /**
     * The adapter's listener must already be set here; false marks a tap on the
     * name.
     */
    @Override
    public final void onClick(View view) {
        adapter.listener.onFontClick(position, false);
    }
}
