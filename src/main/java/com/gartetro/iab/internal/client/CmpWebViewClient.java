/*
 * Drives a consent notice page in a WebView. The page calls emit, largePopup and smallPopup from
 * JavaScript, and each call is posted to a Handler so it is handled on the thread that built this
 * object. The client answers by evaluating script that always starts with the stored SDK script.
 * When the page signals jsready, the stored configuration and saved preferences are pushed into
 * it, and csready sets a flag that the dismiss checks read. On page finish the escaped style sheet
 * is injected, and load errors other than favicon requests go to onErrorUrl. Navigation to the
 * consent scheme or to hosts outside gartetro.com is consumed and routed to protected hooks that
 * subclasses override, and onPreferenceSaved is the one hook they must supply.
 */
package com.gartetro.iab.internal.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gartetro.iab.GartetroCMPConfig;

import config.CSConfig;
import localstorage.KeyValueLocalStorage;
import preferences.ConsentPreferenceStorage;
import urls.InternalURLs;

public abstract class CmpWebViewClient extends WebViewClient {
    private final WebView webView;
    private final GartetroCMPConfig config;
    private final String sdkScript;
    private final String styleCss;
    private final String csConfiguration;
    private final String preferences;
    /**
     * Set to true by the csready event and never reset. Until then dismissal is blocked and is not
     * treated as acceptance.
     */
    private boolean csReady;
    /**
     * Built with no Looper, so it binds to the looper of the constructing thread. JavaScript
     * interface calls arrive on a WebView background thread and are posted here so the hooks run
     * on that thread instead.
     */
    private final Handler handler = new Handler();

    @JavascriptInterface
    public void emit(final String event) {
        // Same as the two-argument form with a null param.
        emit(event, null);
    }

    @JavascriptInterface
    public void emit(final String event, final String param) {
        Log.d("GartetroIAB", "emit: event=" + event + ", param=" + param);
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleJsEvent(event, param);
            }
        });
    }

    private void handleJsEvent(String event, String param) {
        Log.d("GartetroIAB", "received event from JS: " + event);
        // Events other than these three are ignored.
        switch (event) {
            case "jsready":
                onJsReady();
                break;
            case "onPreferenceExpressed":
                onPreferenceExpressed(param);
                break;
            case "csready":
                markCsReady();
                break;
        }
    }

    private void evaluate(String code) {
        // The SDK script is run again in front of every snippet, in a single evaluateJavascript
        // call with no result callback.
        webView.evaluateJavascript(sdkScript + " " + code, null);
    }

    private void onJsReady() {
        Log.d("GartetroIAB", "JS ready");
        Log.d("GartetroIAB", "setting CS Configuration: " + csConfiguration);
        // Both values are spliced in unquoted, so they must already be JavaScript expressions such
        // as object literals. The constructor has already turned the line breaks in preferences
        // into spaces.
        evaluate("window.setCSConfiguration(" + csConfiguration + ");" + "window.setPreference(" + preferences + ");");
    }

    private void markCsReady() {
        csReady = true;
    }

    private void onPreferenceExpressed(String preferenceString) {
        Log.d("GartetroIAB", "Preference expressed:\n" + preferenceString);
        onPreferenceSaved(preferenceString);
    }

    private void injectStyle() {
        if (styleCss != null) {
            // Escapes for a single-quoted JavaScript string, handling backslashes first so the
            // backslashes added afterwards are not doubled. For example, a line a'b followed by a
            // newline becomes a\'b\n inside the literal.
            String injectableCss = styleCss.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
            evaluate("sdk_injectStyle('" + injectableCss + "');");
        }
    }

    public boolean isAcceptedOnDismiss() {
        // True only when the config accepts on dismiss and csready has been seen.
        return config.getAcceptIfDismissed() && csReady;
    }

    public boolean isDismissBlocked() {
        // Dismissal stays blocked until csready. After that, it is blocked only when
        // preventDismissWhenLoaded is set and acceptIfDismissed is not.
        return (!config.getAcceptIfDismissed() && config.getPreventDismissWhenLoaded()) || !csReady;
    }

    public void closeNotice() {
        evaluate("window.closeNotice();");
    }

    protected void onErrorUrl(String url) {

    }

    protected void onLoadError(String url) {
        // A failed favicon.ico request is not reported as a page error.
        if (!url.contains("favicon.ico")) {
            onErrorUrl(url);
        }
    }

    protected void onLargePopup() {
    }

    protected abstract void onPreferenceSaved(String preferenceString);

    protected void onSmallPopup() {
    }

    protected void onExternalUrl(Uri uri) {

    }

    protected void onConsentLink(String consentLink) {

    }

    /**
     * Returns true when the URL is consumed here (consent scheme, or a host outside gartetro.com),
     * which stops the WebView loading it. Null or unparseable URLs return false and are left to
     * the WebView.
     */
    protected boolean handleUrl(WebView webView, String url) {
        if (url == null) {
            return false;
        }
        Uri uri = null;
        try {
            uri = Uri.parse(url);
        } catch (Exception e) {
            return false;
        }
        if ("consent".equals(uri.getScheme())) {
            handleConsentUri(uri);
            return true;

        } else if (!(uri.getHost().equals("gartetro.com") || uri.getHost().endsWith(".gartetro.com"))) {
            onExternalUrl(uri);
            return true;
        }

        return false;
    }

    private void handleConsentUri(Uri uri) {
        if ("link".equalsIgnoreCase(uri.getHost())) {
            String url = uri.getQueryParameter("url");
            onConsentLink(url);
        }
    }

    @JavascriptInterface
    public void largePopup() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onLargePopup();
            }
        });
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Log.d("GartetroIAB", "Page finished: " + url);
        // The style is injected again each time a page finishes, and nothing is injected when the
        // config gives no style.
        injectStyle();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.d("GartetroIAB", "Page started: " + url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.d("GartetroIAB", "Received Error for url " + failingUrl + ": " + description);
        onLoadError(failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Log.d("GartetroIAB", "SSL Error for url " + error.getUrl() + ": " + error.toString());
        onLoadError(error.getUrl());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        return handleUrl(webView, url);
    }

    @JavascriptInterface
    public void smallPopup() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onSmallPopup();
            }
        });
    }

    public CmpWebViewClient(Context context, WebView webView, GartetroCMPConfig config) {
        this.webView = webView;
        this.config = config;

        KeyValueLocalStorage keyValueLocalStorage = new KeyValueLocalStorage(context);
        sdkScript = keyValueLocalStorage.get(InternalURLs.Paths.PATH_IUB_SDK);

        styleCss = CSConfig.getStyle(config);
        csConfiguration = CSConfig.getConfiguration(config);
        // Each CR or LF becomes one space, so a CR LF pair becomes two spaces. This keeps the text
        // on one line for the script built in onJsReady.
        preferences = new ConsentPreferenceStorage(context).getPreferences().replaceAll("([\r\n])", " ");
    }
}
