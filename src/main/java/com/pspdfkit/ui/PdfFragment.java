/*
 * Hosts a document view inside a fragment. onCreate reads the configuration from the arguments,
 * and onCreateView builds the DocumentView on the fragment's own EventBus. onViewCreated then
 * shows a document that is already loaded, or starts an asynchronous load of the argument sources.
 * The load runs on the IO scheduler and reports on the main thread. On success it shows the
 * document, tells the listeners and announces the page; on a security error it shows a password
 * view whose entry restarts the load. The document view's page, zoom, click and long-press
 * callbacks come back through DocumentViewCallbacks: most fan out to the registered
 * DocumentListeners, and a long press may enter text selection mode.
 */
package com.pspdfkit.ui;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.box.androidsdk.preview.R;
import com.pspdfkit.annotations.AbstractAnnotation;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsManager;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.datastructures.Range;
import com.pspdfkit.datastructures.TextSnippet;
import com.pspdfkit.document.DocumentSource;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.SaveOptions;
import com.pspdfkit.events.DocumentEvents;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.exceptions.PdfSecurityException;
import com.pspdfkit.framework.ActionResolver;
import com.pspdfkit.framework.AnnotationProperties2;
import com.pspdfkit.framework.AnnotationProvider;
import com.pspdfkit.framework.DefaultAnnotationDefaultsProvider;
import com.pspdfkit.framework.DocumentLoader;
import com.pspdfkit.framework.FrameworkRegistry;
import com.pspdfkit.framework.ModeContainerView;
import com.pspdfkit.framework.ModeHost;
import com.pspdfkit.framework.PdfLog;
import com.pspdfkit.framework.SelectionModeListener;
import com.pspdfkit.framework.TextSelectionHandler;
import com.pspdfkit.framework.TextSelectionModeController;
import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.ui.drawable.DrawableProvider;
import com.pspdfkit.ui.drawable.DrawableProviderHost;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.SelectionController;
import com.pspdfkit.ui.special_mode.manager.TextSelectionListenerRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Shows a PDF document. The fragment arguments name the documents ({@code "PSPDFKit.Document"},
 * a list of Uris), their passwords ({@code "PSPDFKit.P"}) and content signatures
 * ({@code "PSPDFKit.ContentSignatures"}), and the {@link PSPDFConfiguration}
 * ({@code "PSPDFKit.Configuration"}). While the document loads a progress indicator is shown; a
 * document that needs a password shows the password view; one that cannot be opened reports the
 * failure to the document listeners.
 */
public class PdfFragment extends Fragment implements DocumentListener, DrawableProviderHost, ModeHost,
        TextSelectionListenerRegistry {

    /**
     * Argument keys. The sources are a list of Uris. The passwords and content signatures are
     * string lists matched to the sources by index. The configuration is a parcelable.
     */
    public static final String PARAM_SOURCES = "PSPDFKit.Document";
    public static final String PARAM_PASSWORDS = "PSPDFKit.P";
    public static final String PARAM_CONTENT_SIGNATURES = "PSPDFKit.ContentSignatures";
    public static final String PARAM_CONFIGURATION = "PSPDFKit.Configuration";
    /**
     * The saved-state key for the page index, which onCreate restores.
     */
    private static final String STATE_PAGE = "PSPDFKit.Page";

    /**
     * One bus per fragment, shared with the document view and with any view that gets it through
     * getEventBus. A ShowPageEvent posted on it moves the document.
     */
    @NonNull private final EventBus eventBus = new EventBus();
    /**
     * Copy-on-write lists let a listener register or unregister while the fan-out loops below are
     * iterating.
     */
    @NonNull private final List<DocumentListener> documentListeners = new CopyOnWriteArrayList<>();
    /**
     * Passed to the DocumentView when it is built. register and unregister ask the view to refresh
     * after they change the list.
     */
    @NonNull private final List<DrawableProvider> drawableProviders = new ArrayList<>();
    @NonNull private final TextSelectionListeners textSelectionListeners = new TextSelectionListeners();
    /** The controller of text selection mode while the fragment is in it. */
    @Nullable private TextSelectionModeController textSelectionController;

    @Nullable private PSPDFConfiguration configuration;
    @Nullable private PdfDocument document;
    @Nullable private FrameLayout rootView;
    @Nullable private DocumentView documentView;
    @Nullable private PSPDFPasswordView passwordView;
    @Nullable private Subscription loadSubscription;
    @Nullable private Subscription showPageSubscription;
    /**
     * The requested or last known page index. It is kept while no document view exists, so that a
     * page set early or restored from saved state is applied when the document is shown.
     */
    private int page = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Fails at once when either required argument is missing, since load and getConfiguration
        // depend on both. Passwords and signatures are optional.
        if (args == null || !args.containsKey(PARAM_CONFIGURATION) || !args.containsKey(PARAM_SOURCES)) {
            throw new IllegalArgumentException("PdfFragment needs the documents and the configuration in its arguments.");
        }
        configuration = args.getParcelable(PARAM_CONFIGURATION);
        if (savedInstanceState != null) {
            // The page index survives recreation, and showDocument later clamps it to the page
            // count.
            page = savedInstanceState.getInt(STATE_PAGE, 0);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = (FrameLayout) inflater.inflate(R.layout.pspdf__pdf_fragment, container, false);
        // Needs the configuration read in onCreate. The view shares the fragment's bus and
        // drawable providers and reports back through DocumentViewCallbacks.
        documentView = new DocumentView(inflater.getContext(), configuration, eventBus, drawableProviders, new DocumentViewCallbacks());
        new ActionResolver(this, documentView);
        // Index 0 places the document view beneath the views inflated from the layout, so the
        // views that setViewVisible toggles by id stay on top of it.
        rootView.addView(documentView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subscribed before the load starts, so a ShowPageEvent from the outline or another view
        // moves the page. A quickSnap event jumps without animation.
        showPageSubscription = eventBus.getEventsOfTypeOnMainThread(DocumentEvents.ShowPageEvent.class)
                .subscribe(new Action1<DocumentEvents.ShowPageEvent>() {
                    @Override
                    public void call(DocumentEvents.ShowPageEvent event) {
                        setPage(event.pageIndex, !event.quickSnap);
                    }
                });
        // The document field outlives the view. When the view is recreated while the fragment
        // still holds its document, the document is shown again without reloading.
        if (document != null) {
            showDocument(document);
        } else {
            load(null);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // getPage prefers the live document view's page over the stored field.
        outState.putInt(STATE_PAGE, getPage());
    }

    @Override
    public void onDestroyView() {
        // Cancels a running load so its callbacks do not run after the views below are released.
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
            loadSubscription = null;
        }
        if (showPageSubscription != null) {
            showPageSubscription.unsubscribe();
            showPageSubscription = null;
        }
        // Text selection is left before the document view is released, because the selection
        // handler is attached to one of that view's page layouts.
        exitCurrentlyActiveMode();
        if (documentView != null) {
            documentView.release();
            documentView = null;
        }
        // The fragment holds no views between here and the next onCreateView; the document and the
        // page are kept.
        passwordView = null;
        rootView = null;
        super.onDestroyView();
    }

    /**
     * Loads the documents of the arguments, with the given password instead of the passwords of
     * the arguments when one is given.
     */
    private void load(@Nullable final String enteredPassword) {
        Bundle args = getArguments();
        ArrayList<Uri> uris = args.getParcelableArrayList(PARAM_SOURCES);
        ArrayList<String> passwords = args.getStringArrayList(PARAM_PASSWORDS);
        ArrayList<String> signatures = args.getStringArrayList(PARAM_CONTENT_SIGNATURES);
        List<DocumentSource> sources = new ArrayList<>();
        // Builds one source per Uri, using null for any index that the password or signature list
        // does not cover. An entered password replaces every source's password: two Uris loaded
        // with an entered "x" both get "x".
        for (int i = 0; uris != null && i < uris.size(); i++) {
            String password = enteredPassword != null ? enteredPassword
                    : (passwords != null && i < passwords.size() ? passwords.get(i) : null);
            String signature = signatures != null && i < signatures.size() ? signatures.get(i) : null;
            sources.add(new DocumentSource(uris.get(i), password, signature));
        }
        // The progress indicator stays visible until either the success or the failure path hides
        // it.
        setViewVisible(R.id.pspdf__fragment_throbber, true);
        // Replaces any earlier loadSubscription, so each retry from the password view starts a
        // fresh load.
        loadSubscription = DocumentLoader.loadDocuments(getContext(), sources)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AnnotationProvider>() {
                    @Override
                    public void call(AnnotationProvider provider) {
                        // Cleared first, so onDestroyView does not unsubscribe a load that has
                        // already finished.
                        loadSubscription = null;
                        // The document is shown before the listeners are told, so a listener that
                        // calls setPage or getPage finds the document view already bound.
                        document = PdfDocument.wrap(provider);
                        showDocument(document);
                        onDocumentLoaded(document);
                        // The first page shown counts as a page change, for those following the page.
                        if (documentView != null) {
                            documentView.notifyPageChanged(getPage());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        loadSubscription = null;
                        setViewVisible(R.id.pspdf__fragment_throbber, false);
                        // A security exception is treated as a password problem. Whether the error
                        // text appears depends on whether this attempt used a typed password, so
                        // the first prompt shows no error.
                        if (error instanceof PdfSecurityException) {
                            showPasswordView(enteredPassword != null);
                        } else {
                            // Any other failure shows the error mark and is passed on to the
                            // listeners.
                            setViewVisible(R.id.pspdf__fragment_error_cross, true);
                            onDocumentLoadFailed(error);
                        }
                    }
                });
    }

    private void showDocument(@NonNull PdfDocument document) {
        // There is nothing to show into without views. onViewCreated calls this again once the
        // views exist.
        if (rootView == null || documentView == null) {
            return;
        }
        // After a password entry succeeds, the password view is removed.
        if (passwordView != null) {
            rootView.removeView(passwordView);
            passwordView = null;
        }
        setViewVisible(R.id.pspdf__fragment_throbber, false);
        // Clamps a saved or requested page to the last page; for example, page 12 in a 5-page
        // document becomes 4.
        page = Math.min(page, document.getPageCount() - 1);
        documentView.setDocument(document, page);
    }

    /**
     * Shows the password view, with its error when an entered password was wrong.
     */
    private void showPasswordView(boolean wrongPassword) {
        if (rootView == null) {
            return;
        }
        // The view is made once and reused for each retry, so each further wrong password only
        // shows the error again.
        if (passwordView == null) {
            passwordView = new PSPDFPasswordView(rootView.getContext());
            // The view sets its field up when its inflation finishes, which a view made in code
            // has to be told.
            passwordView.onFinishInflate();
            passwordView.setId(R.id.pspdf__fragment_password_view);
            if (configuration.getThemeConfiguration() != null) {
                passwordView.setThemeConfiguration(configuration.getThemeConfiguration());
            }
            passwordView.setPasswordListener(new PSPDFPasswordView.PasswordListener() {
                @Override
                public void onPasswordEntered(String password) {
                    load(password);
                }
            });
            // Centred and added after the document view, so it draws over the document.
            rootView.addView(passwordView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        }
        passwordView.setVisibility(View.VISIBLE);
        if (wrongPassword) {
            passwordView.showError();
        }
    }

    /**
     * Does nothing when there is no root view or when the layout has no child with that id.
     */
    private void setViewVisible(int id, boolean visible) {
        if (rootView != null) {
            View view = rootView.findViewById(id);
            if (view != null) {
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /** The loaded document, or null while it loads. */
    @Nullable
    public PdfDocument getDocument() {
        return document;
    }

    @NonNull
    public PSPDFConfiguration getConfiguration() {
        return configuration;
    }

    @NonNull
    public EventBus getEventBus() {
        return eventBus;
    }

    @Nullable private AnnotationDefaultsManager annotationDefaults;
    @Nullable private AnnotationProperties2 annotationPreferences;

    /** The defaults of each annotation type, made on first use. */
    @NonNull
    public AnnotationDefaultsManager getAnnotationDefaults() {
        // Created on first use rather than up front, so the context is only needed once this is
        // called.
        if (annotationDefaults == null) {
            annotationDefaults = new AnnotationDefaultsManager(new DefaultAnnotationDefaultsProvider(getContext()));
        }
        return annotationDefaults;
    }

    /**
     * Enters the creation mode of the tool, which needs annotation editing. The licence refuses
     * annotation editing, so no mode is entered.
     */
    @Override
    public void enterAnnotationCreationMode(@NonNull AnnotationTool tool) {
        // The check only decides whether a warning is logged; the method enters no mode either
        // way.
        if (!FrameworkRegistry.getSettings().isAnnotationEditingEnabled(getContext(), getConfiguration())) {
            PdfLog.warn("PSPDFKit.PdfFragment", "Annotation editing is not licensed: no %s creation mode.", tool);
        }
    }

    /**
     * Selects the annotation for editing, which the licence refuses, so nothing is selected.
     */
    public void enterAnnotationEditingMode(@NonNull AbstractAnnotation annotation) {
        if (!FrameworkRegistry.getSettings().isAnnotationEditingEnabled(getContext(), getConfiguration())) {
            PdfLog.warn("PSPDFKit.PdfFragment", "Annotation editing is not licensed: the annotation is not selected.");
        }
    }

    /**
     * Leaves the special mode the fragment is in: text selection, as the annotation modes are
     * never entered.
     */
    @Override
    public void exitCurrentlyActiveMode() {
        // Outside text selection mode there is nothing to leave, so repeated calls return here.
        if (textSelectionController == null) {
            return;
        }
        TextSelectionModeController controller = textSelectionController;
        // The field is cleared before the handler is torn down. A call that comes back into this
        // method during finishCurrentMode therefore finds nothing to exit.
        textSelectionController = null;
        TextSelectionHandler handler = controller.currentSelectionHandler;
        controller.currentSelectionHandler = null;
        if (handler != null) {
            handler.pageLayout.getModeContainer().finishCurrentMode();
            handler.deactivate();
        }
        // Listeners hear of the exit after the handler has been deactivated.
        textSelectionListeners.onSelectionModeExited(controller);
    }

    /**
     * Selects the word under the point of the page, given in PDF points, in text selection mode.
     *
     * @return Whether there was a word to select.
     */
    private boolean enterTextSelectionMode(@IntRange(from = 0) int pageIndex, @NonNull PointF pagePosition) {
        // Text selection depends on the search setting here. Without a document, a view or that
        // setting, a long press selects nothing.
        if (document == null || documentView == null || !configuration.isSearchEnabled()) {
            return false;
        }
        PageLayout pageLayout = documentView.getPageLayoutForPage(pageIndex);
        String text = document.getPageText(pageIndex);
        // Finds the character under the point, given in PDF points; a negative index means there
        // is none.
        int start = document.getCharIndexAt(pageIndex, pagePosition.x, pagePosition.y);
        // Only a letter or digit can start a word, so a long press on a space or on punctuation is
        // reported as unhandled.
        if (pageLayout == null || start < 0 || start >= text.length() || !Character.isLetterOrDigit(text.charAt(start))) {
            return false;
        }
        // Grows the range both ways over letters and digits. In "foo bar" with the point on 'a' at
        // index 5, start moves to 4 and end to 7, which gives Range(4, 3), the word "bar".
        int end = start + 1;
        while (start > 0 && Character.isLetterOrDigit(text.charAt(start - 1))) {
            start--;
        }
        while (end < text.length() && Character.isLetterOrDigit(text.charAt(end))) {
            end++;
        }
        TextSnippet word = TextSnippet.fromPage(document, pageIndex, new Range(start, end - start));
        // Rejects the long press unless the point lies inside one of the word's own rectangles on
        // the page.
        if (!isOnText(word, pagePosition)) {
            return false;
        }
        // Any earlier selection is ended before the new controller is installed.
        exitCurrentlyActiveMode();
        TextSelectionModeController controller = new TextSelectionModeController(textSelectionListeners, this, getAnnotationPreferences());
        controller.documentFeatures = document.getPermissions();
        TextSelectionHandler handler = new TextSelectionHandler(controller, pageLayout);
        controller.currentSelectionHandler = handler;
        textSelectionController = controller;
        ModeContainerView container = pageLayout.getModeContainer();
        // The container is pointed at this handler. The handler is attached, and listeners hear
        // that the mode was entered, before the first selection is set.
        container.modeHandler = handler;
        handler.attach(container, eventBus);
        textSelectionListeners.onSelectionModeEntered(controller);
        handler.setTextSelection(word);
        return true;
    }

    /** Whether the point, in PDF points, lies on the text of the snippet. */
    private static boolean isOnText(@NonNull TextSnippet snippet, @NonNull PointF point) {
        // Each rectangle's edges may come in either order, so each axis is checked against its
        // minimum and maximum. Points on an edge count as inside.
        for (RectF rect : snippet.pageRects) {
            if (point.x >= Math.min(rect.left, rect.right) && point.x <= Math.max(rect.left, rect.right)
                    && point.y >= Math.min(rect.top, rect.bottom) && point.y <= Math.max(rect.top, rect.bottom)) {
                return true;
            }
        }
        return false;
    }

    /** The look that new annotations get, made on first use. */
    @NonNull
    public AnnotationProperties2 getAnnotationPreferences() {
        if (annotationPreferences == null) {
            annotationPreferences = new AnnotationProperties2(getContext(), getConfiguration().getAnnotationConfiguration());
        }
        return annotationPreferences;
    }

    /** The current page index. */
    public int getPage() {
        // Reads the live view once a document is shown. Before the load finishes, it returns the
        // stored field instead.
        return documentView != null && document != null ? documentView.getPage() : page;
    }

    public void setPage(@IntRange(from = 0) int pageIndex) {
        setPage(pageIndex, false);
    }

    /**
     * Shows the page, scrolled to with animation or jumped to without.
     */
    public void setPage(@IntRange(from = 0) int pageIndex, boolean animated) {
        // Stored even when there is no view, so that showDocument applies it after loading.
        page = pageIndex;
        if (documentView != null && document != null) {
            documentView.setPage(pageIndex, animated);
        }
    }

    /**
     * Shows the page; with zoom, zooms to the rect of it, given in PDF points.
     */
    public void scrollTo(@NonNull RectF pageRect, @IntRange(from = 0) int pageIndex, long durationMs, boolean zoom) {
        if (documentView == null || document == null) {
            return;
        }
        if (zoom) {
            // With zoom, the move animates over durationMs. Without zoom, any positive duration
            // only turns the page animation on.
            documentView.zoomToRect(pageRect, pageIndex, durationMs);
        } else {
            documentView.setPage(pageIndex, durationMs > 0);
        }
    }

    public float getZoomScale(@IntRange(from = 0) int pageIndex) {
        // Returns 1.0 when no view exists.
        return documentView != null ? documentView.getZoomScale(pageIndex) : 1.0f;
    }

    /**
     * Fills the matrix that maps PDF points of the page to pixels of the document view.
     */
    @NonNull
    public Matrix getPageToViewTransformation(@IntRange(from = 0) int pageIndex, @Nullable Matrix matrix) {
        if (documentView == null) {
            // Without a view, the given matrix comes back unchanged, or a new identity matrix is
            // returned.
            return matrix != null ? matrix : new Matrix();
        }
        return documentView.getPageToViewTransformation(pageIndex, matrix);
    }

    public void registerDocumentListener(@NonNull DocumentListener listener) {
        // Duplicates are ignored, so each listener is told of each event once.
        if (!documentListeners.contains(listener)) {
            documentListeners.add(listener);
        }
    }

    public void unregisterDocumentListener(@NonNull DocumentListener listener) {
        documentListeners.remove(listener);
    }

    @Override
    public void registerDrawableProvider(@NonNull DrawableProvider provider) {
        if (!drawableProviders.contains(provider)) {
            drawableProviders.add(provider);
            // Asks the view to refresh so it picks up the changed list.
            if (documentView != null) {
                documentView.refreshDrawableProviders();
            }
        }
    }

    @Override
    public void unregisterDrawableProvider(@NonNull DrawableProvider provider) {
        // Refreshes even when the provider was never registered.
        drawableProviders.remove(provider);
        if (documentView != null) {
            documentView.refreshDrawableProviders();
        }
    }

    @Override
    public void registerTextSelectionModeChangeListener(@NonNull TextSelectionModeChangeListener listener) {
        textSelectionListeners.registerTextSelectionModeChangeListener(listener);
    }

    @Override
    public void unregisterTextSelectionModeChangeListener(@NonNull TextSelectionModeChangeListener listener) {
        textSelectionListeners.unregisterTextSelectionModeChangeListener(listener);
    }

    @Override
    public void registerTextSelectionChangeListener(@NonNull TextSelectionChangeListener listener) {
        textSelectionListeners.registerTextSelectionChangeListener(listener);
    }

    @Override
    public void unregisterTextSelectionChangeListener(@NonNull TextSelectionChangeListener listener) {
        textSelectionListeners.unregisterTextSelectionChangeListener(listener);
    }

    // DocumentListener: the fragment's own events, handed on to the registered listeners.

    @Override
    public void onDocumentLoaded(@NonNull PdfDocument document) {
        // Listeners are called in the order they registered.
        for (DocumentListener listener : documentListeners) {
            listener.onDocumentLoaded(document);
        }
    }

    @Override
    public void onDocumentLoadFailed(@NonNull Throwable exception) {
        for (DocumentListener listener : documentListeners) {
            listener.onDocumentLoadFailed(exception);
        }
    }

    @Override
    public boolean onDocumentSave(@NonNull PdfDocument document, @NonNull SaveOptions saveOptions) {
        // Every listener is asked, even after one says no, and saving goes ahead only if all
        // return true. For example, answers of true, false and true give false.
        boolean save = true;
        for (DocumentListener listener : documentListeners) {
            save &= listener.onDocumentSave(document, saveOptions);
        }
        return save;
    }

    @Override
    public void onDocumentSaved(@NonNull PdfDocument document) {
        for (DocumentListener listener : documentListeners) {
            listener.onDocumentSaved(document);
        }
    }

    @Override
    public void onDocumentSaveFailed(@NonNull Throwable exception) {
        for (DocumentListener listener : documentListeners) {
            listener.onDocumentSaveFailed(exception);
        }
    }

    @Override
    public void onDocumentZoomed(@NonNull PdfDocument document, @IntRange(from = 0) int pageIndex, float scaleFactor) {
        for (DocumentListener listener : documentListeners) {
            listener.onDocumentZoomed(document, pageIndex, scaleFactor);
        }
    }

    @Override
    public boolean onPageClick(@NonNull PdfDocument document, @IntRange(from = 0) int pageIndex, @Nullable MotionEvent event,
                               @Nullable PointF pagePosition, @Nullable AbstractAnnotation clickedAnnotation) {
        // The first listener that handles the click ends the loop, and later listeners are not
        // asked.
        for (DocumentListener listener : documentListeners) {
            if (listener.onPageClick(document, pageIndex, event, pagePosition, clickedAnnotation)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onDocumentClick() {
        for (DocumentListener listener : documentListeners) {
            if (listener.onDocumentClick()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPageChanged(@NonNull PdfDocument document, @IntRange(from = 0) int pageIndex) {
        for (DocumentListener listener : documentListeners) {
            listener.onPageChanged(document, pageIndex);
        }
    }

    /** Hands the document view's events to the fragment's document listener methods. */
    private final class DocumentViewCallbacks implements DocumentView.DocumentViewListener {
        @Override
        public void onPageChanged(int pageIndex) {
            // Keeps the field in step with the view, so getPage and the saved state match it.
            page = pageIndex;
            if (document != null) {
                PdfFragment.this.onPageChanged(document, pageIndex);
            }
        }

        @Override
        public void onZoomChanged(int pageIndex, float zoomScale) {
            if (document != null) {
                onDocumentZoomed(document, pageIndex, zoomScale);
            }
        }

        @Override
        public boolean onPageClick(int pageIndex, @Nullable MotionEvent event, @Nullable PointF pagePosition, @Nullable AbstractAnnotation annotation) {
            // A click that arrives before any document exists is reported as unhandled.
            return document != null && PdfFragment.this.onPageClick(document, pageIndex, event, pagePosition, annotation);
        }

        @Override
        public boolean onDocumentClick() {
            return PdfFragment.this.onDocumentClick();
        }

        @Override
        public boolean onPageLongPress(int pageIndex, @NonNull PointF pagePosition) {
            // A long press counts as handled only when a word was selected.
            return enterTextSelectionMode(pageIndex, pagePosition);
        }
    }

    /**
     * The text selection listeners registered with the fragment, told when text selection mode is
     * entered or left and asked whether the selection may change.
     */
    private static final class TextSelectionListeners implements SelectionModeListener {
        @NonNull private final List<TextSelectionModeChangeListener> modeChangeListeners = new CopyOnWriteArrayList<>();
        @NonNull private final List<TextSelectionChangeListener> changeListeners = new CopyOnWriteArrayList<>();

        @Override
        public void registerTextSelectionModeChangeListener(@NonNull TextSelectionModeChangeListener listener) {
            // Duplicate registrations are ignored.
            if (!modeChangeListeners.contains(listener)) {
                modeChangeListeners.add(listener);
            }
        }

        @Override
        public void unregisterTextSelectionModeChangeListener(@NonNull TextSelectionModeChangeListener listener) {
            modeChangeListeners.remove(listener);
        }

        @Override
        public void registerTextSelectionChangeListener(@NonNull TextSelectionChangeListener listener) {
            if (!changeListeners.contains(listener)) {
                changeListeners.add(listener);
            }
        }

        @Override
        public void unregisterTextSelectionChangeListener(@NonNull TextSelectionChangeListener listener) {
            changeListeners.remove(listener);
        }

        @Override
        public void onSelectionModeEntered(@NonNull SelectionController selectionController) {
            for (TextSelectionModeChangeListener listener : modeChangeListeners) {
                listener.onEnterTextSelectionMode(selectionController);
            }
        }

        @Override
        public void onSelectionModeExited(@NonNull SelectionController selectionController) {
            for (TextSelectionModeChangeListener listener : modeChangeListeners) {
                listener.onExitTextSelectionMode(selectionController);
            }
        }

        /** The selection changes only when every listener agrees. */
        @Override
        public boolean shouldChangeSelectionRange(@Nullable TextSnippet oldSnippet, @Nullable TextSnippet newSnippet) {
            // Each listener is asked, and a single false vetoes the change. With no listeners, the
            // change is allowed.
            boolean change = true;
            for (TextSelectionChangeListener listener : changeListeners) {
                change &= listener.onTextSelectionChange(oldSnippet, newSnippet);
            }
            return change;
        }
    }
}
