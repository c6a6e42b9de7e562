/*
 * Shows the privacy policy page in a WebView with JavaScript, zoom and overview mode on; its URL
 * is the one SplashActivity4kWalls stored under URL_PRIACY_POLICY. Links followed inside the page
 * load in the same WebView. Both the back icon and the system back key leave through onBackPressed
 * with a slide-out animation.
 */
package com.obvenex.autowallpaperchanger.activity;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import locale.LocaleContextWrapper;
import app.helpers.AppUtils;
import app.helpers.StatusBarUtil;

import com.obvenex.autowallpaperchanger.R;

// PrivacyActivity4kWalls class displays a privacy policy webview.
public class PrivacyActivity4kWalls extends AppCompatActivity {

    public ImageView backButton;
    public WebView webView;
    public AppUtils preferences;

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    @Override
    public final void onBackPressed() {
        // super begins finishing the activity, and the next call replaces the default exit
        // animation with a slide to the right.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = new AppUtils(this);
        StatusBarUtil.setStatusBarColor(this, "#505050");
        setContentView(R.layout.activity_instruction);

        backButton = findViewById(R.id.imgBack);

        webView = findViewById(R.id.wvWebView);
        webView.setWebChromeClient(new PrivacyChromeClient());
        webView.setWebViewClient(new PrivacyWebViewClient());
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setJavaScriptEnabled(true);

        // The URL is read from preferences once, at creation, so it reflects the last config load
        // on the splash screen.
        webView.loadUrl(preferences.getStringPref("URL_PRIACY_POLICY"));

        // Handle the back button click.
        backButton.setOnClickListener(view -> onBackPressed());
    }

    /**
     * Empty progress callback; nothing on screen follows page loading.
     */
    public final class PrivacyChromeClient extends WebChromeClient {
        @Override
        public final void onProgressChanged(WebView view, int progress) {
        }
    }

    // PrivacyWebViewClient class handles opening the urls on webview.
    public final class PrivacyWebViewClient extends WebViewClient {

        @Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps clicked links inside this WebView
            // instead of handing them to another app.
            view.loadUrl(url);
            return true;

        }
    }
}
