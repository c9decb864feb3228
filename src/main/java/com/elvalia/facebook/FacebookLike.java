/*
 * Shows a full-screen WebView that opens a page URL read from a string resource, or a fixed
 * Twitter URL when the launching intent carries a true isTwitter extra. The chosen URL is kept in
 * a field so the nested client can load it again after a Facebook connect page finishes.
 */
package com.elvalia.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvalia.imagesavelib.R;

public class FacebookLike extends Activity {

    /**
     * Set in onCreate before any page loads; read again by LikeWebviewClient.
     */
    String redirectUrl;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        redirectUrl =  getString(R.string.facebook_redirect_url);

        // Without extras, the resource URL stays the one loaded.
        if(bundle != null){
            boolean isTwitter = bundle.getBoolean("isTwitter",false);
            if(isTwitter){
                redirectUrl = "https://twitter.com/examplestudio";
            }
        }

        WebView mWebView = new WebView(this);
        setContentView(mWebView);

        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSavePassword(false);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);

        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setBackgroundColor(0xff2e2e2e);
        mWebView.loadUrl(redirectUrl);
        mWebView.setWebViewClient(new LikeWebviewClient());
    }

    private class LikeWebviewClient extends WebViewClient {

        public LikeWebviewClient() {
            super();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d("TAG", "onPageFinished url: " + url);

            // Only URLs with this exact http prefix match; a match reloads the stored URL, and any
            // other URL gets default handling.
            if (url.startsWith("http://www.facebook.com/connect/connect_to_external_page_widget_loggedin.php")) {
                view.loadUrl(redirectUrl);
            } else {
                super.onPageFinished(view, url);
            }
        }

    }
}
