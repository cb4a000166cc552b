/*
 * Robolectric tests of page file inputs: Params plays the page's request, choose hands it with a
 * recording callback to the WebChromeClient and returns the intent launched for a result, and
 * receiveResult sends a reply back through the activity's result callback. Tests check the camera
 * offer for images, picked files arriving in order, and null answers for cancels and replaced
 * choosers.
 */
package ir.dravedex.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    private final MainActivity activity = LaunchTest.launch(null);
    /**
     * Each answer the page would get, in order; a null entry is a null answer.
     */
    private final List<Uri[]> received = new ArrayList<>();
    /**
     * received::add fills ValueCallback's single method, onReceiveValue.
     */
    private final ValueCallback<Uri[]> callback = received::add;

    /** What a page's file input asks for. */
    private static final class Params extends WebChromeClient.FileChooserParams {
        private final boolean capture;
        private final String[] acceptTypes;

        Params(boolean capture, String... acceptTypes) {
            this.capture = capture;
            this.acceptTypes = acceptTypes;
        }

        /**
         * Only acceptTypes and capture vary between tests.
         */
        public int getMode() { return MODE_OPEN_MULTIPLE; }
        public String[] getAcceptTypes() { return acceptTypes; }
        public boolean isCaptureEnabled() { return capture; }
        public CharSequence getTitle() { return null; }
        public String getFilenameHint() { return null; }
        /**
         * A generic openable picker of any type, as a file input asks for.
         */
        public Intent createIntent() {
            return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        }
    }

    @Before
    public void installCamera() {
        // Registers an activity for ACTION_IMAGE_CAPTURE in the shadow package manager, so the
        // activity finds a camera to offer.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    private Intent choose(Params params) {
        shadowOf(activity.webView).getWebChromeClient().onShowFileChooser(activity.webView, callback, params);
        // The launcher's intent shows up as the next activity started for a result.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void imagePageOffersTheCameraAndGetsThePhoto() {
        Intent chooser = choose(new Params(false, "image/*"));
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The camera intent is the first of the chooser's initial intents, and its output URI is
        // the one the activity keeps.
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(activity.cameraImageUri, photo);
        assertEquals("ir.dravedex.app.fileprovider", photo.getAuthority());
        // The photo's file already exists under cache/camera before any camera runs.
        assertTrue(new File(activity.getCacheDir(), "camera/" + photo.getLastPathSegment()).exists());

        // RESULT_OK with null data falls through to cameraImageUri, so the page gets the photo
        // alone and the callback is cleared.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[] {photo}, received.get(0));
        assertNull(activity.filePathCallback);

        // Capture with an image type skips the chooser and opens the camera directly.
        Intent direct = choose(new Params(true, "image/png"));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, direct.getAction());
    }

    @Test
    public void pdfPageGetsThePlainChooserAndThePickedFiles() {
        Intent chooser = choose(new Params(false, ".pdf"));
        // A PDF-only input offers no camera.
        assertNull(chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS));

        Uri first = Uri.parse("content://files/1.pdf");
        Uri second = Uri.parse("content://files/2.pdf");
        // Two ClipData items become a two-entry array in item order.
        ClipData clip = ClipData.newRawUri(null, first);
        clip.addItem(new ClipData.Item(second));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, picked);
        assertArrayEquals(new Uri[] {first, second}, received.get(0));

        chooser = choose(new Params(false, ".pdf"));
        // Without ClipData, the single data URI is passed on.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(first));
        assertArrayEquals(new Uri[] {first}, received.get(1));
    }

    @Test
    public void cancelAndAnEarlierWaitingChooserGetNull() {
        choose(new Params(false, ".pdf"));
        // The second chooser answers the first one's callback with null before taking its place.
        Intent chooser = choose(new Params(false, ".pdf"));
        assertNull(received.get(0));
        // Cancel also gives null, leaving two answers and no pending callback.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals(2, received.size());
        assertNull(received.get(1));
        assertNull(activity.filePathCallback);
    }
}
