/*
 * Builds a native processing configuration from a ProcessorConfiguration and hands it to the
 * native processor, together with the output file's absolute path. Nothing runs until the
 * Observable is subscribed, and each subscription starts processing again from the beginning.
 */
package com.pspdfkit.document.processor;

import android.support.annotation.NonNull;

import com.pspdfkit.framework.ProcessorBridge;
import com.pspdfkit.framework.jni.NativeProcessor;
import com.pspdfkit.framework.jni.NativeProcessorConfiguration;

import java.io.File;

import rx.Observable;
import rx.Subscriber;

/**
 * Writes a processed copy of a document to a file.
 */
public final class PdfProcessor {

    /** How far processing has got: {@code current} of {@code total} pages. */
    public static final class ProcessingProgress {
        private final int current;
        private final int total;

        public ProcessingProgress(int current, int total) {
            this.current = current;
            this.total = total;
        }

        public int getCurrent() {
            return current;
        }

        public int getTotal() {
            return total;
        }
    }

    /**
     * Only the static processDocument is offered, so no instances are made.
     */
    private PdfProcessor() {
    }

    /**
     * Processes the document of the configuration into {@code outputFile} when subscribed, on the
     * subscribing thread. Unsubscribing cancels processing.
     */
    @NonNull
    public static Observable<ProcessingProgress> processDocument(@NonNull final ProcessorConfiguration configuration,
                                                                 @NonNull final File outputFile) {
        return Observable.create(new Observable.OnSubscribe<ProcessingProgress>() {
            @Override
            public void call(Subscriber<? super ProcessingProgress> subscriber) {
                // A fresh native configuration is built for each subscription from the document's
                // native handle.
                NativeProcessorConfiguration nativeConfiguration =
                        NativeProcessorConfiguration.create(configuration.document.getDocument().nativeDocument);
                // These are the page indexes collected through ProcessorConfiguration.removePages,
                // applied before the annotation choice.
                nativeConfiguration.removePages(configuration.removedPages);
                // KEEP matches neither branch, so for it no annotation call is made on the native
                // configuration.
                if (configuration.processorType == ProcessorConfiguration.ProcessorOptionsBuilder.FLATTEN) {
                    nativeConfiguration.flattenAnnotations();
                } else if (configuration.processorType == ProcessorConfiguration.ProcessorOptionsBuilder.DELETE) {
                    nativeConfiguration.removeAnnotations();
                }
                // The subscriber reaches the native processor only through the delegate that the
                // bridge creates from it.
                NativeProcessor.asyncProcessToFilePath(nativeConfiguration,
                        ProcessorBridge.createProcessorDelegate(subscriber), outputFile.getAbsolutePath());
            }
        });
    }
}
