package web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ir.dravedex.app.MainActivity;

/** Keeps the portal and its payment gateways in the WebView and hands every other link to the system. */
public final class MainWebViewClient extends WebViewClient {
    private final MainActivity activity;

    public MainWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    /** True for an https URL on the portal, or on one of ALLOWED_HOSTS or a host below it. */
    static boolean staysInWebView(Uri uri) {
        if (MainActivity.isAllowedUrl(uri)) {
            return true;
        }
        String host = uri.getHost();
        if (!"https".equals(uri.getScheme()) || host == null) {
            return false;
        }
        for (Object allowedHost : MainActivity.ALLOWED_HOSTS) {
            if (host.equals(allowedHost) || host.endsWith("." + allowedHost)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        if (staysInWebView(uri)) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException unused) {
        }
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.binding.swipeRefresh.setRefreshing(false);
        activity.contentReady = true;
        activity.startExitAnimationIfReady();
    }
}
