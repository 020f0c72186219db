// Stand-in for the ad SDK's banner listener (ads.WebBannerListener), which the repo lacks. The
// gallery hands it to MyBanner; with no ad SDK here it does nothing.
package ads;

import android.webkit.WebView;

import com.obnovia.sdk.views.MyBannerHandler;

public class WebBannerListener implements MyBannerHandler {
    @Override
    public void onCloseBannerResult(WebView webView) {
    }

    @Override
    public void processFail(String message) {
    }
}
