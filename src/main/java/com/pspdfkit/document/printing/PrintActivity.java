package com.pspdfkit.document.printing;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.processor.ProcessorConfiguration;
import com.pspdfkit.framework.PdfPrintAdapter;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Special Activity used for printing using the print Activity.
 * <p>
 * This Activity will be started by the {@link PrintLauncher} class if it is declared in the AndroidManifest.xml file
 * of your application.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class PrintActivity extends Activity {

    /**
     * Holds everything needed to start one print job until PrintActivity is created, since a
     * PdfDocument cannot travel inside an Intent.
     */
    static class PendingPrintJob {
        @NonNull final PdfDocument document;
        @Nullable final PrintOptions options;
        @Nullable final ProcessorConfiguration processor;

        public PendingPrintJob( @NonNull PdfDocument document,
                                @Nullable PrintOptions options,
                                @Nullable ProcessorConfiguration processor ) {
            this.document = document;
            this.options = options;
            this.processor = processor;
        }
    }

    private static final String PRINT_JOB_COMMAND_UID = "PSPDFKit.PrintActivity.PrintJobCommandUID";

    /**
     * Static map from UUID string to queued job. An entry is removed only when PrintActivity reads
     * it in onCreate, so a start intent that never reaches onCreate leaves its entry behind.
     */
    private static Map<String, PendingPrintJob> pendingJobs = new HashMap<>();

    /**
     * Returns a simple print {@link Intent} which can be used to launch {@link PrintActivity}.
     *
     * @param context The context used to create the intent.
     * @param document A reference to the {@link PdfDocument} to print.
     */
    public @NonNull static Intent getStartIntent(@NonNull Context context, @NonNull PdfDocument document, @Nullable PrintOptions options, @Nullable ProcessorConfiguration processor) {
        // A random UUID per call keeps two jobs queued before either activity starts from
        // overwriting each other.
        UUID uuid = UUID.randomUUID();
        pendingJobs.put(uuid.toString(), new PendingPrintJob(document, options, processor));

        Intent intent = new Intent(context, PrintActivity.class);
        intent.putExtra(PRINT_JOB_COMMAND_UID, uuid.toString());
        // Keeps this short-lived activity out of the recents list.
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PrintManager printMgr = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        // Removing the entry makes each job single-use: a second onCreate for the same intent,
        // such as after recreation, finds nothing and finishes. A missing extra gives a null key,
        // and HashMap returns null for it.
        PendingPrintJob printJob = pendingJobs.remove(getIntent().getStringExtra(PRINT_JOB_COMMAND_UID));

        // Without a print service or a queued job there is nothing to show, so the activity closes
        // at once.
        if (printMgr == null || printJob == null) {
            finish();
            return;
        }

        // The activity stays open while the print dialog is up and finishes only when the adapter
        // reports completion.
        PrintLauncher.printWithAdapter(this, printJob.document, printJob.options, printJob.processor, new PdfPrintAdapter.FinishListener() {
            @Override
            public void onFinished() {
                finish();
            }
        });
    }
}
