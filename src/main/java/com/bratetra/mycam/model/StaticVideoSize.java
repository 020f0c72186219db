package com.bratetra.mycam.model;

import android.util.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * The frame sizes the recorder and GIF maker offer; a camera size must match one of them.
 */
public class StaticVideoSize {
    public static List<Size> getStaticVideoSize() {
        List<Size> list = new ArrayList<>();
        list.add(new Size(1920, 1080));
        list.add(new Size(1440, 1080));
        list.add(new Size(1280, 720));
        list.add(new Size(1080, 1080));
        list.add(new Size(960, 720));
        list.add(new Size(720, 720));
        list.add(new Size(720, 480));
        list.add(new Size(640, 480));
        list.add(new Size(352, 288));
        list.add(new Size(320, 240));
        list.add(new Size(176, 144));
        return list;
    }
}
