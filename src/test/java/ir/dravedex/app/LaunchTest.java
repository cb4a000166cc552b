/*
 * Robolectric tests of launch, with helpers that the other tests share: launch builds a set-up
 * MainActivity, loaded reads the URL its WebView last loaded, and finishPage fires onPageFinished
 * by hand, since Robolectric's WebView loads no page. Tests check the start URL and settings,
 * inset padding, the intro and its exit fade, and which incoming link URLs are loaded.
 */
package ir.dravedex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * Start URL used when no allowed link comes in; %2F is an encoded slash, so next is /services.
     */
    static final String LOGIN = "https://portal.example/login?source=app&next=%2Fservices";

    static MainActivity launch(Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // first loadUrl has run; the intent may be null.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static String loaded(MainActivity activity) {
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    /**
     * Passes the last loaded URL, so the client finishes the page it was given.
     */
    static void finishPage(MainActivity activity) {
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, loaded(activity));
    }

    @After
    public void animatorsOn() {
        // The duration scale is global, so it is reset after each test to keep a zero scale from
        // leaking into later tests.
        ValueAnimator.setDurationScale(1f);
    }

    @Test
    public void launchLoadsLoginAndFadesIntroOncePageFinished() {
        MainActivity activity = launch(null);
        assertEquals(LOGIN, loaded(activity));
        WebSettings settings = activity.webView.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getUserAgentString().endsWith(" PortalApp/1.0.0"));
        // The system splash no longer holds the first frame back once the URL is loading.
        assertFalse(activity.findViewById(android.R.id.content).getViewTreeObserver().dispatchOnPreDraw());
        View content = activity.binding.contentContainer;
        // Insets of 24 at the top and 48 at the bottom must come back as the container's padding.
        ViewCompat.dispatchApplyWindowInsets(content, new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 24, 0, 48)).build());
        assertEquals(24, content.getPaddingTop());
        assertEquals(48, content.getPaddingBottom());

        // Two seconds of looper time run the intro to its end; animationsDone is set, but the
        // placeholder stays until the page finishes.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(activity.animationsDone);
        assertEquals(View.VISIBLE, activity.binding.placeholder.getVisibility());

        finishPage(activity);
        // Page finished with the intro done starts the exit fade, whose end hides the placeholder
        // within a second.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, activity.binding.placeholder.getVisibility());
    }

    @Test
    public void withAnimatorsOffTheIntroEndsAtOnce() {
        // A duration scale of 0 ends animators at once, so the intro is already done when launch
        // returns.
        ValueAnimator.setDurationScale(0f);
        MainActivity activity = launch(null);
        assertTrue(activity.animationsDone);
        // The logo is left fully opaque.
        assertEquals(1f, activity.binding.logoContainer.getAlpha(), 0f);
        finishPage(activity);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, activity.binding.placeholder.getVisibility());
    }

    @Test
    public void deepLinkLoadsOnlyWhenHttpsOnThePortal() {
        String link = "https://www.portal.example/services/42";
        assertEquals(link, loaded(launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)))));
        Intent http = new Intent(Intent.ACTION_VIEW, Uri.parse("http://portal.example/services/42"));
        // An http link and a host that only begins with the portal's name both fall back to LOGIN.
        assertEquals(LOGIN, loaded(launch(http)));
        Intent otherHost = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example.evil/services"));
        assertEquals(LOGIN, loaded(launch(otherHost)));
    }

    @Test
    public void linkWhileRunningLoadsOnlyWhenAllowed() {
        MainActivity activity = launch(null);
        // A running activity loads an allowed link and ignores any other, leaving the last URL as
        // it was.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/inbox")));
        assertEquals("https://portal.example/inbox", loaded(activity));
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/inbox")));
        assertEquals("https://portal.example/inbox", loaded(activity));
    }
}
