package com.pspdfkit.document.printing;

import android.support.annotation.NonNull;

import com.pspdfkit.datastructures.Range;
import com.pspdfkit.document.processor.ProcessorConfiguration.ProcessorOptionsBuilder;
import com.pspdfkit.document.sharing.SharingOptions;

import java.util.List;

/**
 * Printing options for {@link com.pspdfkit.framework.PdfPrintAdapter}.
 */
public class PrintOptions extends SharingOptions {

    /**
     * Configures print job to be printed with specified document processor configuration.
     *
     * @param processorConfiguration processor configuration for printed document.
     */
    public PrintOptions(@NonNull ProcessorOptionsBuilder processorConfiguration) {
        // Every constructor only forwards to SharingOptions, so all option handling lives there.
        super(processorConfiguration);
    }

    /**
     * Configures print job to be printed with specified document processor configuration, limiting it to specified pages.
     *
     * @param processorConfiguration processor configuration for printed document.
     * @param ranges list of page ranges to print.
     */
    public PrintOptions(@NonNull ProcessorOptionsBuilder processorConfiguration, @NonNull List<Range> ranges) {
        // The ranges limit which pages are printed.
        super(processorConfiguration, ranges);
    }

    /**
     * Configures print job with the provided document name.
     *
     * @param documentName document name to be seen in print job.
     */
    public PrintOptions(@NonNull String documentName) {
        super(documentName);
    }

    /**
     * Configures print job to be printed with specified document processor configuration, page ranges and document name.
     *
     * @param processorConfiguration processor configuration for printed document.
     * @param ranges list of page ranges to print.
     * @param documentName document name to be seen in print job.
     */
    public PrintOptions(@NonNull ProcessorOptionsBuilder processorConfiguration, @NonNull List<Range> ranges, @NonNull String documentName) {
        super(processorConfiguration, ranges, documentName);
    }

    /**
     * Constructs a new printing options copy based on provided ones.
     *
     * @param printOptions options to copy from.
     */
    public PrintOptions(@NonNull SharingOptions printOptions) {
        // Accepts any SharingOptions, so sharing settings can be reused to build print options.
        super(printOptions);
    }
}
