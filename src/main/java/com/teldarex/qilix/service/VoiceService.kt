package com.teldarex.qilix.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.bytedance.speech.speechengine.SpeechEngine
import com.bytedance.speech.speechengine.SpeechEngineDefines
import com.bytedance.speech.speechengine.SpeechEngineGenerator
import com.google.gson.JsonParser

/**
 * Owns the speech engine. A bound client starts an utterance, feeds it audio and finishes it; the
 * recognised text comes back as an app-only broadcast [ACTION_RESULT] with [EXTRA_TEXT].
 */
class VoiceService : Service(), SpeechEngine.SpeechListener {
    companion object {
        const val ACTION_RESULT = "com.teldarex.qilix.VOICE_RESULT"
        const val EXTRA_TEXT = "text"
    }

    inner class VoiceBinder : Binder() {
        val service: VoiceService get() = this@VoiceService
    }

    private val binder = VoiceBinder()
    private lateinit var engine: SpeechEngine

    override fun onCreate() {
        super.onCreate()
        engine = SpeechEngineGenerator.getInstance()
        engine.createEngine()
        engine.setOptionString(SpeechEngineDefines.PARAMS_KEY_ENGINE_NAME_STRING, SpeechEngineDefines.ASR_ENGINE)
        // the app records the audio itself and feeds it in
        engine.setOptionString(SpeechEngineDefines.PARAMS_KEY_RECORDER_TYPE_STRING, SpeechEngineDefines.RECORDER_TYPE_STREAM)
        engine.setOptionInt(SpeechEngineDefines.PARAMS_KEY_SAMPLE_RATE_INT, 16000)
        engine.initEngine()
        engine.setListener(this)
    }

    override fun onBind(intent: Intent?): IBinder = binder

    /** Starts an utterance; returns the engine to feed audio to. */
    fun start(): SpeechEngine {
        engine.sendDirective(SpeechEngineDefines.DIRECTIVE_START_ENGINE, "")
        return engine
    }

    /** Ends the utterance; its text is broadcast. */
    fun finish() {
        engine.sendDirective(SpeechEngineDefines.DIRECTIVE_FINISH_TALKING, "")
    }

    /** Drops the utterance: nothing is broadcast. */
    fun cancel() {
        engine.sendDirective(SpeechEngineDefines.DIRECTIVE_STOP_ENGINE, "")
    }

    override fun onSpeechMessage(type: Int, data: ByteArray, len: Int) {
        if (type != SpeechEngineDefines.MESSAGE_TYPE_FINAL_RESULT) return
        val json = JsonParser.parseString(String(data, 0, len, Charsets.UTF_8)).asJsonObject
        val text = json.getAsJsonArray("result")?.firstOrNull()?.asJsonObject?.get("text")?.asString ?: ""
        sendBroadcast(Intent(ACTION_RESULT).setPackage(packageName).putExtra(EXTRA_TEXT, text))
    }

    override fun onDestroy() {
        engine.destroyEngine()
        super.onDestroy()
    }
}
