// Stand-in for the obnovia ad SDK's settings (normally sent by its ad server). Values are read from
// the SharedPreferences file "ad_settings"; nothing writes it, so the end popup ("useEndPopup") stays
// off unless a test writes it there.
package com.obnovia.sdk.api;

import android.content.Context;

public class AdSettings {
    public static final AdSettings instance = new AdSettings();

    public static AdSettings getInstance() {
        return instance;
    }

    public int getInt(Context context, String key) {
        return context.getSharedPreferences("ad_settings", Context.MODE_PRIVATE).getInt(key, 0);
    }

    public String getString(Context context, String key) {
        return context.getSharedPreferences("ad_settings", Context.MODE_PRIVATE).getString(key, "");
    }
}
