// Stand-in for the obnovia ad SDK's API entry (the SDK and its ad server are not available). It
// keeps the ad ID it is given and otherwise does nothing.
package com.obnovia.sdk.api;

import android.content.Context;

public class JjAPI {
    public static String googleAdId = "";

    public static void init(Context context) {
    }

    public static void setGoogleAdId(Context context, String adId) {
        googleAdId = adId;
    }

    public static void getAdinfo(Context context, String packageName) {
    }
}
