package web;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.splashscreen.SplashScreen;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ir.dravedex.app.MainActivity;

/**
 * The activity's callbacks: keeps the system splash until the first URL is loaded, reloads on
 * pull to refresh, lets a pull start only at the page's top, and hands the file chooser's result
 * to the page.
 */
public final class MainCallback implements SplashScreen.KeepOnScreenCondition, SwipeRefreshLayout.OnRefreshListener,
        SwipeRefreshLayout.OnChildScrollUpCallback, ActivityResultCallback<ActivityResult> {
    private final MainActivity activity;

    public MainCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldKeepOnScreen() {
        return !activity.urlLoaded;
    }

    @Override
    public void onRefresh() {
        activity.webView.reload();
    }

    @Override
    public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
        return activity.webView.getScrollY() > 0;
    }

    /** On RESULT_OK the page gets the picked URIs, or else the camera photo; on cancel, null. */
    @Override
    @SuppressWarnings("unchecked")
    public void onActivityResult(ActivityResult result) {
        if (activity.filePathCallback == null) {
            return;
        }
        Uri[] uris = null;
        Intent data = result.getData();
        if (result.getResultCode() == Activity.RESULT_OK) {
            ClipData clipData = data != null ? data.getClipData() : null;
            if (clipData != null) {
                uris = new Uri[clipData.getItemCount()];
                for (int index = 0; index < uris.length; index++) {
                    uris[index] = clipData.getItemAt(index).getUri();
                }
            } else if (data != null && data.getData() != null) {
                uris = new Uri[] {data.getData()};
            } else if (activity.cameraImageUri != null) {
                uris = new Uri[] {activity.cameraImageUri};
            }
        }
        activity.filePathCallback.onReceiveValue(uris);
        activity.filePathCallback = null;
    }
}
