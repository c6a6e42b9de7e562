/*
 * Shows a help page in a WebView, loading the URL stored under the URL_GET_HELP preference with
 * JavaScript and zoom enabled. Links inside the page load in the same WebView. The back key or the
 * back arrow closes the screen with a slide animation.
 */
package com.obvenex.autowallpaperchanger.activity;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.helpers.AppUtils;
import app.helpers.StatusBarUtil;
import locale.LocaleContextWrapper;

import com.obvenex.autowallpaperchanger.R;

public class InstructionActivity4kWalls extends AppCompatActivity {
   
   private ImageView backButton;
   private WebView webView;

   public AppUtils appUtils;

   @Override
   protected void attachBaseContext(Context newBase) {
      super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
   }

   @Override
   public void onBackPressed() {
      super.onBackPressed();
      overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
      finish();
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      appUtils = new AppUtils(this);
      StatusBarUtil.setStatusBarColor(this, "#505050");
      setContentView(R.layout.activity_instruction);

      backButton = findViewById(R.id.imgBack);
      webView = findViewById(R.id.wvWebView);
      webView.setWebChromeClient(new InstructionChromeClient());
      webView.setWebViewClient(new InstructionWebViewClient());

      webView.getSettings().setLoadWithOverviewMode(true);
      webView.getSettings().setSupportZoom(true);
      webView.getSettings().setJavaScriptEnabled(true);
      // The address comes from preferences, so this screen shows whichever URL was last saved
      // under that key.
      webView.loadUrl(appUtils.getStringPref("URL_GET_HELP"));

      backButton.setOnClickListener(v -> onBackPressed());
   }

   /**
    * Loading the URL itself and returning true keeps every navigation inside this WebView instead
    * of handing it to another app.
    */
   private class InstructionWebViewClient extends WebViewClient {
       @Override
       public boolean shouldOverrideUrlLoading(WebView view, String url) {
           view.loadUrl(url);
           return true;
       }

       @Override
       public void onPageFinished(WebView view, String url) {
           super.onPageFinished(view, url);
       }
   }

    /**
     * Overrides progress reporting with an empty body, so load progress is not shown anywhere.
     */
    private class InstructionChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }
    }
}
