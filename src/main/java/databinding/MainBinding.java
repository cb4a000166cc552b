/*
 * Holds the views that the web callbacks reach through the activity as final fields, set once by
 * the constructor. The shown callbacks read indicator for progress and the intro pivot,
 * swipeRefresh to stop the pull spinner, and placeholder to end the exit fade, while the tests
 * also read contentContainer and logoContainer.
 */
package databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.progressindicator.LinearProgressIndicator;

/** View binding of layout activity_main: one field for each view that MainActivity uses. */
public final class MainBinding {
    public final LinearProgressIndicator indicator;
    public final SwipeRefreshLayout swipeRefresh;
    public final FrameLayout rootView;
    public final FrameLayout contentContainer;
    public final View placeholder;
    public final TextView titleView;
    public final FrameLayout logoContainer;
    public final TextView subtitleView;
    public final WebView webView;

    /**
     * Arguments bind by position, and three are FrameLayouts and two are TextViews, so swapping
     * two of the same type still compiles but wires the wrong view into a field.
     */
    public MainBinding(LinearProgressIndicator indicator, SwipeRefreshLayout swipeRefresh, FrameLayout rootView,
            FrameLayout contentContainer, View placeholder, TextView titleView, FrameLayout logoContainer,
            TextView subtitleView, WebView webView) {
        this.indicator = indicator;
        this.swipeRefresh = swipeRefresh;
        this.rootView = rootView;
        this.contentContainer = contentContainer;
        this.placeholder = placeholder;
        this.titleView = titleView;
        this.logoContainer = logoContainer;
        this.subtitleView = subtitleView;
        this.webView = webView;
    }
}
