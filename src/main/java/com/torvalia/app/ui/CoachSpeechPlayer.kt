/*
 * Plays one audio file or a list of files in order, with one MediaPlayer at a time. play and
 * playSequence call stop first, and then playNext prepares a player for the current queue index.
 * Each player's completion callback releases it and calls playNext again to move on. All callbacks
 * share activePlayer, queuedFiles and queueIndex, and identity checks on activePlayer keep a
 * replaced player from starting.
 */
package com.torvalia.app.ui

import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.PlaybackParams
import java.io.File

class CoachSpeechPlayer {
    private var activePlayer: MediaPlayer? = null
    private var queuedFiles: List<File> = emptyList()
    private var queueIndex = 0

    fun play(file: File, speed: Float = 1f) {
        stop()
        playNext(listOf(file), speed)
    }

    fun playSequence(files: List<File>, speed: Float = 1f) {
        stop()
        if (files.isEmpty()) return
        playNext(files, speed)
    }

    private fun playNext(files: List<File>, speed: Float) {
        // A different list object starts a new sequence and resets the index; the completion
        // callback passes queuedFiles itself, so the index is kept.
        if (queuedFiles !== files) {
            queuedFiles = files
            queueIndex = 0
        }
        // The post-increment reads the current file and moves the index to the next one; past the
        // end, the queue is cleared and playback ends.
        val file = queuedFiles.getOrNull(queueIndex++) ?: run {
            queuedFiles = emptyList()
            queueIndex = 0
            return
        }
        val player = runCatching { MediaPlayer() }.getOrNull() ?: return
        activePlayer = player
        runCatching {
            player.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build(),
            )
            player.setDataSource(file.absolutePath)
            player.setOnPreparedListener {
                if (activePlayer === player) {
                    // The speed is clamped to 0.5–2, so 3f plays at 2x; if setting the speed
                    // fails, the clip still starts.
                    runCatching { player.playbackParams = PlaybackParams().setSpeed(speed.coerceIn(MIN_SPEED, MAX_SPEED)) }
                    player.start()
                } else {
                    player.release()
                }
            }
            player.setOnCompletionListener {
                if (activePlayer === player) activePlayer = null
                player.release()
                playNext(queuedFiles, speed)
            }
            player.setOnErrorListener { _, _, _ ->
                if (activePlayer === player) activePlayer = null
                player.release()
                queuedFiles = emptyList()
                queueIndex = 0
                // Returning true marks the error as handled, so the completion callback does not
                // run and the rest of the queue is dropped.
                true
            }
            player.prepareAsync()
        }.onFailure {
            if (activePlayer === player) activePlayer = null
            player.release()
        }
    }

    fun stop() {
        queuedFiles = emptyList()
        queueIndex = 0
        val player = activePlayer ?: return
        activePlayer = null
        runCatching { player.stop() }
        player.release()
    }

    fun release() = stop()

    private companion object {
        const val MIN_SPEED = 0.5f
        const val MAX_SPEED = 2f
    }
}
