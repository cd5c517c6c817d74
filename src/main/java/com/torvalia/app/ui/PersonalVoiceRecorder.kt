/*
 * Records a spoken cue from the microphone into an AAC .m4a file in the app's coach_speech folder,
 * then renames that file to the cache key built from the cue's text and language. start allows
 * only one recording at a time and keeps the recorder, temporary file, cue text and language as
 * shared state. Either stop or cancel ends the recording, and both clear that state before
 * touching the recorder. stop keeps the file only if it passes its checks, while cancel discards
 * it.
 */
package com.torvalia.app.ui

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import com.torvalia.app.data.AppLanguage
import java.io.File

internal class PersonalVoiceRecorder(private val context: Context) {
    private var recorder: MediaRecorder? = null
    private var temporaryFile: File? = null
    private var cueText: String? = null
    private var cueLanguage: AppLanguage = AppLanguage.PERSIAN

    fun start(text: String, language: AppLanguage): Boolean {
        if (recorder != null) return false
        // Runs of whitespace collapse to one space, so "  go   now " becomes "go now". Empty text
        // and text over 240 characters are rejected.
        val normalizedText = text.trim().replace(Regex("\\s+"), " ")
        if (normalizedText.isEmpty() || normalizedText.length > 240) return false
        val folder = File(context.filesDir, "coach_speech")
        if (!folder.exists() && !folder.mkdirs()) return false
        val file = File(folder, "recording_${System.nanoTime()}.m4a")
        // The recorder is captured before any setup step, so it can still be released if a later
        // call throws.
        var createdRecorder: MediaRecorder? = null
        val nextRecorder = runCatching {
            val mediaRecorder =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(context) else @Suppress("DEPRECATION") MediaRecorder()
            createdRecorder = mediaRecorder
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            mediaRecorder.setAudioSamplingRate(44_100)
            mediaRecorder.setAudioEncodingBitRate(128_000)
            mediaRecorder.setOutputFile(file.absolutePath)
            mediaRecorder.prepare()
            mediaRecorder.start()
            mediaRecorder
        }.getOrNull()
        // On any setup failure, the half-built recorder is released and the partial file is
        // deleted.
        if (nextRecorder == null) {
            runCatching {
                createdRecorder?.reset()
                createdRecorder?.release()
            }
            file.delete()
            return false
        }
        recorder = nextRecorder
        temporaryFile = file
        cueText = normalizedText
        cueLanguage = language
        return true
    }

    fun stop(): Boolean {
        val activeRecorder = recorder ?: return false
        val activeFile = temporaryFile
        val activeCue = cueText
        val activeLanguage = cueLanguage
        // The state is cleared before stopping, so a throwing recorder cannot block the next
        // start.
        recorder = null
        temporaryFile = null
        cueText = null
        cueLanguage = AppLanguage.PERSIAN
        // MediaRecorder.stop throws when no valid audio was captured, and this counts as a failed
        // take.
        val stopped = runCatching { activeRecorder.stop() }.isSuccess
        runCatching {
            activeRecorder.reset()
            activeRecorder.release()
        }
        // Files under 16 bytes are treated as empty and discarded.
        if (!stopped || activeFile == null || activeCue == null || !activeFile.isFile || activeFile.length() < 16L) {
            activeFile?.delete()
            return false
        }
        // The recording is stored under the cache key of its cue so playback can find it.
        val finalFile = File(activeFile.parentFile, "${CoachSpeechCacheKey.forText(activeCue, activeLanguage)}.m4a")
        // Deleting first lets a new take of the same cue replace the old one before the rename.
        finalFile.delete()
        return activeFile.renameTo(finalFile)
    }

    fun cancel() {
        val activeRecorder = recorder ?: return
        val activeFile = temporaryFile
        recorder = null
        temporaryFile = null
        cueText = null
        cueLanguage = AppLanguage.PERSIAN
        // The stop result is ignored because the file is deleted anyway.
        runCatching { activeRecorder.stop() }
        runCatching {
            activeRecorder.reset()
            activeRecorder.release()
        }
        activeFile?.delete()
    }
}
