// Stand-in for the ad SDK's banner handler (com.obnovia.sdk.views.MyBannerHandler), which the repo
// lacks. Only the members MyBanner calls.
package com.obnovia.sdk.views;

import android.webkit.WebView;

public interface MyBannerHandler {
    void onCloseBannerResult(WebView webView);

    void processFail(String message);
}
