package app.legal;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import androidx.appcompat.app.AppCompatActivity;

import app.settings.AppUtils;
import app.request.base.BaseRequest;
import app.decommission.DecommissionActivity;

import com.hp.wearable.tommy.R;
import com.hp.wearable_template_app.activity.LegalDocumentsActivity;

/**
 * The legal display fragment.
 */
public class LegalViewerFragment extends Fragment implements LegalDocumentsActivity.ConsentCallback {
    /**
     * The underlying view.
     */
    public WebView webView;
    public LegalWebViewClient webViewClient;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_legal_viewer, container, false);

        String webURL = "";
        String webTitle = "";
        Bundle arg = getArguments();
        if (arg != null) {
            // Missing arguments give an empty title and an empty URL.
            webURL = arg.getString("WEB_URL", "");
            webTitle = arg.getString("WEB_TITLE", "");
        }
        AppUtils.setupToolbar((AppCompatActivity) getActivity(), webTitle, null, true);

        webView = (WebView) rootView.findViewById(R.id.webview_document);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        // Clearing history before the first load means `canGoBack` starts false for this document.
        webView.clearHistory();
        webView.clearCache(true);

        webViewClient = new LegalWebViewClient();
        webView.setWebViewClient(webViewClient);

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });

        // This direct load does not pass through `shouldOverrideUrlLoading`. As a result, it gets
        // no extra headers, and `startUrl` becomes the first link the user follows rather than
        // this URL.
        webView.loadUrl(webURL);
        return rootView;
    }

    /**
     * Goes back in the web view history if possible; returns whether it did.
     */
    @Override
    public boolean isConsentGiven() {
        // Returns true only when it consumed the back step inside the WebView.
        if (webView.canGoBack()) {
            webViewClient.navigatingBack = true;
            webView.goBack();
            return true;
        }
        return false;
    }

    public class LegalWebViewClient extends WebViewClient {

        public String startUrl = null;
        public boolean navigatingBack = false;

        @Override
        public void onPageFinished(WebView view, String url) {
            if (navigatingBack) {
                // Example: with history A → B → C and `startUrl` B, backing from C finishes on B
                // with the flag set, so B is skipped back to A. The return skips hiding the
                // overlay here; A's own finish hides it.
                if (url.equals(startUrl)) {
                    webView.goBack();
                    navigatingBack = false;
                    return;
                }
            }
            super.onPageFinished(view, url);
            DecommissionActivity activity = (DecommissionActivity) getActivity();
            if (activity != null) {
                activity.hideLoadingOverlay();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            DecommissionActivity activity = (DecommissionActivity) getActivity();
            if (activity != null) {
                activity.showLoadingOverlay();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
            String secureUrl = url;

            if (!url.contains("isaac") && !url.contains("masterpolicy")) {
                secureUrl = url.replace("http://", "https://");
            }

            if (startUrl == null) {
                // `startUrl` is set once, from the first intercepted link after its rewrite.
                startUrl = secureUrl;
            }

            // The superclass result is ignored. Returning true below stops the WebView from
            // loading the original URL itself.
            super.shouldOverrideUrlLoading(view, secureUrl);

            if (secureUrl.startsWith("mailto:")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(secureUrl));
                    LegalViewerFragment.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    AppUtils.showCenteredToast(getActivity().getApplicationContext(), getActivity().getApplicationContext().getString(R.string.email_not_configured_message));
                }
            } else if (secureUrl.endsWith(".pdf")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(secureUrl));
                    LegalViewerFragment.this.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    AppUtils.showCenteredToast(getActivity().getApplicationContext(), getActivity().getApplicationContext().getString(R.string.no_browser_configured));
                }
            } else {
                // Only links followed through here carry `BaseRequest.buildHeaders()`.
                view.loadUrl(secureUrl, BaseRequest.buildHeaders());
            }
            return true;
        }
    }
}
