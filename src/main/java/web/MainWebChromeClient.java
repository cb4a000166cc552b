/*
 * Feeds load progress to the indicator and sends file input requests through the activity's
 * fileChooserLauncher, keeping at most one waiting filePathCallback on the activity for
 * MainCallback to answer and clear.
 */
package web;

import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import ir.dravedex.app.MainActivity;

/** Shows the page's load progress and opens the file chooser for the page's file inputs. */
public final class MainWebChromeClient extends WebChromeClient {
    private final MainActivity activity;

    public MainWebChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Progress runs from 0 to 100; true animates the change.
        activity.binding.indicator.setProgressCompat(newProgress, true);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
            FileChooserParams fileChooserParams) {
        // A newer request replaces a waiting one, which first gets null, so the older page input
        // is not left hanging.
        if (activity.filePathCallback != null) {
            activity.filePathCallback.onReceiveValue(null);
        }
        activity.filePathCallback = filePathCallback;
        try {
            activity.fileChooserLauncher.launch(MainActivity.createFileChooserIntent(activity, fileChooserParams));
        } catch (ActivityNotFoundException unused) {
            filePathCallback.onReceiveValue(null);
            activity.filePathCallback = null;
        }
        return true;
    }
}
