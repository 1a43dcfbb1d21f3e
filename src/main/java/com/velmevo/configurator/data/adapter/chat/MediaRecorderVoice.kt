/*
 * Keeps at most one capture, held as the recorder and output pair and guarded by one lock. start
 * builds and runs a recorder and stores it only once it is recording. stop takes the capture out,
 * reads the file and always releases the recorder and deletes the file. cancel drops the capture
 * without reading it. start and stop switch to the IO dispatcher, while cancel blocks on the
 * caller's thread.
 */
package com.velmevo.configurator.data.adapter.chat

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import com.velmevo.configurator.domain.model.chat.ChatError
import com.velmevo.configurator.domain.model.chat.ChatFailure
import com.velmevo.configurator.domain.port.chat.RecordedAudio
import com.velmevo.configurator.domain.port.chat.VoiceRecorder
import com.velmevo.configurator.domain.repository.LoggerRepository
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * [VoiceRecorder] на [MediaRecorder]: речь с микрофона пишется во временный файл кэша
 * (AAC в MPEG-4, моно 16 кГц), [stop] отдаёт его байты и удаляет файл.
 *
 * Нужно разрешение RECORD_AUDIO: без него [start] возвращает ошибку.
 */
class MediaRecorderVoice(
    private val context: Context,
    private val log: LoggerRepository,
) : VoiceRecorder {

    /**
     * The lock guards recorder and output together, so a concurrent start, stop or cancel never
     * sees one of them set without the other.
     */
    private val lock = Any()
    /**
     * Non-null exactly while a capture is running. start, stop and cancel use it as their busy or
     * idle check.
     */
    private var recorder: MediaRecorder? = null
    private var output: File? = null

    /**
     * runCatching turns any setup exception into the returned failure. Only on success are the
     * fields set, so a failed start leaves the recorder idle, with its MediaRecorder released and
     * its partial file deleted.
     */
    override suspend fun start(): Result<Unit> = withContext(Dispatchers.IO) {
        synchronized(lock) {
            // A capture already running is left as it is.
            if (recorder != null) return@withContext Result.failure(IllegalStateException("запись уже идёт"))
            // The file name is fixed, so each capture reuses and overwrites the same cache file.
            val file = File(context.cacheDir, FILE_NAME)
            val created = newRecorder()
            runCatching {
                // MediaRecorder needs this order: audio source, then output format, then encoder
                // and its settings, then the output file, prepare and start.
                created.setAudioSource(MediaRecorder.AudioSource.MIC)
                created.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                created.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                // Mono audio at 16 kHz and 32 kbit/s gives about 4 KB per second, so a 60-second
                // message is about 240,000 bytes.
                created.setAudioChannels(1)
                created.setAudioSamplingRate(SAMPLE_RATE)
                created.setAudioEncodingBitRate(BIT_RATE)
                created.setOutputFile(file.absolutePath)
                created.prepare()
                created.start()
            }.onSuccess {
                recorder = created
                output = file
            }.onFailure { e ->
                log.w(TAG, "запись не начата: ${e.javaClass.simpleName} ${e.message.orEmpty()}")
                created.release()
                file.delete()
            }
        }
    }

    override suspend fun stop(): Result<RecordedAudio> = withContext(Dispatchers.IO) {
        synchronized(lock) {
            val active = recorder ?: return@withContext Result.failure(IllegalStateException("запись не идёт"))
            val file = output
            // Both fields are cleared before stopping, so a later start can begin again whatever
            // happens to this capture.
            recorder = null
            output = null
            try {
                // stop() throws when no audio arrived yet, i.e. the capture was too short.
                runCatching { active.stop() }.getOrElse {
                    log.w(TAG, "запись пуста: ${it.javaClass.simpleName}")
                    // This early return still goes through the finally block, so the recorder is
                    // released and the file deleted here too.
                    return@withContext Result.failure(ChatFailure(ChatError.VoiceTooShort))
                }
                // A read failure becomes a failed Result rather than an exception. The file
                // reference was taken before the fields were cleared.
                runCatching {
                    RecordedAudio(
                        bytes = requireNotNull(file).readBytes(),
                        mediaType = MEDIA_TYPE,
                        fileName = FILE_NAME,
                    )
                }.onFailure { log.w(TAG, "запись не прочитана: ${it.javaClass.simpleName}") }
            } finally {
                // The recorder is released and the file deleted on every path out of the try
                // block, so no audio file outlives stop.
                active.release()
                file?.delete()
            }
        }
    }

    /**
     * Does nothing when no capture is running. Unlike stop, it returns nothing and does not switch
     * dispatcher.
     */
    override fun cancel() {
        synchronized(lock) {
            val active = recorder ?: return
            recorder = null
            // The audio is dropped, so a failing stop does not matter here.
            runCatching { active.stop() }
            active.release()
            output?.delete()
            output = null
        }
    }

    /**
     * From API 31 the recorder is built with the context; older versions use the deprecated
     * constructor with no arguments.
     */
    @Suppress("DEPRECATION")
    private fun newRecorder(): MediaRecorder =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(context) else MediaRecorder()

    private companion object {
        const val TAG = "MediaRecorderVoice"
        // Both go into multipart headers, so they stay ASCII.
        const val FILE_NAME = "voice.m4a"
        const val MEDIA_TYPE = "audio/mp4"
        // 16_000 is the sampling rate in Hz and 32_000 the encoder bit rate in bits per second.
        const val SAMPLE_RATE = 16_000
        const val BIT_RATE = 32_000
    }
}
