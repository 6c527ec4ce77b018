/*
 * Hosts a PDF viewer fragment inside the preview flow and keeps it in step with a
 * BoxPreviewDocumentFragment. newInstance packs one document Uri, an optional password, an
 * optional content signature and the activity configuration into the arguments bundle. While the
 * document loads, a layout listener registered in onCreateView hides the viewer's own spinner
 * whenever the preview fragment is showing its progress bar. The same listener reports a load to
 * the preview fragment once the password prompt is on screen. The listener is removed when loading
 * succeeds or fails, just before the base class handles the outcome.
 */
package com.box.androidsdk.preview.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.box.androidsdk.preview.R;
import com.pspdfkit.configuration.activity.PSPDFActivityConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.ui.PdfFragment;

import java.util.ArrayList;

public class BoxPSPDFFragment extends PdfFragment {

    /**
     * Argument keys under which the bundle built by newInstance stores its values;
     * getViewConfiguration reads the activity configuration back by the same key.
     */
    public static final String PARAM_DOCUMENT_PATHS = "PSPDFKit.Document";
    public static final String PARAM_ACTIVITY_CONFIGURATION = "PSPDFKit.ActivityConfiguration";
    public static final String PARAM_CONFIGURATION = "PSPDFKit.Configuration";
    public static final String PARAM_PASSWORDS = "PSPDFKit.P";
    public static final String PARAM_CONTENT_SIGNATURES = "PSPDFKit.ContentSignatures";

    private BoxPreviewDocumentFragment previewDocumentFragment;

    /**
     * Kept in a field so onDocumentLoaded and onDocumentLoadFailed can remove the same listener
     * instance that onCreateView registered.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {

        final View rootView = super.onCreateView(inflater, container, savedInstanceState);
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Layout passes can run before setPreviewDocumentFragment is called; until then
                // the listener does nothing.
                if ((rootView != null) && (previewDocumentFragment != null)) {
                    if (previewDocumentFragment.isProgressBarVisible()) {
                        final View progress = rootView.findViewById(R.id.pspdf__fragment_throbber);
                        if (progress != null) {
                            progress.setVisibility(View.GONE);
                        }
                    }
                    // A visible password prompt means the document is waiting for input, so the
                    // preview fragment is told the document has loaded rather than left waiting.
                    final View password = rootView.findViewById(R.id.pspdf__fragment_password);
                    if ((password != null) && (password.getVisibility() == View.VISIBLE)) {
                        previewDocumentFragment.onDocumentLoaded();
                    }
                }
            }
        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        return rootView;
    }

    /**
     * configuration must not be null, because its nested configuration is read below. A null
     * password or signature leaves that key out of the bundle entirely.
     */
    public static BoxPSPDFFragment newInstance(final Uri uri, final String password, final String contentSignature, final PSPDFActivityConfiguration configuration) {

        final Bundle args = new Bundle();

        final ArrayList<Uri> uris = new ArrayList<Uri>();
        uris.add(uri);
        // Each optional value goes into a one-element list, matching the single-entry Uri list at
        // index 0.
        if (password != null) {
            final ArrayList<String> passwordList = new ArrayList<String>(1);
            passwordList.add(password);
            args.putStringArrayList(BoxPSPDFFragment.PARAM_PASSWORDS, passwordList);
        }
        if (contentSignature != null) {
            final ArrayList<String> signatureList = new ArrayList<String>(1);
            signatureList.add(contentSignature);
            args.putStringArrayList(BoxPSPDFFragment.PARAM_CONTENT_SIGNATURES, signatureList);
        }

        args.putParcelableArrayList(PARAM_DOCUMENT_PATHS, uris);

        args.putParcelable(PARAM_ACTIVITY_CONFIGURATION, configuration);
        args.putParcelable(PARAM_CONFIGURATION, configuration.getConfiguration());

        final BoxPSPDFFragment boxPSPDFFragment = new BoxPSPDFFragment();
        boxPSPDFFragment.setArguments(args);

        return boxPSPDFFragment;
    }

    public void setPreviewDocumentFragment(final BoxPreviewDocumentFragment previewDocumentFragment) {
        this.previewDocumentFragment = previewDocumentFragment;
    }

    public PSPDFActivityConfiguration getViewConfiguration() {
        final Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey(PARAM_ACTIVITY_CONFIGURATION)) {
            return bundle.getParcelable(PARAM_ACTIVITY_CONFIGURATION);
        }
        return null;
    }

    @Override
    public void onDocumentLoaded(@NonNull final PdfDocument document) {

        // With no view there is nothing to unhook, and the base handling is skipped as well.
        if (getView() == null) {
            return;
        }

        getView().getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        super.onDocumentLoaded(document);
    }

    @Override
    public void onDocumentLoadFailed(final Throwable exception) {

        if (getView() == null) {
            return;
        }

        getView().getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        super.onDocumentLoadFailed(exception);
    }
}
