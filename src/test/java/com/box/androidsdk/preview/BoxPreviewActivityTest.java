/*
 * Robolectric tests of the preview activity, started on a temporary folder of four small files. A
 * file type with no preview shows its name and an unavailable message, whichever way it is
 * started. A folder's pager keeps a.txt and b.txt, follows a swipe, and honours a filter passed
 * through the intent builder. A file the folder lacks ends in a toast and a finishing activity.
 * The builder refuses a null file or a session without a user. A new host is made before each test
 * and closed after it.
 */
package com.box.androidsdk.preview;

import static com.box.androidsdk.preview.PreviewHost.pageText;
import static com.box.androidsdk.preview.PreviewHost.swipeLeft;
import static com.box.androidsdk.preview.PreviewHost.title;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;


import android.content.Intent;

import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.preview.ext.BoxItemFilter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BoxPreviewActivityTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private PreviewHost host;

    @Before
    public void setUp() throws IOException {
        // Two .txt and two .xyz files: the folder test expects the pager to hold only the two .txt
        // ones, so the .xyz files are the ones left out. Each file's bytes are its own name.
        for (String name : new String[]{"a.txt", "b.txt", "c.xyz", "notes.xyz"}) {
            FileOutputStream out = new FileOutputStream(new File(temp.getRoot(), name));
            out.write(name.getBytes("UTF-8"));
            out.close();
        }
        host = new PreviewHost(temp.getRoot());
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void fileWithNoPreviewShowsItsNameAndPreviewUnavailable() throws Exception {
        BoxPreviewActivity activity = host.start(host.file("notes.xyz"), null);

        // The title shows the file name even when no preview page can be made.
        assertEquals("notes.xyz", title(activity).toString());
        assertEquals(activity.getString(R.string.preview_unavailable), pageText(activity, R.id.error_message));

        // The same file started from the Intent of getLaunchIntent.
        BoxPreviewActivity launched = host.start(BoxPreviewActivity.getLaunchIntent(
                RuntimeEnvironment.getApplication(), host.session, host.file("notes.xyz")));
        // Starting through getLaunchIntent must give the same title and message as starting
        // directly.
        assertEquals("notes.xyz", title(launched).toString());
        assertEquals(activity.getString(R.string.preview_unavailable), pageText(launched, R.id.error_message));
    }

    @Test
    public void folderPagerHoldsTheFilesTheFilterKeepsAndSwipeShowsTheNext() throws Exception {
        BoxPreviewActivity activity = host.start(host.file("a.txt"), host.rootFolder());
        BoxPreviewViewPager pager = (BoxPreviewViewPager) activity.findViewById(R.id.box_view_pager);

        List<String> names = new ArrayList<String>();
        for (BoxItem item : pager.getItems()) {
            names.add(item.getName());
        }
        // assertArrayEquals also checks order, so a.txt must come before b.txt, and c.xyz and
        // notes.xyz must both be absent.
        assertArrayEquals(new String[]{"a.txt", "b.txt"}, names.toArray());
        assertEquals("a.txt", title(activity).toString());

        // The checks below run only after settle, so the page change has taken effect by then.
        swipeLeft(pager);
        PreviewHost.settle(activity);

        // Index 1 is b.txt, the second of the two kept files, and the title follows the current
        // page.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("b.txt", title(activity).toString());

        // A filter set by the calling app keeps, of those files, the ones it accepts. (The first
        // preview is closed: previews share one response queue.)
        host.close();
        // The folder and filter are set on the builder rather than passed to start(file, folder),
        // so they reach the activity inside the Intent.
        Intent filtered = BoxPreviewActivity.createIntentBuilder(RuntimeEnvironment.getApplication(), host.session,
                host.file("a.txt")).setBoxFolder(host.rootFolder()).setItemFilter(new NameFilter("a.txt")).createIntent();
        BoxPreviewViewPager filteredPager = (BoxPreviewViewPager) host.start(filtered).findViewById(R.id.box_view_pager);
        // NameFilter("a.txt") accepts only a.txt, leaving a single item out of the two .txt files.
        assertEquals(1, filteredPager.getItems().size());
        assertEquals("a.txt", filteredPager.getItems().get(0).getName());
    }

    @Test
    public void fileTheFolderDoesNotHoldEndsInUnableToAccessFile() throws Exception {
        // gone.xyz was never written, so the folder holds no item of that name.
        BoxPreviewActivity activity = host.start(host.file("gone.xyz"), host.rootFolder());

        // The failure is reported by a toast, and the activity is finishing.
        assertEquals(activity.getString(R.string.box_previewsdk_unable_to_access_file), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /** Accepts the items of one name. */
    static class NameFilter implements BoxItemFilter, Serializable {
        /**
         * An Intent extra must be Serializable or Parcelable, and this filter is stored through
         * the builder's Intent.
         */
        private final String name;

        NameFilter(String name) {
            this.name = name;
        }

        @Override
        public boolean shouldAccept(BoxItem item) {
            // The match is exact and case-sensitive; an item whose name is null gives false, not
            // an exception.
            return name.equals(item.getName());
        }
    }

    @Test
    public void intentBuilderRejectsNoFileAndNoUser() throws Exception {
        final BoxFile file = host.file("notes.xyz");
        // A session built with null as its second argument is the no-user case the builder must
        // reject.
        final BoxSession noUser = new BoxSession(RuntimeEnvironment.getApplication(), null);

        // Each lambda must throw IllegalArgumentException; a builder that accepts either input
        // fails the test.
        assertThrows(IllegalArgumentException.class, () ->
                BoxPreviewActivity.createIntentBuilder(RuntimeEnvironment.getApplication(), host.session, null));
        assertThrows(IllegalArgumentException.class, () ->
                BoxPreviewActivity.createIntentBuilder(RuntimeEnvironment.getApplication(), noUser, file));
    }
}
