/*
 * Connects native document processing to RxJava and to save options. createProcessorDelegate
 * forwards native progress, error, completion and cancellation callbacks to one subscriber.
 * createSecurityOptions compares save options with the open document and builds
 * NativeDocumentSecurityOptions only when something differs and the license allows it.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.SaveOptions;
import com.pspdfkit.document.processor.PdfProcessor;
import com.pspdfkit.document.processor.ProcessorException;
import com.pspdfkit.exceptions.PdfFormatException;
import com.pspdfkit.framework.jni.Converters;
import com.pspdfkit.framework.jni.NativeDocumentSecurityOptions;
import com.pspdfkit.framework.jni.NativePDFVersion;
import com.pspdfkit.framework.jni.NativeProcessorDelegate;
import com.pspdfkit.framework.jni.NativeProcessorErrorBehavior;
import com.pspdfkit.framework.jni.NativeProcessorErrorType;

import rx.Subscriber;

public final class ProcessorBridge {
    @NonNull
    public static NativeProcessorDelegate createProcessorDelegate(@NonNull final Subscriber<? super PdfProcessor.ProcessingProgress> subscriber) {
        // The native side polls isCanceled, so unsubscribing from the resulting stream asks the
        // processor to stop.
        return new NativeProcessorDelegate() {
            @Override
            public void progress(int progress, int total) {
                subscriber.onNext(new PdfProcessor.ProcessingProgress(progress, total));
            }

            @Override
            @NonNull
            public NativeProcessorErrorBehavior error(@NonNull NativeProcessorErrorType type, @NonNull String message) {
                // STOP_PROCESSING is returned in every case, so the first error ends processing;
                // it is logged and passed to onError only while the subscriber is still
                // subscribed.
                NativeProcessorErrorBehavior behavior = NativeProcessorErrorBehavior
                        .STOP_PROCESSING;
                if (!subscriber.isUnsubscribed()) {
                    PdfLog.log(7, "PSPDFKit.Processor", "Error while processing document [" + type.toString()
                            + "] " + message, new Object[0]);
                    subscriber.onError(new ProcessorException(message));
                }

                return behavior;
            }

            @Override
            public void completion(boolean success, @Nullable String message) {
                // The success flag and message are ignored; onCompleted is called either way.
                subscriber.onCompleted();
            }

            @Override
            public boolean isCanceled() {
                return subscriber.isUnsubscribed();
            }
        };
    }

    @Nullable
    public static NativeDocumentSecurityOptions createSecurityOptions(@Nullable PdfDocument
                                                                              nativeDocument, @NonNull SaveOptions saveOptions) {
        // A null document yields null, the same result as no change.
        if (nativeDocument == null) {
            return null;
        }

        // Nothing to do if password, PDF version and permissions are unchanged.
        if (ColorHelper.areEqual(nativeDocument.getDocument().getPassword(), saveOptions.getTitle())
                && saveOptions.getVersion().getMajorVersion() == nativeDocument.getVersion().getMajorVersion()
                && saveOptions.getVersion().getMinorVersion() == nativeDocument.getVersion().getMinorVersion()
                && saveOptions.getPermissions().equals(nativeDocument.getPermissions())) {
            return null;
        }

        // The license is checked only after a change is found, so documents saved with unchanged
        // security settings need no document editor license.
        if (!FrameworkRegistry.getSettings().isDocumentEditorLicensed()) {
            throw new PdfFormatException("Changing document password, permissions or PDF version requires document " +
                    "editor feature in your license!");
        }

        // The password, permissions or version changed, so return the matching NativeDocumentSecurityOptions.
        return new NativeDocumentSecurityOptions(saveOptions.getTitle(), saveOptions.getTitle(),
                saveOptions.getVersion().getEncryptionKeyLength(), Converters.permissionsToNativePermissions(saveOptions.getPermissions()),
                new NativePDFVersion((byte) saveOptions.getVersion().getMajorVersion(), (byte) saveOptions.getVersion().getMinorVersion()));
    }
}
