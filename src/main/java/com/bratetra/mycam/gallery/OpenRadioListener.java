/*
 * Opens GalleryRadioActivity for one row, passing its saveDate, date format strings and radioMode
 * as extras alongside fixed values for act_gal and mode_gallery.
 */
package com.bratetra.mycam.gallery;

import android.content.Intent;
import android.view.View;

import com.bratetra.mycam.model.MyGallVo;

public final class OpenRadioListener implements View.OnClickListener {
    public final MyGallVo vo;

    public OpenRadioListener(MyGallVo vo) {
        this.vo = vo;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(v.getContext(), GalleryRadioActivity.class);
        // The view's context need not be an Activity, and starting an activity from a non-Activity
        // context requires the new-task flag.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("act_gal", "single");
        intent.putExtra("mode_gallery", "image");
        intent.putExtra("saveDate", this.vo.saveDate);
        intent.putExtra("dateFormatStr", this.vo.dateFormatStr);
        intent.putExtra("dateGroupFormatStr", this.vo.dateGroupFormatStr);
        intent.putExtra("radioMode", this.vo.radioMode);
        v.getContext().startActivity(intent);
    }
}
