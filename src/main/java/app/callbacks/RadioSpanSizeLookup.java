/*
 * Gives the grid the number of columns each position spans, looking the row up in the radio
 * gallery's displayedItems.
 */
package app.callbacks;

import androidx.recyclerview.widget.GridLayoutManager;

import com.bratetra.mycam.gallery.GalleryRadioActivity;

public final class RadioSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    public final GalleryRadioActivity activity;

    public RadioSpanSizeLookup(GalleryRadioActivity activity) {
        this.activity = activity;
    }

    // date header rows take the full width of the grid
    @Override // androidx.recyclerview.widget.GridLayoutManager.SpanSizeLookup
    public int getSpanSize(int i) {
        // The isEmpty check short-circuits, so get(i) is not reached on an empty list; every other
        // row takes one span.
        if (!this.activity.displayedItems.isEmpty() && this.activity.displayedItems.get(i).viewType == 0) {
            return 3;
        }
        return 1;
    }
}
