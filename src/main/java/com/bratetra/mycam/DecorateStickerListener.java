/*
 * Carries a DecorateActivity, which StickerClickListener gets by casting the adapter's listener to
 * this type.
 */
package com.bratetra.mycam;

public final class DecorateStickerListener implements StickerAdapter.StickerListener {
    public final DecorateActivity activity;

    public DecorateStickerListener(DecorateActivity activity) {
        this.activity = activity;
    }
}
