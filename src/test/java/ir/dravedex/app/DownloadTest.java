/*
 * Checks that a WebView download reaches DownloadManager with the stored session cookie, the
 * WebView's user agent and a name taken from Content-Disposition, by reading the request that
 * ShadowDownloadManager recorded.
 */
package ir.dravedex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.util.Pair;
import android.webkit.CookieManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    @Test
    public void downloadIsEnqueuedWithTheSessionCookieAndFileName() {
        MainActivity activity = LaunchTest.launch(null);
        String url = "https://portal.example/files/7";
        // Stores a cookie for the URL so the listener's getCookie finds it.
        CookieManager.getInstance().setCookie(url, "session=abc");

        shadowOf(activity.webView).getDownloadListener()
                .onDownloadStart(url, "agent", "attachment; filename=\"report.pdf\"", "application/pdf", 1024);

        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The listener enqueued one request, read back at index 0 through its shadow.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(0));
        assertEquals(url, request.getUri().toString());
        assertEquals("report.pdf", request.getDestination().getLastPathSegment());
        assertTrue(request.getRequestHeaders().contains(Pair.create("Cookie", "session=abc")));
        // The expected agent is the settings string, not the "agent" argument passed above.
        String userAgent = activity.webView.getSettings().getUserAgentString();
        assertTrue(request.getRequestHeaders().contains(Pair.create("User-Agent", userAgent)));
    }
}
