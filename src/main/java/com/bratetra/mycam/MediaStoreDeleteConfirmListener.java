package com.bratetra.mycam;

// 照片路径确认处理
public final class MediaStoreDeleteConfirmListener implements AlertDialogHelper.ConfirmCallback {

    public final TakedPhotoActivity.PhotoPagerAdapter outer;
    public final String path;

    public MediaStoreDeleteConfirmListener(TakedPhotoActivity.PhotoPagerAdapter outer, String path) {
        this.outer = outer;
        this.path = path;
    }

    // --- 任务处理
    @Override
    public final void onConfirm() {
        // Only confirm acts, passing the stored path to deleteFromMediaStore; cancel does nothing.
        outer.getActivity().deleteFromMediaStore(path);
    }

    @Override
    public final void onCancel() {

    }
}
