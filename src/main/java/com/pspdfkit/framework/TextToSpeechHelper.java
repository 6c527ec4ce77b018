/*
 * Reads a text aloud with Android's TextToSpeech and shuts the engine down when the utterance
 * ends. The static activeSpeaker holds one speaker, and stopSpeaking stops and clears it. A
 * Speaker starts the engine in its constructor and begins speaking only from onInit, wrapping the
 * utterance in a Completable whose completion calls stop.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.box.androidsdk.preview.R;

import rx.Completable;
import rx.CompletableSubscriber;
import rx.Subscription;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public final class TextToSpeechHelper {
    @Nullable
    public static Speaker activeSpeaker;

    public static void stopSpeaking() {
        if (activeSpeaker != null) {
            activeSpeaker.stop();
            activeSpeaker = null;
        }
    }

    public static final class Speaker implements TextToSpeech.OnInitListener {
        @NonNull
        private final Context appContext;
        @NonNull
        TextToSpeech tts;
        @Nullable
        private Subscription playbackSubscription;
        @NonNull
        String textToSpeak;

        public Speaker(@NonNull Context context, @NonNull String text) {
            // The application context is kept for the toast, while the given context starts the
            // engine.
            this.appContext = context.getApplicationContext();
            this.tts = new TextToSpeech(context, this);
            this.textToSpeak = text;
        }

        public final void onInit(int i) {
            // -1 is TextToSpeech.ERROR; the user gets a toast and nothing is spoken.
            if (i == -1) {
                Toast.makeText(this.appContext, R.string.pspdf__tts_not_available, Toast.LENGTH_SHORT).show();
                return;
            }
            Completable completable = Completable.create(new Completable.OnSubscribe() {
                @Override
                public final void call(final CompletableSubscriber completableSubscriber) {
                    Speaker.this.tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        // Only onDone completes the Completable; onError and onStart do nothing.
                        public final void onDone(final String s) {
                            completableSubscriber.onCompleted();
                        }

                        public final void onError(final String s) {
                        }

                        public final void onStart(final String s) {
                        }
                    });
                    // API 21 and above use the speak overload that takes a Bundle and an utterance
                    // id; both calls pass 0, TextToSpeech.QUEUE_FLUSH, which drops anything queued
                    // before.
                    if (Build.VERSION.SDK_INT >= 21) {
                        Speaker.this.tts.speak(Speaker.this.textToSpeak, 0, null, null);
                        return;
                    }
                    Speaker.this.tts.speak(Speaker.this.textToSpeak, 0, null);
                }
            });
            FrameworkRegistry.getCache();
            // The Completable is subscribed on the computation scheduler; its completion runs
            // stop, which leaves activeSpeaker as it is.
            playbackSubscription = completable.
                    subscribeOn(Schedulers.computation()).
                    subscribe(new Action0() {
                        @Override
                        public void call() {
                            Speaker.this.stop();
                        }
                    });
        }

        /**
         * Unsubscribes first so the playback subscription is dropped, then stops and shuts down
         * the engine, after which this speaker cannot speak again.
         */
        private void stop() {
            if (playbackSubscription != null) {
                playbackSubscription.unsubscribe();
                playbackSubscription = null;
            }
            tts.stop();
            tts.shutdown();
        }
    }
}
