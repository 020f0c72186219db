/*
 * Runs when a photo delete is confirmed. It removes the photo at the saved position from the
 * activity's file list, refreshes the pager and the "current / total" counter, posts a
 * GalleryRefreshEvent so the gallery preview drops the same index, and closes the activity once no
 * photos remain. Cancelling does nothing.
 */
package com.bratetra.mycam;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import event.GalleryRefreshEvent;

import org.greenrobot.eventbus.EventBus;

// 照片删除确认处理
public final class PhotoDeleteConfirmListener implements AlertDialogHelper.ConfirmCallback {

    /**
     * Adapter of the photo pager, used only to reach its TakedPhotoActivity.
     */
    public final TakedPhotoActivity.PhotoPagerAdapter outer;
    public final int position;

    public PhotoDeleteConfirmListener(TakedPhotoActivity.PhotoPagerAdapter outer, int position) {
        this.outer = outer;
        this.position = position;
    }

    // --- 任务处理
    @Override
    public final void onConfirm() {
        // position 可能已超出列表范围，先做判断
        TakedPhotoActivity takedPhotoActivity = outer.getActivity();
        // If three photos exist and position is 1, the photo is removed and the list shrinks to
        // two.
        if (position < takedPhotoActivity.fileList.size()) {
            // 图片从图片集移除
            takedPhotoActivity.fileList.remove(position);
            // 通知适配器数据集已改变
            // This notification runs only after the removal, so it sees the shortened list.
            takedPhotoActivity.pagerAdapter.notifyDataSetChanged();
            // 更新计数文本
            int current = ((ViewPager) takedPhotoActivity.findViewById(R.id.image_pager)).getCurrentItem();
            // For example, with two photos left and the pager on index 0, the text reads "1 / 2".
            // The pager is read again because the current item can change after
            // notifyDataSetChanged.
            takedPhotoActivity.fileCountText.setText((current + 1) + " / " + takedPhotoActivity.fileList.size());
            // 通知图库预览移除指定项
            Bundle bundle = new Bundle();
            bundle.putString("gif_prv_del", "Y");
            bundle.putInt("gif_prv_del_pos", position);
            // The "Y" flag and the removed index are sent together in the bundle, so receivers can
            // remove the matching preview item.
            EventBus.getDefault().post(new GalleryRefreshEvent(bundle));
            // 最后一张删除后自动退出
            if (takedPhotoActivity.fileList.size()==0) {
                // This runs after the event is posted, so the gallery is updated even when the
                // activity closes.
                takedPhotoActivity.finish();
            }
        }
    }

    /**
     * Declining the dialog leaves the list and the pager untouched.
     */
    @Override
    public final void onCancel() {

    }
}
