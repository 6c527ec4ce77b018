package com.pspdfkit.framework;

import android.speech.tts.UtteranceProgressListener;

import rx.CompletableSubscriber;

/*package*/ final class TextToSpeechHelper$Speaker$2$1 extends UtteranceProgressListener {
    /**
     * Ends the playback Completable when the utterance is done.
     */
    final TextToSpeechHelper$Speaker$2 owner;
    final CompletableSubscriber subscriber;
    
    TextToSpeechHelper$Speaker$2$1(final TextToSpeechHelper$Speaker$2 owner, final CompletableSubscriber subscriber) {
        super();
        this.owner = owner;
        this.subscriber = subscriber;
    }
    
    public final void onDone(final String s) {
        subscriber.onCompleted();
    }
    
    /**
     * Errors do not complete the subscriber, so stop() is not called through this path.
     */
    public final void onError(final String s) {
    }
    
    public final void onStart(final String s) {
    }
}
