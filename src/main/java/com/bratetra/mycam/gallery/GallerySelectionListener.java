/*
 * Copies the checkbox state into a row's isSeleted flag, which GalleryAdapter.getSelectedItems
 * reads; a new instance is attached on each bind.
 */
package com.bratetra.mycam.gallery;

import android.widget.CompoundButton;

import com.bratetra.mycam.model.MyGallVo;

public final class GallerySelectionListener implements CompoundButton.OnCheckedChangeListener {
    public final MyGallVo vo;

    public GallerySelectionListener(MyGallVo vo) {
        this.vo = vo;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.vo.isSeleted = isChecked;
    }
}
