/*
 * Drives the web player's page lifecycle. When a page finishes loading, the player view is
 * notified and the JavaScript bridge is prepared. The device name and language are then pushed
 * into the page, the bridge is marked ready, and the view is notified again. Any navigation away
 * from the page is blocked. Load errors are wrapped in a web throwable and passed to the player's
 * listener when one is set.
 */
package pellevan.saypromo.cache;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

import org.json.JSONObject;

import pellevan.saypromo.SayPromoThrowable;

public final class SayPromoWebViewClient extends WebViewClient {
    final WebPlayerView webView;
    final DeviceInfo deviceInfo;

    SayPromoWebViewClient(WebPlayerView webView, DeviceInfo deviceInfo) {
        super();
        this.webView = webView;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        WebPlayerView.handlePageLoaded(webView);
        WebPlayerView.prepareBridge(webView);
        // The device name is passed as a quoted JSON string. A null name arrives in the page as the
        // text "null".
        webView.evaluateJavascript("window.sayPromoBridge.setDeviceName(" + JSONObject.quote(String.valueOf(this.deviceInfo.getDeviceName())) + ")", null);
        // Only the language code is sent here, without the country that the request URLs add to
        // their locale.
        webView.evaluateJavascript("window.sayPromoBridge.setLocale('" + Locale.getDefault().getLanguage() + "')", null);
        webView.evaluateJavascript("window.sayPromoBridge.setReady()", null);
        WebPlayerView.handleBridgeReady(webView);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Returning true cancels every navigation the page starts, so the WebView stays on the
        // content it was given.
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        SayPromoThrowable.Web web = new SayPromoThrowable.Web("onReceivedError: code=" + errorCode + ", description=" + description + ", url=" + failingUrl);
        WebPlayerListener listener = WebPlayerView.getListener(webView);
        if (listener != null) {
            listener.onError(web);
        }
    }
}
