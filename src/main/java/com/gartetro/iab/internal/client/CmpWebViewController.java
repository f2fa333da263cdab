/*
 * Creates the WebView that shows the consent notice and wires one client object into it as both
 * its WebViewClient and its JavaScript interface. The client is a chain of inner classes: error
 * reporting sits over request-based URL handling, which sits over delegation to the base client.
 * The delegating layer forwards saved preferences and load errors to the listener given to load.
 * The WebView is built on the application context, and the caller displays it through getWebView.
 */
package com.gartetro.iab.internal.client;

import android.annotation.TargetApi;
import android.content.Context;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.RequiresApi;

import com.gartetro.iab.GartetroCMPConfig;

public class CmpWebViewController {
    public interface CmpListener {
        void onConsentExpressed(String purposeConsentsString);

        void onLoadError(String errorFailingUrl);
    }

    private class DelegatingWebViewClient extends CmpWebViewClient {
        public DelegatingWebViewClient(Context context, WebView webView, GartetroCMPConfig config) {
            super(context, webView, config);
        }

        @Override
        protected void onErrorUrl(String url) {
            // Reads the listener at call time, so events that arrive before load, or while the
            // listener is null, are dropped.
            CmpListener listener = CmpWebViewController.this.listener;
            if (listener != null)
                listener.onLoadError(url);
        }

        @Override
        protected void onPreferenceSaved(String preferenceString) {
            CmpListener listener = CmpWebViewController.this.listener;
            if (listener != null)
                listener.onConsentExpressed(preferenceString);
        }
    }

    private class ErrorReportingWebViewClient extends UrlLoadingWebViewClient {

        public ErrorReportingWebViewClient(Context context, WebView webView, GartetroCMPConfig config) {
            super(context, webView, config);
        }

        @TargetApi(23)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only main-frame failures are reported, so failed images or scripts inside the page
            // are ignored. Reporting goes through onLoadError, so favicon URLs are still filtered.
            if (request.isForMainFrame())
                onLoadError(request.getUrl().toString());
        }

        @TargetApi(23)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // An HTTP error status on the main document, such as a 404, counts as a load error
            // here.
            if (request.isForMainFrame())
                onLoadError(request.getUrl().toString());
        }
    }

    private CmpWebViewClient createClient(Context context, WebView webView, GartetroCMPConfig config) {
        return new ErrorReportingWebViewClient(context, webView, config);
    }

    private CmpListener listener;

    private final WebView webView;

    public void load(String noticeUrl, CmpListener listener) {
        // The listener is stored before loading so that callbacks from this page find it. A later
        // load replaces it.
        this.listener = listener;
        webView.loadUrl(noticeUrl);
    }

    /**
     * The WebView the notice is loaded into, for the caller to show.
     */
    public WebView getWebView() {
        return webView;
    }

    public CmpWebViewController(Context context, GartetroCMPConfig config) {
        // Using the application context keeps the WebView from holding on to the caller's context.
        webView = new WebView(context.getApplicationContext());
        CmpWebViewClient client = createClient(context, webView, config);
        WebSettings s = webView.getSettings();
        s.setJavaScriptEnabled(true);
        // The same client object is the JavaScript interface named gartetro_sdk, so page scripts
        // call its emit, largePopup and smallPopup.
        webView.addJavascriptInterface(client, "gartetro_sdk");
        webView.setWebViewClient(client);
    }

    private class UrlLoadingWebViewClient extends DelegatingWebViewClient {
        public UrlLoadingWebViewClient(Context context, WebView webView, GartetroCMPConfig config) {
            super(context, webView, config);
        }

        @RequiresApi(api = 21)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Routes the request-based overload to the same handleUrl as the string overload.
            return handleUrl(view, String.valueOf(request.getUrl()));
        }
    }
}
