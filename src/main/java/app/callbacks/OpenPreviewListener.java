/*
 * Click handler that opens a photo preview from the radio gallery. It closes the popup, copies the
 * sdcardPath of every MyGallVo in fileList into a string list, and passes that list with the
 * selected index to launchTakedPhoto.
 */
package app.callbacks;

import android.os.Bundle;
import android.view.View;

import com.bratetra.mycam.gallery.GalleryRadioActivity;
import com.bratetra.mycam.model.MyGallVo;

import java.util.ArrayList;

public final class OpenPreviewListener implements View.OnClickListener {
    public final GalleryRadioActivity activity;

    /**
     * The list is held by reference as given, so changes made to it before the click are what the
     * preview receives.
     */
    public final ArrayList fileList;

    public final int selectedIndex;

    public OpenPreviewListener(GalleryRadioActivity galleryRadioActivity, ArrayList arrayList, int index) {
        this.activity = galleryRadioActivity;
        this.fileList = arrayList;
        this.selectedIndex = index;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.popupWindow.dismiss();
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < this.fileList.size(); i++) {
            paths.add(((MyGallVo) this.fileList.get(i)).sdcardPath);
        }
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("fileList", paths);
        bundle.putString("galleryYN", "Y");
        bundle.putInt("selIdx", this.selectedIndex);
        // selName repeats the path at selIdx, and since paths were added in list order both name
        // the same entry. An index outside fileList throws here, after the popup is already
        // closed.
        bundle.putString("selName", ((MyGallVo) this.fileList.get(this.selectedIndex)).sdcardPath);
        this.activity.launchTakedPhoto(this.activity, bundle);
    }
}
