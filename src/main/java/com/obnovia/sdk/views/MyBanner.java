/*
 * A WebView banner that loads an ad page and sends link clicks out to Chrome. startWebView loads
 * the page, and every later navigation passes through BannerViewClient to init. There, URLs
 * without a scheme and pages on host "adpks.kr" stay inside the view. Any other URL is launched as
 * a Chrome intent, after which the MyBannerHandler is told to close the banner. The handler comes
 * from one constructor or from setJobsBannerResponse and must be present before any link leaves
 * the view.
 */
package com.obnovia.sdk.views;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URISyntaxException;

public class MyBanner extends WebView {
    /**
     * Always refers to this view itself; settings and loading go through it.
     */
    public WebView webView;
    public MyBannerHandler handler;
    public Context context;
    public String url;

    /**
     * The two layout constructors leave handler null, so setJobsBannerResponse must supply it
     * before a link is opened externally, since init calls it without a check.
     */
    public MyBanner(Context context,  AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
        this.context = context;
        this.webView = MyBanner.this;
        setupWebView();
    }

    public MyBanner(Context context,  AttributeSet attrs ) {
        super( context, attrs );
        this.context = context;
        this.webView = MyBanner.this;
        setupWebView();
    }

    public MyBanner(Context context, MyBannerHandler handler) {
        super( context );
        this.context = context;
        this.webView = MyBanner.this;
        this.handler = handler;
        setupWebView();
    }

    /**
     * Runs from every constructor so that settings and both clients are in place before
     * startWebView loads anything.
     */
    public final void setupWebView(){
        int sdk = Build.VERSION.SDK_INT;
        this.getSettings().setJavaScriptEnabled(true);
        // setSafeBrowsingEnabled exists only from API 26 (Android O), hence the version check.
        if (sdk >= Build.VERSION_CODES.O) {
            this.webView.getSettings().setSafeBrowsingEnabled(true);
        }
        this.webView.getSettings().setDatabaseEnabled(true);
        this.webView.getSettings().setAllowContentAccess(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        // LOAD_NO_CACHE fetches every resource from the network instead of reusing cached copies.
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.setWebViewClient(new BannerViewClient(MyBanner.this));
        this.webView.setWebChromeClient(new BannerChromeClient());
    }

    /**
     * 스킴이 있는 URL을 크롬 인텐트로 열고 배너를 닫음
     */
    public final boolean init(String url) {

        // The return value follows shouldOverrideUrlLoading: false lets the WebView load the URL
        // itself, true means it was handled here.
        if (url == null){
            url = "";
        }
        Uri uri = Uri.parse(url);
        try {
            // Parsing as an intent URI resolves "intent:" links to the scheme they carry; an empty
            // scheme, the "adpks.kr" host or a parse failure all leave loading to the WebView.
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            if (TextUtils.isEmpty(intent.getData().getScheme())) {
                return false;
            }else if(uri == null){
                return false;
            }else if (TextUtils.equals("adpks.kr", uri.getHost())) {
                return false;
            }
        } catch (URISyntaxException e) {
            return false;
        }

        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            if (intent != null) {
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setPackage("com.android.chrome");
                // Clearing component and selector leaves only the package and the BROWSABLE
                // category to pick the target, so the URL cannot name another activity directly;
                // FLAG_ACTIVITY_NEW_TASK is needed when context is not an Activity.
                intent.setComponent(null);
                intent.setSelector(null);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                this.handler.onCloseBannerResult(webView);
            }
        } catch (URISyntaxException | ActivityNotFoundException e) {
            // If Chrome is missing, the ActivityNotFoundException is caught and true is still
            // returned, so the page neither loads the URL nor closes.
            return true;
        }
        return true;
    }

    public void setJobsBannerResponse(MyBannerHandler handler){
        this.handler = handler;
    }

    public void startWebView(String url){
        this.url = url;
        try {
            if(this.webView == null){
                this.handler.processFail("webView is null!!");
            }else {
                this.webView.loadUrl(this.url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class BannerViewClient extends WebViewClient {
        public final MyBanner owner;
        public BannerViewClient(MyBanner owner) {
            this.owner = owner;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // API 24 and later pass a request object, while older versions call the String
            // overload below; both end in init.
            return owner.init(request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return owner.init(url);
        }

        /**
         * Load errors are ignored here and never reach the handler.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Uri uri = Uri.parse(url);
            // Only on "adpks.kr" pages is the body's innerHTML read through script, and the
            // callback leaves the returned string unused.
            if(uri != null && TextUtils.equals("adpks.kr", uri.getHost())){
                view.evaluateJavascript(
                        "(function() { return document.getElementsByTagName('body')[0].innerHTML; })();",
                        new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {

                            }
                        });
            }

            super.onPageFinished(view, url);
        }
    }

    /**
     * Console messages get the default WebChromeClient handling.
     */
    public class BannerChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
            return super.onConsoleMessage(cm);
        }

    }
}
