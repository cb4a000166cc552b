package web;

import androidx.activity.OnBackPressedCallback;

import ir.dravedex.app.MainActivity;

/** Back goes to the previous page while the WebView has one; on the first page it leaves the app. */
public final class MainBackCallback extends OnBackPressedCallback {
    private final MainActivity activity;

    public MainBackCallback(MainActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        if (activity.webView.canGoBack()) {
            activity.webView.goBack();
        } else {
            activity.finish();
        }
    }
}
