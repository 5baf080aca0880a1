/*
 * Hosts a help page in a WebView inside an activity that first binds to MainService and only then
 * starts loading. Once the service connects, the page is either loaded straight from the
 * KEY_HELP_URL extra or handed to the legal documents manager through HelpViewerTermsCallback when
 * the retrieve-from-JSON extra is set. The nested client sends mailto and PDF links to outside
 * apps and loads all other links itself with BaseRequest headers. It also works with onBackPressed
 * through the goingBack flag to skip back past the first followed URL.
 */
package com.hp.wearable_template_app.activity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.settings.AppUtils;
import app.request.base.BaseRequest;
import app.activity.callbacks.HelpViewerTermsCallback;
import app.decommission.LocationPermissionActivity;

import com.hp.controller.MainService;
import com.hp.wearable.tommy.R;

public class HelpViewerActivity extends LocationPermissionActivity {

    /**
     * Set only while bound: assigned in onServiceConnected and cleared on disconnect and in
     * onDestroy.
     */
    public MainService service;

    /**
     * Read from the intent in onCreate and loaded by setUpWebView; also the fallback target when a
     * page title reports "Not Found".
     */
    public String helpUrl;
    public WebView webView;
    public HelpWebViewClient webClient;
    public String docId;
    public boolean retrieveUrlFromJson;
    /**
     * Static, so the flag is shared by every instance of this activity; it marks that the current
     * load is the repeat of a URL containing '#'.
     */
    public static boolean fragmentLoading;

    /**
     * Bound through the application context in onCreate, so onDestroy must unbind through the same
     * context.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            MainService.LocalBinder localBinder = (MainService.LocalBinder) binder;

            HelpViewerActivity activity = HelpViewerActivity.this;
            activity.service = localBinder.getService();
            // The overlay stays up until page progress passes 90, a page finishes, or a load error
            // is reported.
            activity.showLoadingOverlay();
            boolean keepTrying = activity.retrieveUrlFromJson;
            if (keepTrying) {
                activity.service.getLegalDocsManager().loadTerms(new HelpViewerTermsCallback(activity));
            } else {
                activity.setUpWebView();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            service = null;
        }
    };

    /**
     * Requires webView from onCreate and runs only after the service connects. History and cache
     * are cleared so pages from an earlier visit are not reused, and the background is made fully
     * transparent.
     */
    public final void setUpWebView () {
        webView.setBackgroundColor(0x00000000);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.clearHistory();
        webView.clearCache(true);
        webClient = new HelpWebViewClient();
        webView.setWebViewClient(webClient);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Hides the overlay early, at 91 percent or more, instead of waiting for
                // onPageFinished.
                if (progress > 90) {
                    hideLoadingOverlay();
                }
            }
            @Override
            public void onReceivedTitle(WebView view, String title) {
                String.format("getLoginUrl.onComplete.onReceivedTitle(%s)", title);
                super.onReceivedTitle(view, title);
                // When a followed page comes back titled "Not Found", the view falls back to
                // helpUrl; the URL comparison stops this from looping if helpUrl itself has that
                // title.
                if (title.contains("Not Found") && !view.getUrl().equals(helpUrl)) {
                    view.loadUrl(helpUrl, BaseRequest.buildHeaders());
                }
            }
        });
        webView.loadUrl(helpUrl, BaseRequest.buildHeaders());
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            if (webClient != null) {
                webClient.goingBack = true;
            }
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_help);
        // Any of these extras may be absent: the strings then come back null and the boolean
        // defaults to false.
        helpUrl = getIntent().getStringExtra("KEY_HELP_URL");
        String helpTitle = getIntent().getStringExtra("KEY_HELP_TITLE");
        retrieveUrlFromJson = getIntent().getBooleanExtra("KEY_HELP_RETRIEVE_URL_FROM_JSON", false);
        docId = getIntent().getStringExtra("KEY_HELP_DOC_ID");
        AppUtils.setupToolbar(this, helpTitle, null, true);
        webView = findViewById(R.id.webview_content);
        Intent intent = new Intent(this, MainService.class);
        getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        getApplicationContext().unbindService(serviceConnection);
        service = null;
        super.onDestroy();
    }

    /**
     * Shares webView, helpUrl and the overlay methods of the enclosing activity.
     */
    public class HelpWebViewClient extends WebViewClient {
        /**
         * Holds the first URL seen by shouldOverrideUrlLoading, after the https rewrite, and is
         * never reset afterwards.
         */
        public String firstUrl = null;
        public boolean goingBack = false;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            String.format("getLoginUrl.onComplete.onPageStarted(%s)", url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            String.format("getLoginUrl.onComplete.onPageFinished(%s)", url);
            // After a back press, landing on firstUrl triggers a second goBack so that page is
            // skipped. goingBack is cleared only in this branch, so it stays set across other
            // finishes.
            if (goingBack && url.equals(firstUrl)) {
                webView.goBack();
                goingBack = false;
            } else {
                super.onPageFinished(view, url);
                hideLoadingOverlay();
                // Pages with # in the URL are loaded a second time
                if (url.contains("#") && !fragmentLoading) {
                    webView.loadUrl(url);
                    fragmentLoading = true;
                } else {
                    fragmentLoading = false;
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            hideLoadingOverlay();
        }

        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!url.contains("isaac") && !url.contains("masterpolicy")) {
                url = url.replace("http://", "https://");
            }
            String.format("HelpViewerActivity.shouldOverrideUrlLoading(%s)",url);
            if (firstUrl == null) {
                firstUrl = url;
            }
            super.shouldOverrideUrlLoading(view, url);
            if (url.startsWith("mailto:")) {
                try {
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    startActivity(emailIntent);
                } catch (ActivityNotFoundException e) {
                    AppUtils.showCenteredToast(getApplicationContext(),
                            getApplicationContext().getString(R.string.email_not_configured_message));
                }
            } else if (url.endsWith(".pdf")) {
                try {
                    Intent browsePdfIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browsePdfIntent);
                } catch (ActivityNotFoundException e) {
                    AppUtils.showCenteredToast(getApplicationContext(),
                            getApplicationContext().getString(R.string.no_browser_configured));
                }
            } else {
                view.loadUrl(url, BaseRequest.buildHeaders());
            }
            // Always returning true keeps the WebView from loading the URL itself: it was already
            // handed to an outside app or loaded above with the request headers.
            return true;
        }


    }
}
