/*
 * Flips one row's selection on tap in select mode, updating both the checkbox and the item's
 * isSeleted flag.
 */
package com.bratetra.mycam.gallery;

import android.view.View;

import com.bratetra.mycam.model.MyGallVo;

public final class ToggleSelectListener implements View.OnClickListener {
    public final MyGallVo vo;
    public final GalleryAdapter.ItemViewHolder holder;

    public ToggleSelectListener(MyGallVo vo, GalleryAdapter.ItemViewHolder holder) {
        this.vo = vo;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        boolean newState;
        if (this.vo.isSeleted) {
            // setChecked fires the row's checkbox listener, which writes the same flag; the
            // assignment below sets it again regardless.
            this.holder.checkBox.setChecked(false);
            newState = false;
        } else {
            this.holder.checkBox.setChecked(true);
            newState = true;
        }
        this.vo.isSeleted = newState;
    }
}
