/*
 * Robolectric tests of in-app browsing: each test launches MainActivity through LaunchTest.launch,
 * then drives the WebView's registered clients, touch events on the refresh layout and the back
 * dispatcher directly, and checks link routing, progress display, pull to refresh and back
 * navigation against what ShadowWebView and the shadow activity record.
 */
package ir.dravedex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    /**
     * JUnit builds a new instance per test, so each test gets a fresh activity; fields initialise
     * in order, so webView and its shadow come from that activity.
     */
    private final MainActivity activity = LaunchTest.launch(null);
    private final WebView webView = activity.webView;
    private final ShadowWebView shadowWebView = shadowOf(webView);

    /**
     * Asks the activity's WebViewClient about a main-frame GET with a gesture; true means the link
     * was kept out of the WebView.
     */
    private boolean click(String url) {
        WebViewClient client = shadowWebView.getWebViewClient();
        return client.shouldOverrideUrlLoading(webView, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        });
    }

    @Test
    public void portalAndGatewayLinksStayAndOthersGoToTheSystem() {
        assertFalse(click("https://www.portal.example/services"));
        // A payment gateway host also stays, and neither click starts an activity.
        assertFalse(click("https://ipg.shaparak.ir/pay"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertTrue(click("https://example.com/page"));
        // The first outside link is sent to the system as ACTION_VIEW with the same URL.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/page", started.getDataString());
        // http is refused even on a gateway host.
        assertTrue(click("http://zibal.ir/pay"));
        // A host that merely ends with an allowed name, with no dot before it, fails the subdomain
        // test.
        assertTrue(click("https://notzibal.ir/pay"));
        // A tel: URI has no https scheme, so it goes to the system too.
        assertTrue(click("tel:+982100000000"));
    }

    @Test
    public void indicatorShowsTheLoadProgress() {
        shadowWebView.getWebChromeClient().onProgressChanged(webView, 60);
        assertEquals(60, activity.binding.indicator.getProgress());
    }

    /** Drags down across the layout; true when that started a refresh. */
    private boolean pull() {
        SwipeRefreshLayout layout = activity.binding.swipeRefresh;
        // All events share one down time; each move's time adds its y, so the three moves come at
        // 300, 600 and 900 ms and the up at 1000 ms.
        long time = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 300; y <= 900; y += 300) {
            layout.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP, 100, 900, 0));
        return layout.isRefreshing();
    }

    @Test
    public void pullRefreshesOnlyAtTheTopAndStopsWhenThePageFinishes() throws Exception {
        // At scrollY 0 canChildScrollUp is false, so the drag starts a refresh.
        assertTrue(pull());
        // The layout tells its listener once its spinner animation has been drawn, which
        // Robolectric does not draw: the test calls the listener that the activity registered.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // mListener is private, so reflection opens it to reach the activity's listener.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.binding.swipeRefresh)).onRefresh();
        // The refresh listener reloads the WebView exactly once.
        assertEquals(1, shadowWebView.getReloadInvocations());
        // onPageFinished clears the spinner.
        LaunchTest.finishPage(activity);
        assertFalse(activity.binding.swipeRefresh.isRefreshing());

        // At scrollY 120 the layout is told the page can still scroll up, so it leaves the drag to
        // the WebView and no refresh starts.
        webView.scrollTo(0, 120);
        assertFalse(pull());
    }

    @Test
    public void backGoesThroughHistoryThenLeaves() {
        // With history faked, back calls goBack and the activity keeps running.
        shadowWebView.setCanGoBack(true);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, shadowWebView.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadowWebView.setCanGoBack(false);
        activity.getOnBackPressedDispatcher().onBackPressed();
        // The goBack count stays at 1: with no history, back finishes the activity instead.
        assertEquals(1, shadowWebView.getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }
}
