package com.pspdfkit.document;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pspdfkit.annotations.AnnotationManager;
import com.pspdfkit.bookmarks.BookmarkManager;
import com.pspdfkit.configuration.rendering.PageRenderConfiguration;
import com.pspdfkit.document.providers.WritableDocumentSource;
import com.pspdfkit.framework.AnnotationProvider;
import com.pspdfkit.framework.NativePageHolder;
import com.pspdfkit.framework.PageRegionRequest;
import com.pspdfkit.framework.PageRenderer;
import com.pspdfkit.framework.PageRequest;
import com.pspdfkit.framework.jni.Converters;
import com.pspdfkit.framework.jni.NativePDFVersion;
import com.pspdfkit.framework.jni.NativeTextRange;
import com.pspdfkit.utils.Size;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import rx.Completable;
import rx.Observable;
import rx.Single;

/**
 * A PdfDocument represents a PDF document.
 *
 */
public class PdfDocument {

    @NonNull
    private static final PageRenderConfiguration DEFAULT_RENDER_CONFIG = new PageRenderConfiguration.Builder().build();

    private final AnnotationProvider document;

    /**
     * Instances come only from wrap, which never checks the provider for null.
     */
    private PdfDocument(AnnotationProvider document) {
        this.document = document;
    }

    @NonNull
    public static PdfDocument wrap(AnnotationProvider document) {
        return new PdfDocument(document);
    }


    public AnnotationProvider getDocument() {
        return document;
    }


    @NonNull
    public String getUid() {
        return document.uid;
    }

    /**
     * Returns the first {@link Uri} associated with this document.
     */
    @Nullable
    public Uri getFirstUri() {
        // Throws when there are no document sources, since the list is indexed at 0.
        return Collections.unmodifiableList(document.documentSources).get(0).getFileUri();
    }

    @NonNull
    public DocumentSource getFirstDataProvider() {
        // Same as getFirstUri: needs at least one document source.
        return Collections.unmodifiableList(document.documentSources).get(0);
    }

    /**
     * Return the version of a document.
     */
    @NonNull
    public PdfVersion getVersion() {
        return document.version;
    }

    @Deprecated
    @Nullable
    public List<Uri> getUris() {
        // Keeps one entry per source in order, including null URIs.
        final List<DocumentSource> list = Collections.unmodifiableList(document.documentSources);
        List<Uri> uriList = new ArrayList<>(list.size());
        for (DocumentSource uri : list) {
            uriList.add(uri.getFileUri());
        }

        return uriList;
    }

    @NonNull
    public List<DocumentSource> getDataProviders() {
        return Collections.unmodifiableList(document.documentSources);
    }

    /**
     * @return The number of pages this document has.
     */
    public int getPageCount() {
        return document.getPageCount();
    }

    /**
     * Returns the page index for the given page label, or {@code null}.
     */
    @Nullable
    public Integer getPageIndexForPageLabel(@NonNull String pageLabel, boolean partialMatch) {
        // Null when no page has a matching label.
        return document.nativeDocument.getPageIndexForPageLabel(pageLabel, partialMatch);
    }

    /**
     * Returns the label of the given page.
     */
    public String getPageLabel(int pageIndex, boolean useFallback) {
        return document.getPageLabel(pageIndex, useFallback);
    }

    /**
     * Returns metadata for this document.
     */
    public DocumentMetadata getMetadata() {
        return getDocument().metadata;
    }

    /**
     * @return the DocumentPermission
     */
    public EnumSet<DocumentPermission> getPermissions() {
        // Returns a copy, so changes by the caller leave the document's permissions unchanged.
        return getDocument().permissions.clone();
    }

    /**
     * Used to query if the document has the given permission.
     *
     * @param permission Document permission to check for.
     * @return {@code true} if the document has the given permission.
     */
    public boolean hasPermission(@NonNull DocumentPermission permission) {
        // Each call to getPermissions makes a fresh copy, so this copies twice.
        if (getPermissions() != null && getPermissions().contains(permission)) {
            return true;
        }
        return false;
    }

    /**
     * @return The AnnotationManager object belonging to the document.
     */
    @NonNull
    public AnnotationManager getAnnotationConfiguration() {
        return getDocument().annotationManager;
    }

    @NonNull
    public BookmarkManager getBookmarkManager() {
        return getDocument().bookmarkManager;
    }

    @NonNull
    public List<Bookmark> getBookmarks() {
        return document.bookmarks;
    }

    /**
     * Returns the entire text available on a page.
     *
     * @param pageIndex The page index that should be accessed for page text.
     */
    @NonNull
    public String getPageText(@IntRange(from = 0) int pageIndex) {
        // Valid indices run from 0 to getPageCount() - 1; others throw rather than reach native
        // code.
        if (pageIndex < 0 || pageIndex >= getPageCount()) {
            throw new IllegalArgumentException("Invalid page number passed: " + pageIndex);
        }

        final NativePageHolder pageHolder = document.getPage(pageIndex);

        // Page text is cached on the page holder after the first parse, so later calls skip
        // parsing.
        if (pageHolder.name != null) {
            return pageHolder.name;
        }

        pageHolder.name = pageHolder.nativePage.getTextParser().text();
        return pageHolder.name;
    }

    /**
     * Returns a portion of the entire text available on a page.
     *
     * @param pageIndex The page index that should be accessed for page text.
     * @param from From character index.
     * @param to To character index.
     */
    @NonNull
    public String getPageTextForRange(@IntRange(from = 0) int pageIndex, int from, int to) {
        if (pageIndex < 0 || pageIndex >= getPageCount()) {
            throw new IllegalArgumentException("Invalid page number passed: " + pageIndex);
        }

        final NativePageHolder pageHolder = document.getPage(pageIndex);

        return pageHolder.nativePage.getTextParser().textForRange(from, to);
    }

    /**
     * Returns a portion of the entire text available on a page.
     *
     * @param pageIndex The page index that should be accessed for page text.
     * @param rect Rectangle to search.
     */
    @NonNull
    public String getPageTextInRect(@IntRange(from = 0) int pageIndex, @NonNull RectF rect) {
        if (pageIndex < 0 || pageIndex >= getPageCount()) {
            throw new IllegalArgumentException("Invalid page number passed: " + pageIndex);
        }

        final NativePageHolder pageHolder = document.getPage(pageIndex);
        return pageHolder.nativePage.getTextParser().textBoundedByRect(rect);
    }

    /**
     * Returns the number of text elements on the provided page.
     *
     * @param pageIndex The page index that should be accessed for page text.
     */
    public int getPageTextCount(@IntRange(from = 0) int pageIndex) {
        if (pageIndex < 0 || pageIndex >= getPageCount()) {
            throw new IllegalArgumentException("Invalid page number passed: " + pageIndex);
        }

        final NativePageHolder pageHolder = document.getPage(pageIndex);
        return pageHolder.nativePage.getTextParser().count();
    }

    /**
     * Returns a list of RectF objects describing the layout of the text from start to end.
     */
    @NonNull
    public List<RectF> getTextRects(@IntRange(from = 0) int pageIndex, int start, int end) {
        if (pageIndex < 0 || pageIndex >= getPageCount()) {
            throw new IllegalArgumentException("Invalid page number passed: " + pageIndex);
        }

        final NativeTextRange range = getDocument().getTextRange(pageIndex, start, end);
        // A null range gives an empty mutable list, never null.
        if (range == null) {
            return new ArrayList<>();
        }
        return range.getRects();
    }

    /**
     * Provides character index to a glyph which is the closest to a specified point.
     *
     * @param x Point X.
     * @param y Point Y.
     */
    public int getCharIndexAt(@IntRange(from = 0) int pageIndex, float x, float y) {
        if (pageIndex < 0 || pageIndex >= getPageCount()) {
            throw new IllegalArgumentException("Invalid page number passed: " + pageIndex);
        }
        return getDocument().getCharIndexAt(pageIndex, x, y);
    }

    /**
     * Based on the supplied page index of this PdfDocument, returns the size of the page.
     *
     * @param pageIndex A page index with valid range: 0 &lt;= {@code pageIndex} &lt; pageCount.
     * @return Page size.
     */
    public Size getPageSize(@IntRange(from = 0) int pageIndex) {

        int pageCount = getPageCount();
        if (pageIndex >= 0 && pageIndex < pageCount) {
            // Sizes come from the table already loaded, without touching the page.
            return document.pageSizes[pageIndex];
        }
        throw new IllegalArgumentException(
                String.format(Locale.getDefault(), "Invalid page number passed: %d. Page number has to " +
                        "be in the interval [0, %d[", pageIndex, pageCount));
    }

    /**
     * Based on the supplied page index of this PdfDocument, returns the page box defined for that page.
     *
     * @param pageIndex A page index with valid range: 0 &lt;= {@code pageIndex} &lt; pageCount.
     * @param pageBox   Page Box type to return.
     * @return A RectF object representing the page.
     */

    public RectF getPageBox(@IntRange(from = 0) int pageIndex, @NonNull PageBox pageBox) {
        if (pageIndex < 0 || pageIndex >= getPageCount()) {
            throw new IllegalArgumentException("Invalid page number passed: " + pageIndex);
        }

        if (pageBox == null) {
            throw new IllegalArgumentException("Page box parameter must not be null.");
        }

        final AnnotationProvider pageProvider = getDocument();
        RectF pageBoxRect = pageProvider.getPage(pageIndex).getBox(pageBox);
        if (pageBoxRect == null) {
            // If the crop box is not set, fall back to the media box.
            if (pageBox == PageBox.CROP_BOX && (pageBoxRect = pageProvider.getPage(pageIndex).getBox(PageBox.MEDIA_BOX)) != null) {
                return pageBoxRect;
            }

            // Otherwise use the page size.
            Size size = pageProvider.pageSizes[pageIndex];
            // Top is the page height and bottom 0, as in PDF coordinates where y grows upward,
            // e.g. a 612 by 792 page gives (0, 792, 612, 0).
            return new RectF(0, size.height, size.width, 0);
        }
        return pageBoxRect;
    }

    /**
     * Renders a certain page from this PdfDocument with default provided {@link PageRenderConfiguration}.
     *
     * @param pageIndex       The page index to render.
     * @param requestedWidth  Desired bitmap width of the rendered bitmap.
     * @param requestedHeight Desired bitmap height of the rendered bitmap.
     * @return A bitmap which is the result of the rendering operation.
     */
    public Bitmap renderPage(@NonNull Context context, int pageIndex, int requestedWidth, int requestedHeight) {
        return renderPage(context, pageIndex, requestedWidth, requestedHeight, DEFAULT_RENDER_CONFIG);
    }

    /**
     * Renders a certain page from this PdfDocument with provided {@link PageRenderConfiguration}.
     * <p>
     * Rendering is done synchronously and therefore will block until the rendering of the requested page has been completed. This should not be called from the main thread to avoid UI freezes. Please use one of the renderPageAsync methods to render pages in an asynchronous manner.
     *
     * @param pageIndex           The page index to render.
     * @param requestedWidth      Desired bitmap width of the rendered bitmap.
     * @param requestedHeight     Desired bitmap height of the rendered bitmap.
     * @param pageRenderConfig PageRendering Configuration.
     * @return A bitmap which is the result of the rendering operation.
     */
    public Bitmap renderPage(@NonNull Context context,
                             int pageIndex,
                             int requestedWidth,
                             int requestedHeight,
                             @NonNull PageRenderConfiguration pageRenderConfig) {
        // Validate if page index is valid.
        if (pageIndex < 0 || pageIndex >= getPageCount()) {
            throw new IllegalArgumentException("Invalid page number passed: " + pageIndex);
        }

        // Create and execute request.
        try {
            // Blocks the calling thread until the one bitmap is emitted.
            return renderPageAsync(context, pageIndex, requestedWidth, requestedHeight, pageRenderConfig)
                    .toBlocking()
                    .single();
        } catch (RuntimeException ex) {
            // Unboxing of the rx.Observable is losing our original exception, so we have to do it ourselves.
            if (ex.getCause() instanceof IllegalArgumentException) {
                // Rethrows the wrapped argument error so callers see the same type as the checks
                // above.
                throw (IllegalArgumentException) ex.getCause();
            } else {
                throw ex;
            }
        }
    }

    /**
     * Renders a certain page from this PdfDocument asynchronously with default provided {@link PageRenderConfiguration}.
     *
     * @param pageIndex       The page index to render.
     * @param requestedWidth  Desired bitmap width of the rendered bitmap.
     * @param requestedHeight Desired bitmap height of the rendered bitmap.
     * @return Observable emitting the rendered bitmap.
     */
    public Observable<Bitmap> renderPageAsync(@NonNull Context context, int pageIndex, int requestedWidth, int requestedHeight) {
        return renderPageAsync(context, pageIndex, requestedWidth, requestedHeight, DEFAULT_RENDER_CONFIG);
    }

    /**
     * Renders a certain page from this PdfDocument asynchronously with the provided {@link PageRenderConfiguration}.
     *
     * @param pageIndex       The page index to render.
     * @param requestedWidth  Desired bitmap width of the rendered bitmap.
     * @param requestedHeight Desired bitmap height of the rendered bitmap.
     * @param pageRenderConfig PageRendering Configuration.
     * @return Observable emitting the rendered bitmap.
     */
    public Observable<Bitmap> renderPageAsync(@NonNull Context context,
                                              @IntRange(from = 0) int pageIndex,
                                              int requestedWidth,
                                              int requestedHeight,
                                              @NonNull PageRenderConfiguration pageRenderConfig) {
        // Validate if page index is valid.
        if (pageIndex < 0 || pageIndex >= getPageCount()) {
            // This check runs when the method is called, not on subscription.
            throw new IllegalArgumentException("Invalid page number passed: " + pageIndex);
        }

        // A reusable bitmap must match the requested size.
        if (pageRenderConfig.bitmap != null &&
                (pageRenderConfig.bitmap.getWidth() != requestedWidth ||
                        pageRenderConfig.bitmap.getHeight() != requestedHeight)) {
            throw new IllegalArgumentException("Reusable bitmap has to be the same size as passed width and height.");
        }

        // A region request passes the region fields straight to the builder; otherwise the whole
        // page is rendered.
        if (pageRenderConfig.hasRegion) {
            // Create and execute request.
            PageRegionRequest.PageRegionRequestBuilder regionRequestBuilder = new PageRegionRequest.PageRegionRequestBuilder(getDocument(), pageIndex)
                    .withPriority(10)
                    .withBitmap(pageRenderConfig.bitmap)
                    .withWidth(requestedWidth)
                    .withHeight(requestedHeight)
                    .withBackgroundColor(pageRenderConfig.pageIndex)
                    .withDrawFormFields(pageRenderConfig.inverted)
                    .withDrawAnnotations(pageRenderConfig.grayscale);
            regionRequestBuilder.regionWidth = pageRenderConfig.regionRight;
            regionRequestBuilder.regionHeight = pageRenderConfig.regionBottom;
            regionRequestBuilder.startX = pageRenderConfig.regionLeft;
            regionRequestBuilder.startY = pageRenderConfig.regionTop;
            return PageRenderer.renderPageRegion(regionRequestBuilder.build());
        } else {
            // Create and execute request.
            PageRequest.PageRequestBuilder requestBuilder = new PageRequest.PageRequestBuilder(getDocument(), pageIndex)
                    .withPriority(10);
            requestBuilder.useCache = pageRenderConfig.drawAnnotations;
            return PageRenderer.renderPage(requestBuilder
                    .withBitmap(pageRenderConfig.bitmap)
                    .withWidth(requestedWidth)
                    .withHeight(requestedHeight)
                    .withBackgroundColor(pageRenderConfig.pageIndex)
                    .withDrawFormFields(pageRenderConfig.inverted)
                    .withDrawAnnotations(pageRenderConfig.grayscale)
                    .build());
        }
    }

    /**
     * Save the document to <code>outputFile</code>.
     * The current {@link SaveOptions} are resolved by calling {@link #getSaveOptions()}.
     *
     * @param outputFile Path of file to write.
     * @throws IOException
     */
    public void saveTo(@NonNull String outputFile) throws IOException {
        saveTo(outputFile, getSaveOptions());
    }

    /**
     * Save the document to <code>outputFile</code>.
     *
     * @param outputFile  Path of file to write.
     * @param saveOptions {@link SaveOptions}.
     * @throws IOException
     */
    public void saveTo(@NonNull String outputFile, @NonNull SaveOptions saveOptions) throws IOException {
        document.saveTo(outputFile, saveOptions);
    }

    /**
     * Saves changes using the options returned by {@link #getSaveOptions()}.
     *
     * @return If the document was saved successfully to disk.
     * @throws IOException
     */
    public boolean saveWithDefaults() throws IOException {
        return save(getSaveOptions());
    }

    /**
     * Save the document with the provided options.
     *
     * @param saveOptions Options for save operations.
     * @return If the document was saved successfully to disk.
     *@throws IOException
     */
    public boolean save(@NonNull SaveOptions saveOptions) throws IOException {
        return document.save(saveOptions);
    }

    /**
     * Export the document as a PDF to <code>outputFile</code>.
     * The current {@link SaveOptions} are resolved by calling {@link #getSaveOptions()}.
     *
     * @param outputFile Path of file to write.
     * @return If the document was exported successfully.
     * @throws IOException
     */
    public boolean exportTo(@NonNull String outputFile) throws IOException {
        return exportTo(outputFile, getSaveOptions());
    }

    /**
     * Export the document as a PDF to <code>outputFile</code>.
     *
     * @param outputFile  Path of file to write.
     * @param saveOptions {@link SaveOptions}.
     * @return If the document was exported successfully.
     * @throws IOException
     */
    public boolean exportTo(@NonNull String outputFile, @NonNull SaveOptions saveOptions) throws IOException {
        return document.exportTo(outputFile, saveOptions);
    }

    /**
     * Save the document asynchronously to <code>outputFile</code>.
     * The current {@link SaveOptions} are resolved by calling {@link #getSaveOptions()}.
     *
     * @param outputFile Path of file to write.
     * @return Completable API for asynchronously saving a PDF.
     */
    public Completable saveToAsync(@NonNull final String outputFile) {
        return saveToAsync(outputFile, getSaveOptions());
    }

    /**
     * Save the document asynchronously to <code>outputFile</code>.
     *
     * @param outputFile  Path of file to write.
     * @param saveOptions {@link SaveOptions}.
     * @return Completable API for asynchronously saving a PDF.
     */
    public Completable saveToAsync(@NonNull final String outputFile, @NonNull final SaveOptions saveOptions) {
        // Checked now so a null path fails at once instead of on subscription.
        if (outputFile == null) {
            throw new IllegalArgumentException("Path must not be null!");
        }

        // Nothing is written until the Completable is subscribed.
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                document.saveTo(outputFile, saveOptions);
                return null;
            }
        }).subscribeOn(document.getScheduler(10));
    }

    /**
     * Saves changes asynchronously using the options returned by {@link #getSaveOptions()}.
     *
     * @return Single emitting whether the document was saved.
     */
    public Single<Boolean> saveAsync() {
        return saveAsync(getSaveOptions());
    }

    /**
     * Save the document asynchronously with the provided options.
     *
     * @param saveOptions Options for save operations.
     * @return Single emitting whether the document was saved.
     */
    public Single<Boolean> saveAsync(@NonNull final SaveOptions saveOptions) {
        // The save runs only when the Single is subscribed, on the scheduler from
        // getScheduler(10).
        return Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return document.save(saveOptions);
            }
        }).subscribeOn(document.getScheduler(10));
    }

    /**
     * Export the document asynchronously as a PDF to <code>outputFile</code>.
     * The current {@link SaveOptions} are resolved by calling {@link #getSaveOptions()}.
     *
     * @param outputFile Path of file to write.
     * @return Single emitting whether the document was exported successfully.
     */
    public Single<Boolean> exportToAsync(@NonNull String outputFile) {
        return exportToAsync(outputFile, getSaveOptions());
    }

    /**
     * Export the document asynchronously as a PDF to <code>outputFile</code>.
     *
     * @param outputFile  Path of file to write.
     * @param saveOptions {@link SaveOptions}.
     * @return Single emitting whether the document was exported successfully.
     */
    public Single<Boolean> exportToAsync(@NonNull final String outputFile, @NonNull final SaveOptions saveOptions) {
        if (outputFile == null) {
            throw new IllegalArgumentException("Path must not be null!");
        }

        return Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return document.exportTo(outputFile, saveOptions);
            }
        }).subscribeOn(document.getScheduler(10));
    }

    /**
     * @return True if the document needs saving.
     */
    public boolean isDirty() {
        // Only pending annotation changes count.
        return getAnnotationConfiguration().hasPendingChanges();
    }

    /**
     * Returns save options built from the document sources, the permissions and the current PDF version.
     */
    @NonNull
    public SaveOptions getSaveOptions() {
        // The title of the first document source is used.
        String title = document.documentSources.get(0).getTitle();

        // Linearize if every document source is serializable and has no title.
        boolean linearize = true;
        // Any source that is not serializable, or that has a title, turns linearizing off.
        for (DocumentSource dataProvider: document.documentSources) {
            linearize = linearize && dataProvider.isSerializable() && dataProvider.getTitle() == null;
        }
        // Also linearize a single document source without a title whose data provider is a
        // WritableDocumentSource with unsaved changes.
        linearize = linearize ||
                document.documentSources.size() == 1 && document.documentSources.get(0).getTitle() == null &&
                document.documentSources.get(0).getDataProvider() instanceof WritableDocumentSource &&
                ((WritableDocumentSource) document.documentSources.get(0).getDataProvider()).hasUnsavedChanges();

        // Keep the current PDF version of the document.
        NativePDFVersion nativePdfVersion = document.nativeDocument.getCurrentPdfVersion();
        // The permissions are copied, so editing the returned options leaves the document's set
        // unchanged.
        return new SaveOptions(title, document.permissions.clone(), linearize,
                Converters.nativePdfVersionToPdfVersion(nativePdfVersion));
    }

    /**
     * Returns the title to use to identify the document to the user.
     */
    @Nullable
    public String getDisplayTitle() {
        // An empty metadata title counts as absent, like null, falling back to the default title.
        if (!TextUtils.isEmpty(getMetadata().getTitle())) {
            return getMetadata().getTitle();
        } else if (!TextUtils.isEmpty(getDocument().defaultTitle)) {
            return getDocument().defaultTitle;
        } else {
            return null;
        }
    }
}
