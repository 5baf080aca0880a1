/*
 * Shows the brand page from the default watch configuration in a WebView with JavaScript enabled,
 * and shows a progress bar while pages load. The headers from BaseRequest.buildHeaders are sent on
 * the first load and on every link followed.
 */
package com.hp.wearable_template_app.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.decommission.LocationPermissionActivity;
import app.model.config.WatchConfig;
import app.request.base.BaseRequest;
import app.settings.AppUtils;

import com.hp.wearable.tommy.R;

public class BrandUrlViewerActivity extends LocationPermissionActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand_url_viewer);

        WatchConfig config = WatchConfig.defaults;
        AppUtils.setupToolbar(this, config.brand, null, true);

        final ProgressBar progressBar = findViewById(R.id.progress_bar);
        progressBar.setProgress(0);

        WebView myWebView = findViewById(R.id.web_view);
        WebSettings settings = myWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        myWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Progress runs from 0 to 100. At 100 the bar hides; below that the bar shows the
                // value, so a new navigation brings it back.
                if (progress > 99) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progress);
                }
            }
        });
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url, BaseRequest.buildHeaders());
                // Returning true tells the WebView the load was handled here, so each link is
                // loaded only once, with the headers.
                return true;
            }
        });

        myWebView.loadUrl(config.brandUrl, BaseRequest.buildHeaders());
    }
}
