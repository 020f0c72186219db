package com.bratetra.mycam.model;

import android.net.Uri;

/**
 * One gallery row: a photo or video (viewType 1) or a date header (viewType 0).
 */
public class MyGallVo {
    public int viewType;
    public long fileId;
    public String sdcardPath;
    public int size;
    public int width;
    public int height;
    public Uri uri;
    public String saveDate;
    public int radioOn;
    public String radioMode;
    public String dateFormatStr;
    public String dateGroupFormatStr;
    public int duration;
    public boolean isSeleted;
}
