/*
 * Glide target that picks a PhotoView's layout from the loaded image's shape. When the image's
 * width-to-height ratio, rounded to three decimals, is within 0.002 of CameraUtils.ratio, the view
 * fills its parent with center crop; otherwise it gets back the layout params captured from the
 * page layout. onLoadCleared does nothing, so the last drawable stays in the view.
 */
package com.bratetra.mycam;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.ui.CameraUtils;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import io.getstream.photoview.PhotoView;

public final class PhotoTarget extends CustomTarget<Drawable> {
    public final PhotoView photo;
    public final ConstraintLayout.LayoutParams layoutParams;

    public PhotoTarget(PhotoView photo, ConstraintLayout.LayoutParams layoutParams) {
        this.photo = photo;
        this.layoutParams = layoutParams;
    }

    @Override
    public final void onLoadCleared(Drawable placeholder) {
    }

    @Override
    public final void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        double width = resource.getIntrinsicWidth();
        double height = resource.getIntrinsicHeight();
        // Rounds the ratio to three decimals; for example a 4032x3024 image gives 1.3333…, then
        // 1333, then 1.333.
        double imageRatio = Math.round((width * 1.0)/(height * 1.0) * 1.0 * 1000)/1000.0;
        double dif = Math.abs(imageRatio - CameraUtils.ratio);
        // Rounding the difference too removes floating-point tails, so a gap of 0.0019999 becomes
        // 0.002 and still passes the test below.
        double roundedDiff = Math.round(dif * 1.0*1000)/1000.0;

        // fill the view when the image matches the camera ratio
        if (imageRatio == CameraUtils.ratio || roundedDiff <= 0.002) {
            photo.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        else {
            // In this branch the scale type is left as it was; only the saved params are put back.
            photo.setLayoutParams(layoutParams);
        }
        photo.setImageDrawable(resource);
    }
}
