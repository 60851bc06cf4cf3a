// Stand-in for the speech SDK's engine (com.bytedance.speech.speechengine.SpeechEngine). It accepts options and
// audio and recognises nothing: finishing an utterance started with DIRECTIVE_START_ENGINE answers
// MESSAGE_TYPE_FINAL_RESULT with {"result":[{"text":...}]} holding what SpeechEngineGenerator.hear was given
// (then forgets it); stopping answers MESSAGE_TYPE_ENGINE_STOP only. Messages come on the caller's thread.
package com.bytedance.speech.speechengine;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

public class SpeechEngine {
    public interface SpeechListener {
        void onSpeechMessage(int type, byte[] data, int len);
    }

    private SpeechListener listener;
    private volatile boolean started;

    public void createEngine() {
    }

    public void setOptionString(String key, String value) {
    }

    public void setOptionInt(String key, int value) {
    }

    public int initEngine() {
        return SpeechEngineDefines.ERR_NO_ERROR;
    }

    public void setListener(SpeechListener listener) {
        this.listener = listener;
    }

    public int sendDirective(int directive, String data) {
        if (directive == SpeechEngineDefines.DIRECTIVE_START_ENGINE) {
            started = true;
            send(SpeechEngineDefines.MESSAGE_TYPE_ENGINE_START, "");
        } else if (started) {
            started = false;
            if (directive == SpeechEngineDefines.DIRECTIVE_FINISH_TALKING) {
                JsonObject text = new JsonObject();
                text.addProperty("text", SpeechEngineGenerator.heard);
                SpeechEngineGenerator.heard = "";
                JsonArray result = new JsonArray();
                result.add(text);
                JsonObject json = new JsonObject();
                json.add("result", result);
                send(SpeechEngineDefines.MESSAGE_TYPE_FINAL_RESULT, json.toString());
            }
            send(SpeechEngineDefines.MESSAGE_TYPE_ENGINE_STOP, "");
        }
        return SpeechEngineDefines.ERR_NO_ERROR;
    }

    /** Takes 16-bit PCM while started; the stand-in only accepts it. */
    public int feedAudio(short[] audio, int len) {
        return started ? SpeechEngineDefines.ERR_NO_ERROR : -1;
    }

    public void destroyEngine() {
        started = false;
        listener = null;
    }

    private void send(int type, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        if (listener != null) {
            listener.onSpeechMessage(type, bytes, bytes.length);
        }
    }
}
