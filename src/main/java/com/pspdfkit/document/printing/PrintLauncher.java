package com.pspdfkit.document.printing;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.print.PrintManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.configuration.activity.PSPDFActivityConfiguration;
import com.pspdfkit.document.DocumentPermission;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.processor.ProcessorConfiguration;
import com.pspdfkit.framework.AnnotationUtils;
import com.pspdfkit.framework.PdfPrintAdapter;

/**
 * Utility used both for detecting whether printing is enabled, and whether we can print the document, based on user configuration.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public final class PrintLauncher {

    /**
     * Detects whether printing is enabled based on user configuration and current Android version.
     *
     * @param configuration The {@link PSPDFActivityConfiguration} for the viewer this is to be used in.
     * @return true if printing is enabled, false otherwise.
     */
    public static boolean isPrintingEnabled(@NonNull PSPDFActivityConfiguration configuration) {
        // Requires both the configuration flag and an Android version that has the print
        // framework.
        return configuration.isPrintingEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Detects whether printing is enabled, and whether we can print the passed document.
     *
     * @param configuration The {@link PSPDFActivityConfiguration} for the viewer this is to be used in.
     * @param document The document that we wish to check whether we can print.
     * @return true if printing is enabled and the passed document is printable, false otherwise.
     */
    public static boolean canPrintDocument(@NonNull PSPDFActivityConfiguration configuration, @NonNull PdfDocument document) {
        return PrintLauncher.isPrintingEnabled(configuration) && hasPrintPermission(document);
    }

    /**
     * Detects whether we can print the passed document.
     * <p>
     * Note: This method only checks whether the document has the print permissions set.
     *
     * @param document The document that we wish to check whether we can print.
     * @return true if the passed document has print permissions, false otherwise.
     */
    public static boolean hasPrintPermission(@NonNull PdfDocument document) {
        // Either permission is enough; high-quality printing alone also allows printing here.
        return document.hasPermission(DocumentPermission.PRINT_HIGH_QUALITY) || document.hasPermission(DocumentPermission.PRINTING);
    }

    /**
     * Starts printing using provided document and default options.
     *
     * @param context Context that will launch the print intent or print job.
     *                It will also be used to get generated document file name.
     * @param document The document that we wish to print.
     */
    public static void print(@NonNull Context context, @NonNull PdfDocument document) {
        print(context, document, null, null);
    }

    /**
     * Starts printing using provided document and custom {@link PrintOptions}.
     *
     * @param context Context that will launch the print intent or print job.
     *                It will also be used to get generated document file name.
     * @param document The document that we wish to print.
     * @param options Custom printing options.
     */
    public static void print(@NonNull Context context, @NonNull PdfDocument document, @NonNull PrintOptions options) {
        print(context, document, options, null);
    }

    /**
     * Starts printing using provided document and custom {@link ProcessorConfiguration}.
     *
     * @param context Context that will launch the print intent or print job.
     *                It will also be used to get generated document file name.
     * @param document The document that we wish to print.
     * @param processorConfiguration Custom document processing configuration.
     */
    public static void print(@NonNull Context context, @NonNull PdfDocument document, @NonNull ProcessorConfiguration processorConfiguration) {
        print(context, document, null, processorConfiguration);
    }

    /**
     * All public print overloads end here; a null options or processor means defaults.
     */
    private static void print(@NonNull Context context, @NonNull PdfDocument document, @Nullable PrintOptions options, @Nullable ProcessorConfiguration processorConfiguration) {
        // If the document has no print permissions then we can't print it.
        if (!document.hasPermission(DocumentPermission.PRINT_HIGH_QUALITY) &&
                !document.hasPermission(DocumentPermission.PRINTING)) {
            // Callers should check hasPrintPermission first, because this throws rather than
            // returning quietly.
            throw new IllegalStateException("Can't print documents without print permissions!");
        }

        // Going through PrintActivity gives the print dialog its own activity, which finishes on
        // completion. Otherwise the dialog is attached directly to the caller's context.
        if (hasPrintActivity(context)) {
            // If PrintActivity is available (present in the user's AndroidManifest.xml) then use it.
            context.startActivity(PrintActivity.getStartIntent(context, document, options, processorConfiguration));
            return;
        }

        // If no PrintActivity is defined, then print the document directly.
        printWithAdapter(context, document, options, processorConfiguration, null);
    }

    /**
     * A null finishListener is passed when printing directly from a caller context, since no
     * activity has to be closed afterwards.
     */
    static void printWithAdapter( @NonNull Context context, @NonNull PdfDocument document, @Nullable PrintOptions options,
                                  @Nullable ProcessorConfiguration processorConfiguration,
                                  @Nullable PdfPrintAdapter.FinishListener finishListener) {
        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);

        if (printManager == null) {
            throw new IllegalStateException("System PrintManager could not be retrieved from system services.");
        }

        // Print the document with the Android print framework.
        String title = AnnotationUtils.getDocumentTitle(context, document) + ".pdf";
        // The job name is the document title with ".pdf" appended, for example "Report" becomes
        // "Report.pdf".
        printManager.print(title, new PdfPrintAdapter(context, document, options, processorConfiguration, finishListener), null);
    }

    /**
     * The activity counts as available only if the app's manifest declares it; a lookup failure
     * means it is absent.
     */
    private static boolean hasPrintActivity(@NonNull Context context) {
        try {
            context.getPackageManager().getActivityInfo(new ComponentName(context, PrintActivity.class), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private PrintLauncher() {
        // Not used.
    }

}
