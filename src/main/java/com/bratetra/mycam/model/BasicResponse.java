package com.bratetra.mycam.model;

/**
 * Reply of the banner API: code 1 means url holds a page to show.
 */
public class BasicResponse {
    public int code;
    public String url;

    public int getCode() {
        return code;
    }

    public String getUrl() {
        return url;
    }
}
