package com.pspdfkit.framework;

import android.os.Build;

import rx.Completable;
import rx.CompletableSubscriber;

/*package*/ final class TextToSpeechHelper$Speaker$2 implements Completable.OnSubscribe {
    final TextToSpeechHelper.Speaker speaker;
    
    /*package*/ TextToSpeechHelper$Speaker$2(final TextToSpeechHelper.Speaker speaker) {
        this.speaker = speaker;
    }
    
    @Override
    public final void call(final CompletableSubscriber completableSubscriber) {
        this.speaker.tts.setOnUtteranceProgressListener(new TextToSpeechHelper$Speaker$2$1(this, completableSubscriber));
        // API 21 added a speak overload with a Bundle and an utterance id. Older levels use the
        // HashMap form.
        if (Build.VERSION.SDK_INT >= 21) {
            this.speaker.tts.speak(this.speaker.textToSpeak, 0, null, null);
            return;
        }
        this.speaker.tts.speak(this.speaker.textToSpeak, 0, null);
    }
}
