package com.pspdfkit.framework;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.box.androidsdk.preview.R;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.listeners.PSPDFDefaultDocumentEditorListener;
import com.pspdfkit.listeners.PSPDFDefaultDocumentEditorListenerInternal;
import com.pspdfkit.ui.DocumentSaver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.concurrent.Callable;

import rx.Completable;
import rx.CompletableSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Manages the scheme for saving files from a PDF document using the Document Editor.
 * <p>
 * Modified PDF documents are exported to a temporary file first and then moved or copied to
 * the destination {@link Uri}. The single steps are defined by a {@link TempFileFactory}, a
 * {@link DocumentExporter} and a {@link UriSaver}.
 *
 * @see SaveOptions
 */
public class DocumentEditorListener implements PSPDFDefaultDocumentEditorListenerInternal {

  /**
   * Builds the options used when the edited document is written out; linearization is always
   * switched off here.
   */
  @NonNull
  private final PSPDFDefaultDocumentEditorListener.DocumentSaveOptionsBuilder saveOptionsBuilder = new PSPDFDefaultDocumentEditorListener.DocumentSaveOptionsBuilder() {
    @NonNull
    @Override
    public com.pspdfkit.document.SaveOptions getDocumentSaveOptions(@NonNull PdfDocument document) {
      // The document's own save options are taken as the base, so only the linearization flag
      // differs from them.
      final com.pspdfkit.document.SaveOptions options = document.getSaveOptions();
      options.setLinearized(false);
      return options;
    }
  };
  @NonNull
  private final PSPDFDefaultDocumentEditorListener.UriValidator uriValidator = new UriValidatorImpl(this);
  /**
   * Writes the edited document to the destination on the document's scheduler and reports the
   * outcome on the main thread.
   */
  @NonNull
  private final PSPDFDefaultDocumentEditorListener.DocumentFileWriter documentFileWriter = new PSPDFDefaultDocumentEditorListener.DocumentFileWriter() {
    @Override
    public void writeFile(@NonNull Context context, @NonNull DocumentSaver documentSaver, @NonNull com.pspdfkit.document.SaveOptions saveOptions, @Nullable HashSet<Integer> selectedPages, @NonNull Uri destinationUri, boolean exportAsCopy, @NonNull PSPDFDefaultDocumentEditorListener.DocumentFileWriterCallback callback) {
      final PdfDocument document = documentSaver.getDocument();

      // The callable reads the temp file factory, exporter and URI saver from this listener when
      // it runs, so they must be set before a write starts.
      final Callable<Void> saveCallable = new SaveCallable(DocumentEditorListener.this, document, context, documentSaver, saveOptions, selectedPages, exportAsCopy, destinationUri);

      // Built for every write but only subscribed when the whole document is saved rather than
      // exported as a copy.
      final Completable purgeCompletable = FrameworkRegistry.getManager().removePages(document.getUid(), document.getPageCount());
      final Completable saveCompletable = Completable.fromCallable(saveCallable);

      // A copy leaves the open document untouched, so only a full save purges the cached page data
      // first; concat runs the purge to completion before saving.
      Completable chain = exportAsCopy ? saveCompletable : Completable.concat(purgeCompletable, saveCompletable);
      // Work runs off the main thread; the callbacks touch UI state, so results are delivered back
      // on the main thread.
      chain.subscribeOn(document.getDocument().getScheduler(3)).observeOn(AndroidSchedulers.mainThread())
          .subscribe(new CompletableSubscriber() {
            @Override
            public void onCompleted() {
              callback.onDocumentFileWriteSuccess();
            }

            @Override
            public void onSubscribe(Subscription d) {
            }

            @Override
            public void onError(Throwable e) {
              // Any failure in the purge or save steps ends up here; the cause is not passed on to
              // the callback.
              callback.onDocumentFileWriteError();
            }
          });
    }
  };
  /**
   * Holds at most one dialog at a time; each show call dismisses the previous dialog first.
   */
  @NonNull
  private final PSPDFDefaultDocumentEditorListener.ProgressFeedback progressFeedback = new PSPDFDefaultDocumentEditorListener.ProgressFeedback() {
    private AlertDialog dialog;

    @Override
    public void showIndeterminateProgressDialog(@NonNull Context context, @StringRes int resId) {
      dismiss();

      LayoutInflater inflater = LayoutInflater.from(context);
      // A throwaway parent lets the inflater apply the root layout parameters without attaching
      // the view.
      ViewGroup dialogRoot = (ViewGroup) inflater.inflate(R.layout.pspdf__document_editor_alert_dialog, new LinearLayout(context), false);

      ImageView image = (ImageView) dialogRoot.findViewById(R.id.pspdf__alert_dialog_img);
      TextView label = (TextView) dialogRoot.findViewById(R.id.pspdf__alert_dialog_label);
      label.setText(resId);

      ProgressDrawable progressDrawable = new ProgressDrawable(context, image);
      progressDrawable.ring.backgroundColor = Color.WHITE;
      progressDrawable.setAlpha(255);
      TypedValue value = new TypedValue();
      // The ring is drawn in the theme's primary color, resolved at show time from the given
      // context.
      context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
      progressDrawable.ring.setColors(new int[]{value.data});
      progressDrawable.ring.colorIndex = 0;
      image.setImageDrawable(progressDrawable);
      progressDrawable.start();

      // Not cancelable, so the progress dialog stays until dismiss is called by the save flow.
      dialog = new AlertDialog.Builder(context, R.style.pspdf__Dialog_Light)
          .setView(dialogRoot)
          .setCancelable(false)
          .show();
    }

    @Override
    public void showErrorDialog(@NonNull Context context, @StringRes int stringRes) {
      dismiss();

      dialog = new AlertDialog.Builder(context, R.style.pspdf__Dialog_Light)
          .setMessage(stringRes)
          .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
            }
          }).setCancelable(true)
          .show();
    }

    @Override
    public void dismiss() {
      // Safe to call repeatedly or before any dialog was shown.
      if (dialog != null && dialog.isShowing()) {
        dialog.dismiss();
      }
    }
  };
  /**
   * These three stay null until set through the static setters; the save step expects all of them.
   */
  @Nullable
  TempFileFactory tempFileFactory;
  @Nullable
  DocumentExporter exporter;
  @Nullable
  UriSaver uriSaver;

  private DocumentEditorListener() {
  }

  /**
   * The argument is not used; this constructor only delegates to the private one.
   */
  public DocumentEditorListener(byte ignored) {
    this();
  }

  @Override
  @NonNull
  public PSPDFDefaultDocumentEditorListener.DocumentSaveOptionsBuilder getDocumentSaveOptionsBuilder() {
    return saveOptionsBuilder;
  }

  @Override
  @NonNull
  public PSPDFDefaultDocumentEditorListener.UriValidator getUriValidator() {
    return uriValidator;
  }

  @Override
  @NonNull
  public PSPDFDefaultDocumentEditorListener.DocumentFileWriter getDocumentFileWriter() {
    return documentFileWriter;
  }

  @Override
  @NonNull
  public PSPDFDefaultDocumentEditorListener.ProgressFeedback getProgressFeedback() {
    return progressFeedback;
  }

  /**
   * A {@link TempFileFactory} defining the behavior for requesting new files where data can be
   * stored temporarily.
   *
   * @see DocumentEditorListener#setTempFileFactory(DocumentEditorListener, TempFileFactory)
   */
  public interface TempFileFactory {
    /**
     * Constructs a new file and returns the path where it is located.
     *
     * @param context The context to resolve files.
     * @return The path where the file is located.
     * @throws IOException In case the file cannot be created.
     */
    @NonNull
    String createTempFile(@NonNull Context context) throws IOException;
  }

  /**
   * A {@link DocumentExporter} defines the behavior for exporting documents from a
   * {@link DocumentSaver}.
   *
   * @see DocumentEditorListener#setExporter(DocumentEditorListener, DocumentExporter)
   */
  public interface DocumentExporter {
    /**
     * Exports the given {@link DocumentSaver} to the file at path using the specified options.
     *
     * @param saver      The saver to export, where the document is located.
     * @param document   The document to export from the saver.
     * @param saveOptions The save options to export the document.
     * @param path       The path where to export the document to.
     * @throws IOException In case of an IO error.
     */
    void export(@NonNull DocumentSaver saver, @NonNull PdfDocument document, @NonNull com.pspdfkit.document.SaveOptions saveOptions,
                @NonNull String path, @Nullable HashSet<Integer> selectedPages, boolean exportSelected) throws IOException;
  }

  /**
   * A {@link UriSaver} defines the behavior for saving an exported document to the destination {@link Uri}.
   *
   * @see DocumentEditorListener#setUriSaver(DocumentEditorListener, UriSaver)
   */
  public interface UriSaver {
    /**
     * Saves the exported document defined by the path to the {@link Uri} destination.
     *
     * @param context The context to resolve files.
     * @param path    The path where the exported document is located.
     * @param dest    The destination where to save the exported document to.
     * @throws IOException In case the file cannot be saved.
     * @see Context#getContentResolver()
     * @see android.content.ContentResolver#openOutputStream(Uri, String)
     */
    void save(@NonNull Context context, @NonNull String path, @NonNull Uri dest) throws IOException;
  }

  /**
   * An options object for specifying how saving a file to a new destination should behave.
   *
   * @see TempFileFactory
   * @see DocumentExporter
   * @see UriSaver
   */
  public static final class SaveOptions {
    /**
     * Each field starts with the matching default implementation declared below.
     */
    @NonNull
    public TempFileFactory tempFileFactory = defaultTempFileFactory;
    @NonNull
    public DocumentExporter exporter = defaultExporter;
    @NonNull
    public UriSaver uriSaver = defaultUriSaver;
  }

  /**
   * Creates a listener whose temp file factory, exporter and URI saver are the defaults held by a
   * new {@link SaveOptions}.
   */
  public static final class Builder {
    @NonNull
    private final SaveOptions saveOptions = new SaveOptions();

    @NonNull
    public DocumentEditorListener create() {
      DocumentEditorListener listener = new DocumentEditorListener((byte) 0);
      setTempFileFactory(listener, saveOptions.tempFileFactory);
      setExporter(listener, saveOptions.exporter);
      return setUriSaver(listener, saveOptions.uriSaver);
    }
  }

  /**
   * Returns the same listener so the setters can be chained.
   */
  public static DocumentEditorListener setTempFileFactory(DocumentEditorListener listener, TempFileFactory factory) {
    listener.tempFileFactory = factory;
    return listener;
  }

  public static DocumentEditorListener setExporter(DocumentEditorListener listener, DocumentExporter exporter) {
    listener.exporter = exporter;
    return listener;
  }

  public static DocumentEditorListener setUriSaver(DocumentEditorListener listener, UriSaver saver) {
    listener.uriSaver = saver;
    return listener;
  }

  @NonNull
  public static final TempFileFactory defaultTempFileFactory = new TempFileFactory() {
    @NonNull
    @Override
    public String createTempFile(@NonNull Context context) throws IOException {
      // We can use any location here to export the document to since we will be copying
      // it to the final destination afterwards.
      final String path = AssetResolver.createTempFilePath(context, "pdf");
      // A null path from the resolver is turned into an IOException so the save chain reports an
      // error.
      if (path == null) {
        throw new IOException("Failed to create temporary file.");
      }
      return path;
    }
  };

  @NonNull
  public static final DocumentExporter defaultExporter = new DocumentExporter() {
    @Override
    public void export(@NonNull DocumentSaver saver, @NonNull PdfDocument document, @NonNull com.pspdfkit.document.SaveOptions saveOptions,
                       @NonNull String path, @Nullable HashSet<Integer> selectedPages, boolean exportSelected) throws IOException {
      // Exporting selected pages needs at least one page; an empty or null set fails before
      // anything is written.
      if (exportSelected && (selectedPages == null || selectedPages.isEmpty())) {
        throw new IOException("Failed to export file. Invalid selected pages state.");
      }
      if (exportSelected) {
        if (!saver.saveDocumentPages(selectedPages, path, document.getDocument().prepareSaveOptions(saveOptions))) {
          throw new IOException("Failed to export file to new destination.");
        }
      } else {
        if (!saver.saveDocument(path, document.getDocument().prepareSaveOptions(saveOptions))) {
          throw new IOException("Failed to save file to new destination.");
        }
      }
    }
  };

  @NonNull
  public static final UriSaver defaultUriSaver = new UriSaver() {
    @Override
    public void save(@NonNull Context context, @NonNull String path, @NonNull Uri dest) throws IOException {
      boolean saveSuccess;
      // If the source document is a simple file, we can just move the exported document to the
      // destination.
      saveSuccess = "file".equalsIgnoreCase(dest.getScheme());
      if (saveSuccess) {
        final File sourceFile = new File(dest.getPath());
        final File exportFile = new File(path);
        saveSuccess = exportFile.renameTo(sourceFile);
        new StringBuilder("Source document is a file, move ")
            .append(exportFile).append(" -> ").append(sourceFile).append(" [").append(saveSuccess).append("]");
      }
      // Else we copy the exported document to the destination through the content resolver.
      if (!saveSuccess) {
        final ContentResolver resolver = context.getContentResolver();
        final FileInputStream input = new FileInputStream(path);
        // Mode "w" opens the destination for writing through whatever provider backs the URI.
        final OutputStream output = resolver.openOutputStream(dest, "w");
        if (output != null) {
          AssetResolver.copyStream(input, output);
          input.close();
          output.close();
        } else {
          throw new IOException("Couldn't open output stream!");
        }
        new StringBuilder("Source document is am URI, copy ").append(path).append(" -> ").append(dest);
      }
    }
  };
}
