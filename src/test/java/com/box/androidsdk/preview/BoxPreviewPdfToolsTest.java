/*
 * Robolectric tests of the viewer's tools inside the document preview. Before each test, a PDF
 * whose pages read Apple pie, Banana bread and Apple tart is written, the preview is started on it
 * with no folder, and the viewer fragment is kept in a field. Each test opens a tool from the menu
 * or the viewer's views, acts on it, calls settle, and checks the fragment's page, the tool's
 * visibility, highlight counts or the clipboard. Helpers press long on a word at its on-screen
 * place, start a search, and count a page's highlights.
 */
package com.box.androidsdk.preview;

import static com.box.androidsdk.preview.PdfFiles.find;
import static com.box.androidsdk.preview.PdfFiles.pdfFragment;
import static com.box.androidsdk.preview.PdfFiles.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.box.androidsdk.content.models.BoxFile;
import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.pspdfkit.framework.ThumbnailBitmapDrawable;
import com.pspdfkit.framework.ThumbnailItemView;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.PSPDFOutlineView;
import com.pspdfkit.ui.PSPDFThumbnailBar;
import com.pspdfkit.ui.PSPDFThumbnailGrid;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.search.PSPDFSearchViewInline;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The PDF tools of the document preview (thumbnail bar and grid, outline, search, text selection,
 * page number), used on a three-page PDF with an outline, the preview started as a calling app
 * starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class BoxPreviewPdfToolsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private PreviewHost host;
    private BoxPreviewActivity activity;
    private PdfFragment fragment;

    @Before
    public void setUp() throws Exception {
        host = new PreviewHost(temp.getRoot());
        // Apple appears on pages 0 and 2 but not 1, so a search for apple has two hits. true gives
        // the file the outline the outline test reads, and null leaves it unlocked.
        PdfFiles.write(temp.getRoot(), "three.pdf", new String[]{"Apple pie", "Banana bread", "Apple tart"}, true, null);
        activity = host.start(host.file("three.pdf"), null);
        fragment = pdfFragment(activity);
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void gridShowsEveryPageAndATapShowsItsPage() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.box_previewsdk_menu_pdf_grid);
        PreviewHost.settle(activity);
        final PSPDFThumbnailGrid grid = (PSPDFThumbnailGrid) activity.findViewById(R.id.pspdf__activity_thumbnail_grid);
        assertTrue(grid.isShown());
        final RecyclerView thumbnails = find(grid, RecyclerView.class);
        // The grid has one thumbnail child per page: three.
        assertEquals(3, thumbnails.getChildCount());
        // The tap is held back until all three cells hold a rendered bitmap drawable.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < 3; i++) {
                    if (!(((ThumbnailItemView) thumbnails.getChildAt(i)).getThumbnailDrawable() instanceof ThumbnailBitmapDrawable)) {
                        return false;
                    }
                }
                return true;
            }
        });

        // Tapping the third cell shows page index 2 and closes the grid.
        thumbnails.getChildAt(2).performClick();
        PreviewHost.settle(activity);
        assertEquals(2, fragment.getPage());
        assertFalse(grid.isShown());
    }

    @Test
    public void thumbnailBarChangesThePage() throws Exception {
        PSPDFThumbnailBar bar = (PSPDFThumbnailBar) activity.findViewById(R.id.pspdf__activity_thumbnail_bar);
        // The bar's first child is the strip of thumbnails, one per page.
        ViewGroup strip = (ViewGroup) bar.getChildAt(0);
        assertEquals(3, strip.getChildCount());
        // The middle thumbnail already has an image before it is tapped.
        assertTrue(((ImageView) strip.getChildAt(1)).getDrawable() != null);

        strip.getChildAt(1).performClick();
        PreviewHost.settle(activity);
        assertEquals(1, fragment.getPage());
    }

    @Test
    public void outlineListsItsEntriesAndATapShowsTheirPage() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.box_previewsdk_menu_outline);
        PreviewHost.settle(activity);
        PSPDFOutlineView outline = (PSPDFOutlineView) activity.findViewById(R.id.pspdf__activity_outline_view);
        assertTrue(outline.isShown());
        ListView entries = (ListView) outline.findViewById(R.id.pspdf__outline_list_view);
        // Three entries, one per page; row 2 reads Chapter 3, and tapping it shows page index 2
        // and hides the outline.
        assertEquals(3, entries.getCount());
        assertEquals("Chapter 3", ((TextView) entries.getChildAt(2).findViewById(R.id.pspdf__outline_text)).getText().toString());

        entries.performItemClick(entries.getChildAt(2), 2, entries.getItemIdAtPosition(2));
        PreviewHost.settle(activity);
        assertEquals(2, fragment.getPage());
        assertFalse(outline.isShown());
    }

    @Test
    public void searchFindsTheWordOnItsPagesAndShowsThePickedOne() throws Exception {
        // The query is lower case while the pages read Apple, so the search ignores case and finds
        // pages 0 and 2.
        PSPDFSearchViewInline search = startSearch("apple");

        // The first hit is the current one: page 0 shows one highlight, and page 1 shows none.
        assertEquals("1 of 2", ((TextView) search.findViewById(R.id.pspdf__search_tv_current_result)).getText().toString());
        assertEquals(1, highlights(0));
        assertEquals(0, highlights(1));

        // Next moves to the second hit on page index 2, and the counter reads 2 of 2.
        search.findViewById(R.id.pspdf__search_btn_next).performClick();
        PreviewHost.settle(activity);
        assertEquals(2, fragment.getPage());
        assertEquals(1, highlights(2));
        assertEquals("2 of 2", ((TextView) search.findViewById(R.id.pspdf__search_tv_current_result)).getText().toString());
    }

    /**
     * Under the sw600dp qualifier, the menu opens the modular search view, which lists its
     * results.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void searchOnATabletListsTheResults() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.box_previewsdk_menu_search);
        PreviewHost.settle(activity);
        View search = activity.findViewById(R.id.pspdf__activity_search_view_modular);
        assertTrue(search.isShown());
        ((EditText) search.findViewById(R.id.pspdf__search_edit_text_modular)).setText("apple");
        final ListView results = (ListView) search.findViewById(R.id.pspdf__search_resultlist);
        // The adapter appears and fills later, so the test polls until it holds three rows.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.getAdapter() != null && results.getAdapter().getCount() == 3;
            }
        });
        PreviewHost.settle(activity);
        assertEquals("2 results, and the footer", 3, results.getCount());

        // Row 1 is the second result, on page index 2, which the fragment shows with one
        // highlight.
        results.performItemClick(results.getChildAt(1), 1, results.getItemIdAtPosition(1));
        PreviewHost.settle(activity);
        assertEquals(2, fragment.getPage());
        assertEquals(1, highlights(2));
    }

    @Test
    public void emptySearchListsNothing() throws Exception {
        PSPDFSearchViewInline search = startSearch("apple");

        ((EditText) search.findViewById(R.id.pspdf__search_edit_text_inline)).setText("");
        // Clearing the query hides the counter and removes the page 0 highlight left by the first
        // search.
        PreviewHost.settle(activity);
        assertFalse(search.findViewById(R.id.pspdf__search_tv_current_result).isShown());
        assertEquals(0, highlights(0));
    }

    @Test
    public void longPressSelectsAWordThatCopyPutsOnTheClipboard() throws Exception {
        // Page index 2 reads Apple tart.
        longPressOn(2, "tart");

        // Found from the window's decor view rather than the viewer, since the action mode's copy
        // item is not inside the fragment.
        View copy = activity.getWindow().getDecorView().findViewById(R.id.copy);
        assertTrue(copy.isShown());
        copy.performClick();
        PreviewHost.settle(activity);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip holds only the selected word.
        assertEquals("tart", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void copyIsHiddenWithoutTheDownloadPermission() throws Exception {
        // The first preview is closed, then the same file is started again from edited JSON.
        host.close();
        // Only can_download changes; everything else about the file matches the first start.
        JsonObject json = Json.parse(host.file("three.pdf").toJson()).asObject();
        json.get("permissions").asObject().set("can_download", false);
        activity = host.start(new BoxFile(json), null);
        fragment = pdfFragment(activity);

        longPressOn(0, "Apple");

        // Selection still starts without the permission; only the copy action must be missing or
        // hidden.
        assertTrue("the text selection's action mode is on", activity.findViewById(R.id.action_mode_bar).isShown());
        View copy = activity.getWindow().getDecorView().findViewById(R.id.copy);
        assertTrue(copy == null || !copy.isShown());
    }

    @Test
    public void pageNumberFollowsThePage() throws Exception {
        TextView overlay = (TextView) activity.findViewById(R.id.pspdf__activity_page_overlay);
        assertEquals("1 / 3", overlay.getText().toString());

        // Index 2 is the last of three pages, so the overlay reads 3 / 3.
        fragment.setPage(2);
        PreviewHost.settle(activity);
        assertEquals("3 / 3", overlay.getText().toString());
    }

    /** Presses long on the first letter of the word on the page, as a finger on the screen. */
    private void longPressOn(int pageIndex, String word) throws Exception {
        // The page is shown first so that its layout exists before the text rects are mapped onto
        // it.
        fragment.setPage(pageIndex);
        PreviewHost.settle(activity);
        // The index of the word's first character in the page text; with a page text of Apple tart
        // and the word tart, it is 6. getTextRects with length 1 returns that letter's rect in PDF
        // coordinates.
        int index = fragment.getDocument().getPageText(pageIndex).indexOf(word);
        RectF letter = fragment.getDocument().getTextRects(pageIndex, index, 1).get(0);
        PageLayout page = find(fragment.getView(), com.pspdfkit.framework.views.document.DocumentView.class).getPageLayoutForPage(pageIndex);
        // The letter's centre goes through the page's PDF-to-view matrix into page-view pixels,
        // and adding the page's window position gives window coordinates.
        float[] point = {letter.centerX(), letter.centerY()};
        page.getPdfToViewTransformation(null).mapPoints(point);
        int[] location = new int[2];
        page.getLocationInWindow(location);
        float x = location[0] + point[0];
        float y = location[1] + point[1];
        View screen = activity.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        // Down, then the looper advances past the tap and long-press timeouts plus 100 ms so the
        // long press fires, then up at the same point.
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
        screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        PreviewHost.settle(activity);
    }

    /** Opens the search from the menu and types the query. */
    private PSPDFSearchViewInline startSearch(String query) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.box_previewsdk_menu_search);
        PreviewHost.settle(activity);
        PSPDFSearchViewInline search = (PSPDFSearchViewInline) activity.findViewById(R.id.pspdf__search_view_inline);
        assertTrue(search.isShown());
        ((EditText) search.findViewById(R.id.pspdf__search_edit_text_inline)).setText(query);
        final TextView counter = (TextView) search.findViewById(R.id.pspdf__search_tv_current_result);
        // Waits for the result counter to get text, then settles before returning the view.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return counter.getText().length() > 0;
            }
        });
        PreviewHost.settle(activity);
        return search;
    }

    /** How many highlights the page shows. */
    private int highlights(int pageIndex) {
        // Sums the drawables of all providers on the page's view; in the search tests, this sum is
        // the number of highlights on the page.
        PageLayout page = find(fragment.getView(), com.pspdfkit.framework.views.document.DocumentView.class).getPageLayoutForPage(pageIndex);
        int count = 0;
        for (java.util.List<?> drawables : page.getPageView().drawableHolder.drawablesByProvider.values()) {
            count += drawables.size();
        }
        return count;
    }
}
