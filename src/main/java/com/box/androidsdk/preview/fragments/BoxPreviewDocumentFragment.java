package com.box.androidsdk.preview.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.box.androidsdk.content.models.BoxDownload;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxRepresentation;
import com.box.androidsdk.content.requests.BoxRequestsFile;
import com.box.androidsdk.content.requests.BoxResponse;
import com.box.androidsdk.preview.R;
import com.box.androidsdk.preview.cache.PreviewStorage;
import com.box.androidsdk.preview.ext.BoxDocumentFile;
import com.box.androidsdk.preview.ext.BoxExecutor;
import com.box.androidsdk.preview.ext.InspectableBoxFutureTask;
import com.pspdfkit.PSPDFKit;
import com.pspdfkit.configuration.activity.PSPDFActivityConfiguration;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.ui.PdfFragment;

import java.io.File;
import java.util.Collection;
import java.util.concurrent.FutureTask;

/**
 * Page for a document: it gets the file's PDF (its "pdf" representation) into the preview storage
 * and shows it in a {@link BoxPSPDFFragment}. A file without a PDF shows that no preview is
 * available; so does a PDF that does not open, once the document listener hears of it.
 */
public class BoxPreviewDocumentFragment extends BoxPreviewDefaultFragment {

    /** The metadata key under which the size of the stored PDF is kept once it is complete. */
    private static final String PDF_INFO = "pdf_info";
    private static final String REPRESENTATION_PDF = "pdf";

    private DocumentListener mDocumentListener;
    private BoxPSPDFFragment mPdfFragment;
    private File mShownPdf;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.box_previewsdk_document_fragment, container, false);
        initDefaultViews(view, savedInstanceState);
        // A PDF fragment restored with this page is hooked up again.
        Fragment restored = getChildFragmentManager().findFragmentById(R.id.box_previewsdk_document_container);
        if (restored instanceof BoxPSPDFFragment) {
            attachPdfFragment((BoxPSPDFFragment) restored);
        }
        return view;
    }

    /**
     * Shows the stored PDF, or asks for it when the file has a PDF and it is not stored whole.
     */
    @Override
    public void loadContent(BoxExecutor executor, Collection<FutureTask> tasks, PreviewStorage storage) {
        // The PDF is looked for in the preview storage under the file itself, with no
        // representation key.
        BoxFile file = getBoxFile();
        File pdf = storage.getCachedPreviewFile(file, null);
        // A stored PDF is shown even when the file lists no PDF representation, since this check
        // comes first.
        if (isStored(storage, file, pdf)) {
            showDocument(pdf);
        } else if (!hasPdf(file)) {
            showUnavailable(getResources().getString(R.string.preview_unavailable));
        } else if (!isDownloading(tasks)) {
            checkTasksBeforeExecute(BoxDownload.class, getPreviewController().getApiPreview()
                    .getDownloadRequest(storage.createPreviewOutputStream(file), file.getId()));
        }
        // The default loading runs in every branch, after this page has chosen what to show.
        super.loadContent(executor, tasks, storage);
    }

    @Override
    protected void onBoxRequestSuccess(BoxResponse response) {
        super.onBoxRequestSuccess(response);
        // The controller is null once the page has left its screen, and then there is no storage
        // to write into.
        if (response.getRequest() instanceof BoxRequestsFile.DownloadFile && getPreviewController() != null) {
            PreviewStorage storage = getPreviewController().getStorage();
            BoxDownload download = (BoxDownload) response.getResult();
            // The size is recorded before the PDF is shown. Until this metadata exists, isStored
            // treats the PDF as missing and loadContent asks for it again.
            storage.cacheMetadata(new BoxDocumentFile(getBoxFile()).setContentLength(download.getPropertyAsLong("content_length")), PDF_INFO);
            showDocument(storage.getCachedPreviewFile(getBoxFile(), null));
        }
    }

    /**
     * The document listener hears of the PDF fragment's document events.
     */
    public void setDocumentListener(DocumentListener listener) {
        // The old listener is taken off first, so it stops hearing the document's events.
        if (mPdfFragment != null && mDocumentListener != null) {
            mPdfFragment.unregisterDocumentListener(mDocumentListener);
        }
        mDocumentListener = listener;
        // With no PDF fragment yet, the listener is only kept, and attachPdfFragment registers it
        // later.
        if (mPdfFragment != null && listener != null) {
            mPdfFragment.registerDocumentListener(listener);
        }
    }

    /**
     * @return the fragment that shows the PDF, or null before the PDF is there
     */
    public PdfFragment getPdfFragment() {
        return mPdfFragment;
    }

    /**
     * The document is shown, or asks for its password: the page's progress ends.
     */
    public void onDocumentLoaded() {
        hideProgress();
    }

    boolean isProgressBarVisible() {
        return getProgressBar() != null && getProgressBar().getVisibility() == View.VISIBLE;
    }

    @Override
    public void showUnavailable(String unavailableString) {
        super.showUnavailable(unavailableString);
    }

    private void showDocument(File pdf) {
        // Showing the same file twice would replace a working fragment. Without a view, mShownPdf
        // stays unset, so a later call can still show it.
        if (pdf.equals(mShownPdf) || getView() == null) {
            return;
        }
        mShownPdf = pdf;
        // PSPDFKit is initialized before its configuration is built.
        PSPDFKit.initialize(getActivity().getApplicationContext());
        PSPDFActivityConfiguration configuration = new PSPDFActivityConfiguration.Builder(getActivity(), getBoxFile().getId())
                .disableAnnotationList()
                .disableBookmarkList()
                .disableDocumentEditor()
                .build();
        BoxPSPDFFragment pdfFragment = BoxPSPDFFragment.newInstance(Uri.fromFile(pdf), null, null, configuration);
        // The fragment is hooked up before the transaction, so the listener is registered before
        // the document loads.
        attachPdfFragment(pdfFragment);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.box_previewsdk_document_container, pdfFragment)
                .commitAllowingStateLoss();
    }

    private void attachPdfFragment(BoxPSPDFFragment pdfFragment) {
        mPdfFragment = pdfFragment;
        pdfFragment.setPreviewDocumentFragment(this);
        if (mDocumentListener != null) {
            pdfFragment.registerDocumentListener(mDocumentListener);
        }
    }

    /**
     * @return true when the PDF is stored whole: its size is the one kept when it was stored
     */
    private static boolean isStored(PreviewStorage storage, BoxFile file, File pdf) {
        BoxDocumentFile info = storage.getMetadata(file, PDF_INFO);
        // A size kept at 52000 bytes against 30000 on disk means a partial write, so the PDF is
        // fetched again. A file with no sha1 never counts as stored.
        return pdf != null && info != null && info.getContentLength() != null
                && info.getContentLength() == pdf.length()
                && file.getSha1() != null && file.getSha1().equals(info.getSha1());
    }

    private static boolean hasPdf(BoxFile file) {
        // A file with no representations has no PDF, and loadContent then shows it as unavailable.
        if (file.getRepresentations() == null) {
            return false;
        }
        for (BoxRepresentation representation : file.getRepresentations()) {
            if (REPRESENTATION_PDF.equals(representation.getRepresentation())) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true while the PDF is being written into the storage, which a second request would
     * start over
     */
    private static boolean isDownloading(Collection<FutureTask> tasks) {
        if (tasks != null) {
            for (FutureTask task : tasks) {
                // Finished tasks and requests of other kinds do not count.
                if (task instanceof InspectableBoxFutureTask && !task.isDone()
                        && ((InspectableBoxFutureTask) task).getRequest() instanceof BoxRequestsFile.DownloadFile) {
                    return true;
                }
            }
        }
        return false;
    }
}
