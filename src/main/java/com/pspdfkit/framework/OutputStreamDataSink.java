package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.framework.jni.NativeDataSink;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Hands the bytes a native processor writes on to an output stream, which is closed at the end.
 */
final class OutputStreamDataSink extends NativeDataSink {

    @NonNull private final OutputStream outputStream;

    OutputStreamDataSink(@NonNull OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    @Override
    public boolean writeData(@NonNull byte[] data) {
        try {
            outputStream.write(data);
            return true;
        } catch (IOException e) {
            // Failure is reported by returning false, not thrown, so the native side learns of it.
            return false;
        }
    }

    @Override
    public boolean finish() {
        // The stream is closed here, so no data may follow a finish call.
        try {
            outputStream.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
