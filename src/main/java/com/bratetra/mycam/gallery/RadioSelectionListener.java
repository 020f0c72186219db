/*
 * Copies the checkbox state into a row's isSeleted flag. RadioGalleryAdapter attaches one per
 * bind, though it keeps that checkbox hidden.
 */
package com.bratetra.mycam.gallery;

import android.widget.CompoundButton;

import com.bratetra.mycam.model.MyGallVo;

public final class RadioSelectionListener implements CompoundButton.OnCheckedChangeListener {
    public final MyGallVo vo;

    public RadioSelectionListener(MyGallVo vo) {
        this.vo = vo;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.vo.isSeleted = isChecked;
    }
}
