package com.pspdfkit.document.download;

import android.support.annotation.NonNull;

import com.pspdfkit.document.download.source.DownloadSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Copies the content of a download source into a file, once, on a background thread, starting
 * with the first subscriber of {@link #getProgress()}.
 */
public final class DownloadTask {

    @NonNull private final Observable<DownloadProgress> progress;

    public DownloadTask(@NonNull final DownloadSource source, @NonNull final File outputFile) {
        // replay(1).autoConnect() runs this body once, on the first subscriber. Later subscribers
        // share that run and first receive the latest progress value.
        progress = Observable.create(new Observable.OnSubscribe<DownloadProgress>() {
            @Override
            public void call(Subscriber<? super DownloadProgress> subscriber) {
                final long total = source.getLength();
                long downloaded = 0;
                // Emits 0 of total before any byte is read, so subscribers get a value at once.
                subscriber.onNext(new DownloadProgress(downloaded, total));
                try (InputStream in = source.openStream(); OutputStream out = new FileOutputStream(outputFile)) {
                    // Copies in chunks of 16 × 1024 = 16384 bytes.
                    final byte[] buffer = new byte[16 * 1024];
                    int count;
                    // The unsubscribe check runs before each read, so copying stops after the
                    // current chunk.
                    while (!subscriber.isUnsubscribed() && (count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                        downloaded += count;
                        subscriber.onNext(new DownloadProgress(downloaded, total));
                    }
                } catch (IOException e) {
                    // Both streams are already closed here. The partly written output file is not
                    // removed by this code.
                    subscriber.onError(e);
                    return;
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).replay(1).autoConnect();
    }

    /** The progress of the download; the latest value is repeated to each new subscriber. */
    @NonNull
    public Observable<DownloadProgress> getProgress() {
        return progress;
    }
}
