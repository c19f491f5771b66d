/*
 * Opens a page in a full-screen WebView. loadUrl packs the address and title into Intent extras,
 * and onCreate reads them back to set the title and load the page.
 */
package com.zy.privacy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a page with its title in the action bar; links open inside the same WebView.
 */
public class WebViewActivity extends Activity {
    /**
     * These keys are shared by loadUrl and onCreate, so both sides must use the same names for the
     * extras to be found.
     */
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";

    public static void loadUrl(Activity activity, String url, String title) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        WebView webView = new WebView(this);
        // The default client keeps navigation in this view; without a client set, clicked links
        // would go to another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
