/*
 * Tells the grid how many columns each adapter position spans, looking the row up in the gallery
 * activity's galleryItems list.
 */
package app.callbacks;

import androidx.recyclerview.widget.GridLayoutManager;

import com.bratetra.mycam.gallery.MyGalleryActivity;

public final class GallerySpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    public final MyGalleryActivity activity;

    public GallerySpanSizeLookup(MyGalleryActivity activity) {
        this.activity = activity;
    }

    // date header rows take the full width of the grid
    @Override // androidx.recyclerview.widget.GridLayoutManager.SpanSizeLookup
    public int getSpanSize(int i) {
        // The empty check short-circuits, so get(i) is not reached on an empty list; every other
        // row, viewType 1 included, takes one span.
        if (!this.activity.galleryItems.isEmpty() && this.activity.galleryItems.get(i).viewType == 0) {
            return 3;
        }
        return 1;
    }
}
