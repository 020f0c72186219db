package event;

import android.os.Bundle;

/**
 * Posted on EventBus when the gallery or the main screen's GIF frames must be reloaded.
 */
public class GalleryRefreshEvent {
    public final Bundle bundle;

    public GalleryRefreshEvent(Bundle bundle) {
        this.bundle = bundle;
    }
}
