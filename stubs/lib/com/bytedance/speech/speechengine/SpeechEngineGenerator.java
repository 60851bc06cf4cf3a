// Stand-in for the Volcengine speech SDK's entry point (com.bytedance.speech.speechengine.SpeechEngineGenerator).
// There is no recogniser here: the engine hands back, as the recognised text of the next utterance, whatever
// hear(text) was last given (a test or the run calls it). Only the members the app calls exist.
package com.bytedance.speech.speechengine;

import android.app.Application;
import android.content.Context;

public final class SpeechEngineGenerator {
    static volatile String heard = "";

    public static void PrepareEnvironment(Context context, Application application) {
    }

    public static SpeechEngine getInstance() {
        return new SpeechEngine();
    }

    /** Stand-in only: the text the engine "recognises" in the next utterance it finishes. */
    public static void hear(String text) {
        heard = text == null ? "" : text;
    }
}
