/*
 * Hosts a single WebView portal inside a splash-style screen: onCreate binds the views, locks down
 * WebView and cookie settings, and loads either a validated deep link or a default login URL while
 * the logo, title, subtitle and progress bar animate in. The placeholder fades out only after
 * animationsDone and contentReady are both set, through startExitAnimationIfReady. File uploads go
 * through createFileChooserIntent, which may add a camera capture whose output URI is kept in
 * cameraImageUri. The launcher registered in the constructor sends its results to MainCallback.
 * New intents reuse the same WebView and pass through the same https and host check as the first
 * one.
 */
package ir.dravedex.app;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.PathInterpolator;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.core.splashscreen.SplashScreen;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.Lifecycle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import databinding.MainBinding;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import web.MainBackCallback;
import web.MainCallback;
import web.MainDownloadListener;
import web.MainInsetsListener;
import web.MainRunnable;
import web.MainWebChromeClient;
import web.MainWebViewClient;

public final class MainActivity extends AppCompatActivity {
    /**
     * Built once in the static initializer from Arrays.asList, so the list is fixed-size and add
     * or remove throws.
     */
    public static final List ALLOWED_HOSTS;
    public MainBinding binding;
    public WebView webView;

    /**
     * Set to true in onCreate right after the first loadUrl call.
     */
    public boolean urlLoaded;

    /**
     * Gate for the exit fade; onCreate sets it directly when system animators are disabled.
     */
    public boolean animationsDone;

    /**
     * Second gate for the exit fade; startExitAnimationIfReady does nothing until this and
     * animationsDone are both true.
     */
    public boolean contentReady;

    /**
     * Makes the exit fade one-shot: it is set before the fade starts, so later calls return at
     * once.
     */
    public boolean exitStarted;

    public ValueCallback filePathCallback;

    /**
     * Overwritten each time createFileChooserIntent builds a camera intent, so it always points at
     * the temp file from the most recent attempt.
     */
    public Uri cameraImageUri;

    /**
     * Final and assigned only in the constructor, because the registration must happen before the
     * activity reaches STARTED.
     */
    public final ActivityResultLauncher<Intent> fileChooserLauncher;

    static {
        List hosts = Arrays.asList("zibal.ir", "shaparak.ir");
        ALLOWED_HOSTS = hosts;
    }

    public MainActivity() {
        // Registers the launcher whose result is handled by MainCallback.
        ActivityResultContracts.StartActivityForResult startActivityContract = new ActivityResultContracts.StartActivityForResult();
        MainCallback mainCallback = new MainCallback(this);
        Lifecycle lifecycle = getLifecycle();
        // Registration is allowed only while the lifecycle is below STARTED; from STARTED on,
        // control falls through to the throw.
        if (!(lifecycle.getCurrentState().compareTo(Lifecycle.State.STARTED) >= 0)) {
            // The launcher keeps the same key and contract that were stored in the registry, so
            // launching it routes the result to mainCallback.
            this.fileChooserLauncher = registerForActivityResult(startActivityContract, mainCallback);
            return;
        }
        // Reached only when the lifecycle is already at STARTED or later.
        throw new IllegalStateException("LifecycleOwner " + this + " is attempting to register while current state is " + lifecycle.getCurrentState() + ". LifecycleOwners must call register before they are STARTED.");
    }

    /**
     * Returns the camera intent alone when capture is enabled and a camera app resolves; otherwise
     * it returns a chooser over the page's own intent, with the camera (if any) as an extra
     * initial option. Example: accept types [".pdf"] contain non-blank text but no image type, so
     * typeLoop breaks with intent still null and only the plain chooser is returned.
     */
    public static final Intent createFileChooserIntent(MainActivity mainActivity, WebChromeClient.FileChooserParams fileChooserParams) {
        Intent intent;
        Intent pickerIntent = fileChooserParams.createIntent();
        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        int length = acceptTypes.length;
        int typeIndex = 0;
        // The camera is offered when every accept type is blank or when an image type is accepted.
        typeLoop:
        while (true) {
            intent = null;
            if (typeIndex < length) {
                String acceptType = acceptTypes[typeIndex];
                int charIndex = 0;
                charLoop:
                while (true) {
                    if (charIndex >= acceptType.length()) {
                        typeIndex++;
                        continue typeLoop;
                    }
                    char character = acceptType.charAt(charIndex);
                    if (!Character.isWhitespace(character) && !Character.isSpaceChar(character)) {
                        // Once one non-blank type is found, the decision rests on whether any
                        // accept type looks like an image. A match breaks only charLoop and falls
                        // through to the camera code; no match breaks typeLoop and skips the
                        // camera.
                        for (String candidateType : fileChooserParams.getAcceptTypes()) {
                            if (candidateType.startsWith("image/") || candidateType.equals("image/*") || candidateType.endsWith(".jpg") || candidateType.endsWith(".png")) {
                                break charLoop;
                            }
                        }
                        break typeLoop;
                    }
                    charIndex++;
                }
            }
            // Also reached when every accept type is blank, or when there are none, because
            // typeIndex then reaches length and the if is skipped.
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (cameraIntent.resolveActivity(mainActivity.getPackageManager()) != null) {
                try {
                    // The camera app writes into a new temp file under the cache "camera" folder,
                    // shared through the FileProvider authority built from the package name. Any
                    // failure here is swallowed and leaves intent null, so the caller falls back
                    // to the plain chooser.
                    File cameraDir = new File(mainActivity.getCacheDir(), "camera");
                    cameraDir.mkdirs();
                    File imageFile = File.createTempFile("portal_", ".jpg", cameraDir);
                    Uri imageUri = FileProvider.getUriForFile(mainActivity, mainActivity.getPackageName() + ".fileprovider", imageFile);
                    mainActivity.cameraImageUri = imageUri;
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    // The flags give the camera app permission to use the content URI it must
                    // write to.
                    intent = cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } catch (Exception unused) {
                }
            }
            break;
        }
        // Example: with capture enabled and a resolvable camera, this branch is skipped and the
        // camera opens directly; with capture disabled, the camera is offered inside the chooser
        // instead.
        if (!fileChooserParams.isCaptureEnabled() || intent == null) {
            Intent chooser = Intent.createChooser(pickerIntent, mainActivity.getString(R.string.file_upload_label));
            if (intent != null) {
                chooser.putExtra("android.intent.extra.INITIAL_INTENTS", (Parcelable[]) new Intent[]{intent});
            }
            intent = chooser;
        }
        return intent;
    }

    public static boolean isAllowedUrl(Uri uri) {
        String host;
        return "https".equals(uri.getScheme()) && (host = uri.getHost()) != null && (host.equals("portal.example") || host.equals("www.portal.example"));
    }

    /**
     * Builds the screen in a fixed order: splash screen setup before super.onCreate, then view
     * binding, then WebView configuration and clients, then the first URL load, and finally the
     * intro animation or its instant final state.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so the window setup is in place before the activity's own
        // creation runs.
        SplashScreen splashScreen = SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
        View rootView = getLayoutInflater().inflate(R.layout.activity_main, null, false);
        // viewId is updated before each lookup, so if a view is missing, the exception below names
        // exactly the id that failed.
        int viewId = R.id.indicator;
        LinearProgressIndicator indicator = (LinearProgressIndicator) ViewBindings.findChildViewById(rootView, R.id.indicator);
        if (indicator != null) {
            viewId = R.id.swipe_refresh;
            SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, R.id.swipe_refresh);
            if (swipeRefreshLayout != null) {
                FrameLayout rootLayout = (FrameLayout) rootView;
                viewId = R.id.web_container;
                FrameLayout webContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.web_container);
                if (webContainer != null) {
                    viewId = R.id.web_placeholder;
                    View webPlaceholder = ViewBindings.findChildViewById(rootView, R.id.web_placeholder);
                    if (webPlaceholder != null) {
                        viewId = R.id.web_title_layer;
                        TextView webTitleLayer = (TextView) ViewBindings.findChildViewById(rootView, R.id.web_title_layer);
                        if (webTitleLayer != null) {
                            viewId = R.id.web_logo_container;
                            FrameLayout webLogoContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.web_logo_container);
                            if (webLogoContainer != null) {
                                viewId = R.id.web_subtitle_layer;
                                TextView webSubtitleLayer = (TextView) ViewBindings.findChildViewById(rootView, R.id.web_subtitle_layer);
                                if (webSubtitleLayer != null) {
                                    viewId = R.id.web_view;
                                    WebView webView = (WebView) ViewBindings.findChildViewById(rootView, R.id.web_view);
                                    if (webView != null) {
                                        this.binding = new MainBinding(indicator, swipeRefreshLayout, rootLayout, webContainer, webPlaceholder, webTitleLayer, webLogoContainer, webSubtitleLayer, webView);
                                        setContentView(rootLayout);
                                        MainBinding mainBinding = this.binding;
                                        this.webView = mainBinding.webView;
                                        MainInsetsListener insetsListener = new MainInsetsListener();
                                        ViewCompat.setOnApplyWindowInsetsListener(mainBinding.contentContainer, insetsListener);
                                        splashScreen.setKeepOnScreenCondition(new MainCallback(this));
                                        CookieManager.getInstance().setAcceptCookie(true);
                                        // First-party cookies keep the portal session; third-party
                                        // cookies are refused for this WebView.
                                        CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, false);
                                        WebSettings settings = this.webView.getSettings();
                                        settings.setJavaScriptEnabled(true);
                                        settings.setDomStorageEnabled(true);
                                        settings.setLoadWithOverviewMode(true);
                                        settings.setUseWideViewPort(true);
                                        settings.setMediaPlaybackRequiresUserGesture(true);
                                        settings.setAllowFileAccess(false);
                                        settings.setAllowContentAccess(false);
                                        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                                        // The suffix is added to the default user agent rather
                                        // than replacing it, so the server can still recognise the
                                        // browser and also detect the app.
                                        settings.setUserAgentString(settings.getUserAgentString() + " PortalApp/1.0.0");
                                        settings.setSupportMultipleWindows(false);
                                        settings.setSupportZoom(false);
                                        settings.setBuiltInZoomControls(false);
                                        settings.setDisplayZoomControls(false);
                                        this.webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                                        this.webView.setScrollbarFadingEnabled(true);
                                        this.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                                        WebView.setWebContentsDebuggingEnabled(false);
                                        getOnBackPressedDispatcher().addCallback(this, new MainBackCallback(this));
                                        this.binding.swipeRefresh.setColorSchemeColors(getColor(R.color.brand));
                                        this.binding.swipeRefresh.setOnChildScrollUpCallback(new MainCallback(this));
                                        this.binding.swipeRefresh.setOnRefreshListener(new MainCallback(this));
                                        this.webView.setDownloadListener(new MainDownloadListener(this));
                                        this.webView.setWebViewClient(new MainWebViewClient(this));
                                        this.webView.setWebChromeClient(new MainWebChromeClient(this));
                                        Intent intent = getIntent();
                                        Uri data = intent != null ? intent.getData() : null;
                                        // A deep link is used only if it is https and on an
                                        // allowed host; anything else, including an intent with no
                                        // data, falls back to the fixed login URL.
                                        if (!(data != null && "https".equals(data.getScheme())) || !isAllowedUrl(data)) {
                                            data = null;
                                        }
                                        this.webView.loadUrl(data != null ? data.toString() : "https://portal.example/login?source=app&next=%2Fservices");
                                        this.urlLoaded = true;
                                        // When the system has animators turned off, every view is
                                        // put straight into its end state and animationsDone is
                                        // set here, so the exit fade can still start once content
                                        // is ready.
                                        if (!ValueAnimator.areAnimatorsEnabled()) {
                                            View logoContainer = this.binding.logoContainer;
                                            logoContainer.setAlpha(1.0f);
                                            logoContainer.setScaleX(1.0f);
                                            logoContainer.setScaleY(1.0f);
                                            View titleView = this.binding.titleView;
                                            titleView.setAlpha(1.0f);
                                            titleView.setTranslationY(0.0f);
                                            View subtitleView = this.binding.subtitleView;
                                            subtitleView.setAlpha(1.0f);
                                            subtitleView.setTranslationY(0.0f);
                                            this.binding.indicator.setScaleX(1.0f);
                                            this.animationsDone = true;
                                            startExitAnimationIfReady();
                                        } else {
                                            // The stagger is: logo at 40 ms for 520 ms with
                                            // overshoot, indicator at 520 ms for 480 ms (done at
                                            // 1000 ms), title at 420 ms (done at 900 ms) and
                                            // subtitle at 580 ms (done at 1020 ms). The
                                            // indicator's end action therefore runs about 20 ms
                                            // before the subtitle settles.
                                            PathInterpolator decelerate = new PathInterpolator(0.16f, 1.0f, 0.3f, 1.0f);
                                            PathInterpolator fastOutSlowIn = new PathInterpolator(0.4f, 0.0f, 0.2f, 1.0f);
                                            this.binding.indicator.post(new MainRunnable(this, 1));
                                            this.binding.logoContainer.animate().scaleX(1.0f).scaleY(1.0f).alpha(1.0f).setStartDelay(40).setDuration(520).setInterpolator(new OvershootInterpolator(1.8f)).start();
                                            this.binding.titleView.animate().alpha(1.0f).translationY(0.0f).setStartDelay(420).setDuration(480).setInterpolator(decelerate).start();
                                            this.binding.subtitleView.animate().alpha(1.0f).translationY(0.0f).setStartDelay(580).setDuration(440).setInterpolator(decelerate).start();
                                            this.binding.indicator.animate().scaleX(1.0f).setStartDelay(520).setDuration(480).setInterpolator(fastOutSlowIn).withEndAction(new MainRunnable(this, 2)).start();
                                        }
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when any required view lookup returns null.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(viewId)));
    }

    /**
     * Loads a new deep link into the existing WebView only if it passes the same https and host
     * check used in onCreate; otherwise the current page stays. setIntent is called first so later
     * getIntent calls see the new intent.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Uri data = intent.getData();
        if (data != null) {
            boolean isHttps = "https".equals(data.getScheme());
            if (!isHttps || !isAllowedUrl(data)) {
                data = null;
            }
            if (data != null) {
                this.webView.loadUrl(data.toString());
            }
        }
    }

    /**
     * Flushing before pausing writes in-memory cookies, such as the portal session, to storage so
     * they survive if the process is killed in the background.
     */
    @Override
    public final void onPause() {
        CookieManager.getInstance().flush();
        super.onPause();
    }

    /**
     * Callers must call this again each time animationsDone or contentReady becomes true, since it
     * only acts when both are set and exitStarted is still false.
     */
    public final void startExitAnimationIfReady() {
        if (!this.exitStarted && this.animationsDone && this.contentReady) {
            this.exitStarted = true;
            View placeholder = this.binding.placeholder;
            PathInterpolator fastOutSlowIn = new PathInterpolator(0.4f, 0.0f, 0.2f, 1.0f);
            ViewPropertyAnimator animator = placeholder.animate().alpha(0.0f).scaleX(1.04f).scaleY(1.04f);
            // The placeholder fades to transparent while growing to 104% over 380 ms after a 180
            // ms delay, so it is fully gone 560 ms after this call. MainRunnable(this, 0) runs at
            // the end.
            animator.setStartDelay(180);
            animator.setDuration(380);
            animator.setInterpolator(fastOutSlowIn);
            animator.withEndAction(new MainRunnable(this, 0));
            animator.start();
        }
    }
}
