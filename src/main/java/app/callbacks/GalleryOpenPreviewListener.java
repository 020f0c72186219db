package app.callbacks;

import android.view.View;

import com.bratetra.mycam.gallery.MyGalleryActivity;

import java.util.ArrayList;

/**
 * Opens the detail view for the item chosen from the popup.
 */
public final class GalleryOpenPreviewListener implements View.OnClickListener {
    public final int selectedIndex;

    public final ArrayList items;
    public final MyGalleryActivity activity;

    /**
     * The index and list are captured here, not when the user clicks.
     */
    public GalleryOpenPreviewListener(MyGalleryActivity activity, int index, ArrayList arrayList) {
        this.activity = activity;
        this.selectedIndex = index;
        this.items = arrayList;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.activity.popupWindow.dismiss();
        MyGalleryActivity.openDetail(this.activity, this.selectedIndex, this.items);
    }
}
