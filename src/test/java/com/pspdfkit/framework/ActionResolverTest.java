/*
 * Drives the viewer fragment inside a Robolectric activity and checks what its link handling
 * starts or shows. The start helper writes a PDF with PDFBox, optionally with a URI link on the
 * first page. It adds a PdfFragment to a fresh host activity and runs the main looper until the
 * document loads. The host field it sets is where each test reads the next started activity.
 * Actions either come from a synthetic tap on the document view or are posted on the fragment's
 * event bus. The idle helper advances the paused main looper so the resulting work runs.
 */
package com.pspdfkit.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.box.androidsdk.preview.R;
import com.pspdfkit.PSPDFKit;
import com.pspdfkit.annotations.actions.AnnotationAction;
import com.pspdfkit.annotations.actions.GotoAction;
import com.pspdfkit.annotations.actions.UriAction;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.events.DocumentEvents;
import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.media.ImageMediaView;
import com.pspdfkit.media.VideoMediaView;
import com.pspdfkit.ui.MediaDialogActivity;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.YouTubeActivity;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/**
 * Links of a document shown in the viewer fragment: a tapped link and the link actions posted on
 * the fragment's event bus are carried out by the action resolver the fragment subscribes.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionResolverTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Replaced by each call to start, so a test only sees activities launched by its own fragment.
     */
    private FragmentActivity host;

    @Test
    public void aTappedWebLinkOpensItsUri() throws Exception {
        // PDRectangle takes x, y, width and height in PDF points, so the link spans x 100 to 300
        // and y 500 to 600. Its middle is therefore (200, 550).
        PdfFragment fragment = start(1, new PDRectangle(100, 500, 200, 100), "https://example.com/info");
        // The tap is sent only after the first page lists at least one annotation renderer.
        waitForLinks(fragment);

        // The middle of the link, in pixels of the document view.
        float[] point = {200, 550};
        // The matrix maps the PDF point of page 0 into document view pixels in place, using the
        // fragment's current zoom and scroll.
        fragment.getPageToViewTransformation(0, new Matrix()).mapPoints(point);
        tap(findDocumentView(fragment.getView()), point[0], point[1]);

        // Robolectric records the activities started from the host. The tap is expected to have
        // started an ACTION_VIEW intent carrying the link's exact URI.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.com/info"), intent.getData());
    }

    @Test
    public void aGotoActionShowsItsPage() throws Exception {
        PdfFragment fragment = start(3, null, null);
        // Going through the event bus needs no link annotation in the PDF. The page index 2 given
        // to the action is the value getPage must report afterwards, with three pages in the
        // document.
        post(fragment, new GotoAction(2));
        // Runs 300 ms of main looper time so the posted action is handled before the scroll step
        // below.
        idle(300);
        // Robolectric draws no frames: run the scroll step of the next frame.
        findDocumentView(fragment.getView()).computeScroll();
        assertEquals(2, fragment.getPage());
    }

    @Test
    public void aYouTubeLinkStartsTheYouTubeActivityWhichReportsThePlayerMissing() throws Exception {
        PdfFragment fragment = start(1, null, null);
        // A YouTube watch URL with the #media fragment is expected to start YouTubeActivity rather
        // than a view intent.
        post(fragment, new UriAction("https://www.youtube.com/watch?v=abc123#media&autoplay"));

        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(YouTubeActivity.class.getName(), intent.getComponent().getClassName());

        // The app's manifest carries the player's meta-data (here without a key).
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData = new Bundle();
        // setup drives the activity to resumed. With no key in the meta-data, the test expects a
        // toast reporting the failed initialization, while the activity stays open instead of
        // finishing.
        YouTubeActivity activity = Robolectric.buildActivity(YouTubeActivity.class, intent).setup().get();
        idle(100);
        assertEquals("YouTubeAPI Initialization Failed.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void videoAndImageLinksShowTheirMediaViewInTheMediaDialog() throws Exception {
        PdfFragment fragment = start(1, null, null);

        // The clip.mp4 file is never written. The Uri with its #media fragment alone is expected
        // to make the dialog show a VideoMediaView.
        post(fragment, new UriAction(Uri.fromFile(new File(folder.getRoot(), "clip.mp4")) + "#media"));
        View video = mediaViewOf(shadowOf(host).getNextStartedActivity());
        assertTrue(video instanceof VideoMediaView);

        File image = new File(folder.getRoot(), "picture.png");
        // Unlike the video, the image is a real 4 by 4 PNG on disk. After it is shown, the loading
        // indicator must be hidden.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", image);
        post(fragment, new UriAction(Uri.fromFile(image) + "#media"));
        Intent intent = shadowOf(host).getNextStartedActivity();
        View imageView = mediaViewOf(intent);
        assertTrue(imageView instanceof ImageMediaView);
        // The progress view is looked up in the media view's parent, next to the media view
        // itself.
        assertEquals(View.GONE, ((View) imageView.getParent()).findViewById(R.id.pspdf__loading_progress).getVisibility());
    }

    // Helpers.

    /** Starts the viewer fragment on a PDF of the given pages, the first with a web link when given. */
    private PdfFragment start(int pages, PDRectangle linkRect, String linkUri) throws Exception {
        // Each call overwrites links.pdf in the test's temporary folder.
        File file = new File(folder.getRoot(), "links.pdf");
        try (PDDocument pdf = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                pdf.addPage(new PDPage());
            }
            if (linkUri != null) {
                PDAnnotationLink link = new PDAnnotationLink();
                link.setRectangle(linkRect);
                PDActionURI action = new PDActionURI();
                action.setURI(linkUri);
                link.setAction(action);
                pdf.getPage(0).getAnnotations().add(link);
            }
            pdf.save(file);
        }
        PSPDFKit.initialize(RuntimeEnvironment.getApplication());
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle args = new Bundle();
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.fromFile(file));
        args.putParcelableArrayList(PdfFragment.PARAM_SOURCES, uris);
        // This setter sets whether videos of media links play (isVideoPlaybackEnabled).
        args.putParcelable(PdfFragment.PARAM_CONFIGURATION, new PSPDFConfiguration.Builder("").setAutoHideUi(true).build());
        PdfFragment fragment = new PdfFragment();
        fragment.setArguments(args);
        // commitNow attaches the fragment at once, but the document arrives later. The loop
        // therefore polls getDocument for up to 20 seconds.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        long end = System.currentTimeMillis() + 20000;
        while (fragment.getDocument() == null && System.currentTimeMillis() < end) {
            idle(20);
            // Sleeping between looper runs gives work outside the main thread real time to
            // progress.
            Thread.sleep(20);
        }
        if (fragment.getDocument() == null) fail("The document did not load");
        return fragment;
    }

    private static void post(PdfFragment fragment, AnnotationAction action) {
        fragment.getEventBus().post(new DocumentEvents.AnnotationActionEvent(action));
    }

    /** Waits for the first page to have the renderer of its link. */
    private static void waitForLinks(PdfFragment fragment) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle(20);
            // getPageLayoutForPage can return null before page 0 is laid out, so the layout is
            // checked before its renderer list.
            PageLayout page = findDocumentView(fragment.getView()).getPageLayoutForPage(0);
            if (page != null && !page.getPageView().annotationTouchHandler.renderers.isEmpty()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("The link was not loaded");
    }

    private static void tap(View view, float x, float y) {
        // Both events share the same down time, and the up event follows 50 ms later as a short
        // press. idle(500) then lets the resulting click handling run.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(500);
    }

    /** Starts the media dialog with the intent and returns the media view it shows. */
    private static View mediaViewOf(Intent intent) {
        assertEquals(MediaDialogActivity.class.getName(), intent.getComponent().getClassName());
        // The dialog activity is built from the intent the fragment started, and the media view is
        // taken as the first child of the dialog's root view.
        Activity dialog = Robolectric.buildActivity(MediaDialogActivity.class, intent).setup().get();
        ViewGroup root = dialog.findViewById(R.id.pspdf__media_dialog_root);
        return root.getChildAt(0);
    }

    /**
     * Depth-first search of the view tree. It returns the first DocumentView found, or null when
     * none is under the view.
     */
    private static DocumentView findDocumentView(View view) {
        if (view instanceof DocumentView) {
            return (DocumentView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                DocumentView found = findDocumentView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void idle(long millis) {
        // Advances the paused main looper's clock by the given time, running each task that falls
        // due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
