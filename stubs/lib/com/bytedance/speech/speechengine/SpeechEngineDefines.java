// Stand-in for the speech SDK's constants (com.bytedance.speech.speechengine.SpeechEngineDefines): the few the app uses.
package com.bytedance.speech.speechengine;

/**
 * Directive codes and message types are separate sets of numbers that share values, since 1001 and
 * 1002 appear in both.
 */
public final class SpeechEngineDefines {
    public static final String PARAMS_KEY_ENGINE_NAME_STRING = "engine_name";
    public static final String PARAMS_KEY_RECORDER_TYPE_STRING = "recorder_type";
    public static final String PARAMS_KEY_SAMPLE_RATE_INT = "sample_rate";
    public static final String ASR_ENGINE = "asr";
    public static final String RECORDER_TYPE_STREAM = "Stream";

    public static final int DIRECTIVE_START_ENGINE = 1000;
    public static final int DIRECTIVE_STOP_ENGINE = 1001;
    public static final int DIRECTIVE_FINISH_TALKING = 1002;

    public static final int MESSAGE_TYPE_ENGINE_START = 1001;
    public static final int MESSAGE_TYPE_ENGINE_STOP = 1002;
    public static final int MESSAGE_TYPE_FINAL_RESULT = 1204;

    public static final int ERR_NO_ERROR = 0;
}
