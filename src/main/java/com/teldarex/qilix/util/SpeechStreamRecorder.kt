package com.teldarex.qilix.util

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import com.bytedance.speech.speechengine.SpeechEngine

/**
 * Records 16 kHz mono PCM from the microphone on its own thread and feeds it to the speech engine
 * until stop(). The caller checks RECORD_AUDIO first.
 */
class SpeechStreamRecorder {
    private val sampleRate = 16000

    @Volatile
    private var recording = false
    private var thread: Thread? = null

    @SuppressLint("MissingPermission")
    fun start(engine: SpeechEngine): Boolean {
        if (recording) return true
        val minSize = AudioRecord.getMinBufferSize(
            sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT
        )
        val size = maxOf(minSize, sampleRate / 10 * 2)
        val record = AudioRecord(
            MediaRecorder.AudioSource.MIC, sampleRate,
            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size
        )
        if (record.state != AudioRecord.STATE_INITIALIZED) {
            record.release()
            return false
        }
        record.startRecording()
        recording = true
        thread = Thread({
            // 100 ms of samples per read
            val buffer = ShortArray(sampleRate / 10)
            while (recording) {
                val n = record.read(buffer, 0, buffer.size)
                if (n > 0) engine.feedAudio(buffer, n)
                else if (n < 0) break
            }
            recording = false
            record.stop()
            record.release()
        }, "SpeechStreamRecorder").apply { start() }
        return true
    }

    /** Ends recording; returns once the last audio has been fed. */
    fun stop() {
        recording = false
        thread?.join()
        thread = null
    }
}
