package com.box.androidsdk.preview;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.box.androidsdk.content.BoxApiFile;
import com.box.androidsdk.content.BoxApiFolder;
import com.box.androidsdk.content.BoxConfig;
import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxFolder;
import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.preview.adapters.PreviewFragmentStatePagerAdapter;
import com.box.androidsdk.preview.fragments.BoxPreviewFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Does the host's part for the tests and the start command: a local folder stands for the
 * account, the preview is started the way a calling app starts it, and the screen is left to
 * settle.
 */
public class PreviewHost {

    final BoxSession session;
    private final List<ActivityController<BoxPreviewActivity>> started = new ArrayList<ActivityController<BoxPreviewActivity>>();

    /** The folder becomes the account's root folder. */
    PreviewHost(File folder) {
        // The property is process-wide, so the last host made decides the root that file() and
        // rootFolder() read.
        System.setProperty(BoxConfig.ROOT_PROPERTY, folder.getAbsolutePath());
        // Robolectric's native graphics set up their JNI class references on first use, and two
        // pool threads doing that at once abort the JVM; the test thread does it first.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        session = new BoxSession(RuntimeEnvironment.getApplication(), "user1");
    }

    /** The file's info, as a calling app has it; only the id of a file the folder does not hold. */
    BoxFile file(String name) throws BoxException {
        File local = new File(BoxConfig.getRootFolder(), name);
        if (!local.exists()) {
            // No request is sent for a missing file; the BoxFile carries only the id.
            return BoxFile.createFromId(BoxConfig.getId(local));
        }
        return new BoxApiFile(session).getInfoRequest(BoxConfig.getId(local)).send();
    }

    BoxFolder rootFolder() throws BoxException {
        return new BoxApiFolder(session).getFolderWithAllItems(BoxConfig.ROOT_ID).send();
    }

    /** Starts the preview of the file, with the folder when it is not null, and lets it settle. */
    BoxPreviewActivity start(BoxFile file, BoxFolder folder) throws InterruptedException {
        BoxPreviewActivity.IntentBuilder builder = BoxPreviewActivity.createIntentBuilder(
                RuntimeEnvironment.getApplication(), session, file);
        if (folder != null) {
            builder.setBoxFolder(folder);
        }
        return start(builder.createIntent());
    }

    /** Starts the preview of an Intent a calling app made, and lets it settle. */
    BoxPreviewActivity start(Intent intent) throws InterruptedException {
        // setup() takes the activity through create, start, resume and visible. It is kept in
        // started so close() can end it.
        ActivityController<BoxPreviewActivity> controller = Robolectric.buildActivity(BoxPreviewActivity.class, intent).setup();
        started.add(controller);
        settle(controller.get());
        return controller.get();
    }

    /** Closes the activities started, as the system would once they finished or were left. */
    void close() {
        for (ActivityController<BoxPreviewActivity> controller : started) {
            // Ended in lifecycle order: pause, stop, destroy.
            controller.pause().stop().destroy();
        }
        // After clearing, a second close does nothing, so a test may close early and still have
        // tearDown call close.
        started.clear();
    }

    /**
     * Runs the main looper and draws frames, as the device would, until what the screen shows
     * stops changing (requests run on thread pools meanwhile).
     */
    static void settle(BoxPreviewActivity activity) throws InterruptedException {
        View screen = activity.getWindow().getDecorView();
        // At least 1x1, as a bitmap cannot be zero-sized before layout. The size is taken once, at
        // the call.
        Canvas frame = new Canvas(Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()),
                Bitmap.Config.ARGB_8888));
        String last = null;
        int stable = 0;
        // Ends after 80 unchanged rounds in a row (about 1.6 s at 20 ms a round) or after 3000
        // rounds (about 60 s). It never fails: a screen that keeps changing just runs out the
        // rounds.
        for (int i = 0; i < 3000 && stable < 80; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // Drawing a frame runs what views do on draw, as on a device.
            screen.draw(frame);
            String now = describe(activity).toString();
            stable = now.equals(last) ? stable + 1 : 0;
            last = now;
            // Real time passes so the pool threads' requests can finish.
            Thread.sleep(10);
        }
    }

    /** Each view shown on the screen: class, id name, text. */
    static List<String> describe(BoxPreviewActivity activity) {
        List<String> lines = new ArrayList<String>();
        describe(activity.getWindow().getDecorView(), activity.getResources(), lines);
        return lines;
    }

    private static void describe(View view, Resources resources, List<String> lines) {
        // Robolectric draws no web content, so a WebView has no visible area: it is listed with
        // what it was given to show.
        boolean web = view instanceof WebView;
        // Skips a view that is not shown or has no visible area on screen; WebViews are exempt
        // from the area check.
        if (!view.isShown() || !web && !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        String id = "-";
        if (view.getId() != View.NO_ID) {
            try {
                id = resources.getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                // An id with no entry name is listed in hex.
                id = "#" + Integer.toHexString(view.getId());
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (web && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
            // The source of the page's image, else the page.
            String shown = shadowOf((WebView) view).getLastLoadDataWithBaseURL().data
                    .replaceFirst("(?s).*<img[^>]* src=\"([^\"]*)\".*", "$1");
            // Cut at 300 characters with the full length added, so long data stays short but a
            // change in its length still shows as a change.
            text = " " + (shown.length() <= 300 ? shown : shown.substring(0, 300) + "... (" + shown.length() + " chars)");
        }
        lines.add(view.getClass().getSimpleName() + " " + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), resources, lines);
            }
        }
    }

    /** The page the pager shows. */
    static BoxPreviewFragment currentPage(BoxPreviewActivity activity) {
        BoxPreviewViewPager pager = (BoxPreviewViewPager) activity.findViewById(R.id.box_view_pager);
        return ((PreviewFragmentStatePagerAdapter) pager.getAdapter()).getFragmentAt(pager.getCurrentItem());
    }

    /** The text of the view with the id on the page shown, or null when it is not shown. */
    static String pageText(BoxPreviewActivity activity, int id) {
        View view = currentPage(activity).getView().findViewById(id);
        // Null when the view is missing, is not a TextView, or is hidden.
        return view instanceof TextView && view.isShown() ? ((TextView) view).getText().toString() : null;
    }

    static CharSequence title(BoxPreviewActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.box_previewsdk_toolbar)).getTitle();
    }

    /** A finger moving fast from right to left across the pager. */
    static void swipeLeft(BoxPreviewViewPager pager) {
        long down = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        float from = pager.getWidth() * 0.9f;
        float to = pager.getWidth() * 0.1f;
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int step = 1; step <= 10; step++) {
            // Ten moves 10 ms apart, then up at 110 ms: 80% of the width in 110 ms, fast enough to
            // count as a fling.
            float x = from + (to - from) * step / 10f;
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, to, y, 0));
    }
}
