package com.bratetra.mycam;

import android.media.Image;
import android.media.ImageReader;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/**
 * Writes the captured JPEG to the cache file, then posts its bare name as message 10 (photo) or
 * 30 (GIF frame); a failure posts 2.
 */
public class ImageSaveListener implements ImageReader.OnImageAvailableListener {
    public final MainActivity activity;
    public final File file;
    public final String fileName;

    public ImageSaveListener(MainActivity activity, File file, String fileName) {
        this.activity = activity;
        this.file = file;
        this.fileName = fileName;
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        try (Image image = reader.acquireLatestImage(); FileOutputStream output = new FileOutputStream(file)) {
            // A JPEG image has a single plane holding the compressed data.
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            output.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
            activity.presenter.sendEmptyMessage(2);
            return;
        }
        reader.close();
        activity.presenter.sendMessage(activity.presenter.obtainMessage(activity.gifMode ? 30 : 10, fileName));
    }
}
