/*
 * Turns a WebView download into a system DownloadManager request: it guesses a file name, copies
 * the URL's cookies and the WebView's user agent into headers, and enqueues the request to save
 * into the public Downloads folder.
 */
package web;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import ir.dravedex.app.MainActivity;

/**
 * Hands a portal download to DownloadManager with the session's cookies and the WebView's user
 * agent, since the portal's files are behind its login.
 */
public final class MainDownloadListener implements DownloadListener {
    private final MainActivity activity;

    public MainDownloadListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType,
            long contentLength) {
        // The name comes from Content-Disposition when there is one; DownloadTest's attachment;
        // filename="report.pdf" gives report.pdf, which is then both the notification title and
        // the saved file's name.
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType(mimeType);
        // getCookie gives null when the URL has no cookies, so the Cookie header is added only
        // when something is stored.
        String cookies = CookieManager.getInstance().getCookie(url);
        if (cookies != null) {
            request.addRequestHeader("Cookie", cookies);
        }
        // Takes the user agent from the WebView's settings, not from the userAgent parameter.
        request.addRequestHeader("User-Agent", activity.webView.getSettings().getUserAgentString());
        request.setTitle(fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
