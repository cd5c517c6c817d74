/*
 * Turns a stream of workout UI states into spoken coach cues, keeping the last seen signals,
 * indices and keys so each change is announced once rather than on every state. preloadWorkoutCues
 * fills the speech cache with the routine's localized cue texts. For each state, onWorkoutState
 * picks one path: voice off, camera orientation not ready, paused or pending set log, rest, camera
 * check, or active exercise. speak resolves the chosen cue texts to cached audio files and plays
 * them in order. playAssistantResponse plays chunked reply text on a second player after stopping
 * both players. Because the controller holds mutable state between calls, states should come in
 * order from a single caller.
 */
package com.torvalia.app.ui

import android.content.Context
import com.torvalia.app.data.AppSettings
import com.torvalia.app.domain.CameraCoachPrompt
import com.torvalia.app.model.RoutineItem

class WorkoutSpeechCueController(
    context: Context,
) {
    /**
     * One cache serves preloading, workout cues and assistant replies.
     */
    private val cache = CoachSpeechCache(context)
    private val player = CoachSpeechPlayer()
    /**
     * A separate player for assistant replies; stop and release act on both players.
     */
    private val assistantPlayer = CoachSpeechPlayer()

    /**
     * Starts at -1 so the first item index, 0, counts as not yet narrated.
     */
    private var lastNarratedItemIndex = -1
    private var lastSpeedAlertSignal = 0L
    /**
     * Form and practice rep signals act as counters: a cue fires only when the state's value is
     * greater than the stored one.
     */
    private var lastFormAlertSignal = 0L
    private var lastFeedback = ""
    private var lastCameraReady = false
    private var wasRunningCameraCheck = false
    private var lastCompletedReps = 0
    private var lastPracticeRepSignal = 0L
    /**
     * Holds the key "itemIndex:setIndex", for example "2:1", so each practice set count is spoken
     * only once.
     */
    private var lastPracticeSetKey: String? = null
    private var wasPracticeMode = false
    private var lastRestLogId: String? = null
    private var lastCameraCoachPrompt: CameraCoachPrompt? = null
    /**
     * Time of the last spoken camera coach prompt, used for the minimum-interval throttle.
     */
    private var lastCameraCoachAtMs = 0L

    fun isConfigured(): Boolean = cache.isConfigured()

    suspend fun preloadWorkoutCues(
        settings: AppSettings,
        routine: List<RoutineItem>,
    ) {
        // Both AI features and voice guidance must be on, or nothing is preloaded.
        if (!settings.aiFeaturesEnabled || !settings.voiceGuidanceEnabled) return
        val workoutCues = CoachSpeechCueLibrary.cuesForRoutine(routine)
        val cameraCoachCues = CoachSpeechCueLibrary.all.filter {
            it.category == CoachSpeechCueLibrary.Category.CAMERA_COACH
        }
        // Removing duplicate texts keeps a phrase shared by several cues from being fetched twice.
        val allCues = (workoutCues + cameraCoachCues).distinctBy { it.text }
        val localizedTexts = allCues.map { CoachSpeechCueLibrary.localizedText(it, settings.language) }
        cache.preload(localizedTexts, settings.wifiOnlyForAiAudio, settings.language)
    }

    suspend fun onWorkoutState(
        state: WorkoutUiState,
        settings: AppSettings,
        cameraOrientationReady: Boolean = true,
    ) {
        // Evaluated before wasRunningCameraCheck is updated, so it is true only on the first state
        // of a camera check that begins while the camera was last ready and shows no error.
        val trackingLostJustResolved = state.isRunningCameraCheck &&
            !wasRunningCameraCheck &&
            lastCameraReady &&
            state.cameraError == null
        // Entering practice mode clears the rep baseline and set key, so the first rep and the
        // first set are announced again.
        if (state.isPracticeMode != wasPracticeMode) {
            if (state.isPracticeMode) {
                lastPracticeRepSignal = 0L
                lastPracticeSetKey = null
            }
            wasPracticeMode = state.isPracticeMode
        }
        // If the signal moves backwards, for example after a reset, the baseline follows it so the
        // next increase is still detected.
        if (state.isPracticeMode && state.repCompletionSignal < lastPracticeRepSignal) {
            lastPracticeRepSignal = state.repCompletionSignal
        }
        // This runs before the voice-guidance check, so reps that happen while voice is off are
        // consumed and never spoken later. With a baseline of 4 and a signal of 5, the count is
        // taken from lastRepRecord.repNumber, or from repsCompleted when there is no record.
        val practiceRepCount = if (state.isPracticeMode && state.repCompletionSignal > lastPracticeRepSignal) {
            lastPracticeRepSignal = state.repCompletionSignal
            state.lastRepRecord?.repNumber ?: state.repsCompleted
        } else {
            null
        }
        // Counts outside 1..25 produce no rep cue.
        val repNumberCue = practiceRepCount
            ?.takeIf { it in 1..MAX_SPOKEN_PRACTICE_REP }
            ?.let { CoachSpeechCueLibrary.repCountText(it, settings.language) }

        // Resetting wasRunningCameraCheck here means the tracking-lost check starts fresh when
        // voice comes back on.
        if (!settings.voiceGuidanceEnabled) {
            wasRunningCameraCheck = false
            stop()
            return
        }
        wasRunningCameraCheck = state.isRunningCameraCheck
        // While the orientation is not ready, playback is silenced and the remembered prompt is
        // cleared, so the prompt is spoken again once the orientation is fixed.
        if (state.isRunningCameraCheck && !cameraOrientationReady) {
            stop()
            lastFeedback = state.feedback
            lastCameraReady = false
            lastCameraCoachPrompt = null
            return
        }
        if (state.isPaused || state.pendingSetLog != null) {
            // While paused or while a set log is pending, the only cue is the rep count, and only
            // when a set log is pending; otherwise playback stops.
            if (repNumberCue != null && state.pendingSetLog != null) {
                speak(listOf(repNumberCue), settings)
            } else {
                stop()
            }
            lastFeedback = state.feedback
            lastCameraReady = state.cameraCheck.isReady
            lastCameraCoachPrompt = null
            lastCompletedReps = state.repsCompleted
            return
        }
        val currentItem = state.currentItem ?: return
        // Each rest is announced once, keyed by its logged set id.
        val restLabel = state.restState?.takeUnless { it.loggedSetId == lastRestLogId }

        if (restLabel != null) {
            lastRestLogId = restLabel.loggedSetId
            val cues = buildList {
                if (repNumberCue != null) add(repNumberCue)
                if (state.formAlertSignal > lastFormAlertSignal) {
                    addAll(
                        state.formAlertAnnouncements.map { alert ->
                            CoachSpeechCueLibrary.localizedText(
                                CoachSpeechCueLibrary.all.first { it.id == "form_${alert.rule.name.lowercase()}" },
                                settings.language,
                            )
                        },
                    )
                    lastFormAlertSignal = state.formAlertSignal
                }
                add(CoachSpeechCueLibrary.localizedText(CoachSpeechCueLibrary.all.first { it.id == "set_complete" }, settings.language))
                add(CoachSpeechCueLibrary.localizedText(CoachSpeechCueLibrary.all.first { it.id == "rest_started" }, settings.language))
                if (state.isPracticeMode) {
                    // In practice mode the set number is spoken once per item and set pair,
                    // one-based, so a setIndex of 0 is spoken as set 1.
                    val setKey = "${state.itemIndex}:${state.setIndex}"
                    if (setKey != lastPracticeSetKey) {
                        add(CoachSpeechCueLibrary.setCountText(state.setIndex + 1, settings.language))
                        lastPracticeSetKey = setKey
                    }
                }
                // Intro and benefit are spoken only the first time an item index is narrated.
                // Later rests on the same item get the next-set cue.
                // A custom exercise has neither cue.
                if (state.itemIndex != lastNarratedItemIndex) {
                    CoachSpeechCueLibrary.all.firstOrNull { it.id == "intro_${currentItem.exercise.stableId}" }
                        ?.let { add(CoachSpeechCueLibrary.localizedText(it, settings.language)) }
                    CoachSpeechCueLibrary.all.firstOrNull { it.id == "benefit_${currentItem.exercise.stableId}" }
                        ?.let { add(CoachSpeechCueLibrary.localizedText(it, settings.language)) }
                    lastNarratedItemIndex = state.itemIndex
                } else {
                    add(CoachSpeechCueLibrary.localizedText(CoachSpeechCueLibrary.all.first { it.id == "next_set_after_rest" }, settings.language))
                }
            }
            speak(cues, settings)
            return
        }

        if (state.isRunningCameraCheck) {
            // Shares lastNarratedItemIndex with the rest path, so an item already introduced
            // during rest is not introduced again here.
            val wasRepChange = state.itemIndex != lastNarratedItemIndex
            if (wasRepChange) {
                lastNarratedItemIndex = state.itemIndex
                lastCameraCoachPrompt = null
            }

            val currentCameraCoachPrompt = state.cameraCheck.coachPrompt
            // A prompt is a candidate when it differs from the last spoken one, or when tracking
            // has just recovered.
            val cameraCoachPromptChanged =
                currentCameraCoachPrompt != null &&
                    (currentCameraCoachPrompt != lastCameraCoachPrompt || trackingLostJustResolved)
            val nowMs = System.currentTimeMillis()
            // Example: the last prompt was spoken at 10,000 ms and now is 10,900 ms. The gap of
            // 900 is below 1,200, so a changed prompt waits unless tracking recovered or the item
            // changed. The prompt stays unrecorded, so a later state retries it.
            val shouldSpeakCameraCoachPrompt =
                cameraCoachPromptChanged && (
                    trackingLostJustResolved ||
                        wasRepChange ||
                        nowMs - lastCameraCoachAtMs >= MIN_CAMERA_COACH_INTERVAL_MS
                    )

            val cues = buildList {
                if (trackingLostJustResolved) {
                    add(CoachSpeechCueLibrary.localizedText(CoachSpeechCueLibrary.all.first { it.id == "tracking_lost" }, settings.language))
                }
                if (shouldSpeakCameraCoachPrompt && currentCameraCoachPrompt != null) {
                    add(
                        CoachSpeechCueLibrary.localizedText(
                            CoachSpeechCueLibrary.all.first { it.id == "camera_coach_${currentCameraCoachPrompt.name.lowercase()}" },
                            settings.language,
                        ),
                    )
                }
                if (wasRepChange) {
                    CoachSpeechCueLibrary.all.firstOrNull { it.id == "intro_${currentItem.exercise.stableId}" }
                        ?.let { add(CoachSpeechCueLibrary.localizedText(it, settings.language)) }
                    add(CoachSpeechCueLibrary.localizedText(CoachSpeechCueLibrary.all.first { it.id == "move_controlled" }, settings.language))
                }
            }
            if (cues.isNotEmpty()) {
                // The prompt and its time are recorded only when the prompt is actually spoken,
                // which keeps throttled prompts eligible.
                if (shouldSpeakCameraCoachPrompt) {
                    lastCameraCoachPrompt = currentCameraCoachPrompt
                    lastCameraCoachAtMs = nowMs
                }
                speak(cues, settings)
            }
            lastCameraReady = state.cameraCheck.isReady
            return
        }

        // In practice mode, the set count during exercise waits until the camera check reports
        // ready.
        val practiceSetCue = if (state.isPracticeMode && state.cameraCheck.isReady) {
            val setKey = "${state.itemIndex}:${state.setIndex}"
            if (setKey != lastPracticeSetKey) {
                lastPracticeSetKey = setKey
                CoachSpeechCueLibrary.setCountText(state.setIndex + 1, settings.language)
            } else null
        } else null

        val cues = buildList {
            // Form alerts come first, then the set count, then the rep count.
            if (state.formAlertSignal > lastFormAlertSignal) {
                lastFormAlertSignal = state.formAlertSignal
                addAll(
                    state.formAlertAnnouncements.map { alert ->
                        CoachSpeechCueLibrary.localizedText(
                            CoachSpeechCueLibrary.all.first { it.id == "form_${alert.rule.name.lowercase()}" },
                            settings.language,
                        )
                    },
                )
            }
            if (practiceSetCue != null) add(practiceSetCue)
            if (repNumberCue != null) add(repNumberCue)
        }
        if (cues.isNotEmpty()) {
            speak(cues, settings)
        }

        lastSpeedAlertSignal = maxOf(lastSpeedAlertSignal, state.speedAlertSignal)
        lastFeedback = state.feedback
        lastCameraReady = state.cameraCheck.isReady
        lastCompletedReps = state.repsCompleted
    }

    private suspend fun speak(cues: List<String>, settings: AppSettings) {
        // Cues that the cache cannot resolve to a file are dropped, so playback may be a partial
        // sequence.
        val files = cues.mapNotNull { cue ->
            cache.cueFile(
                cue,
                settings.wifiOnlyForAiAudio,
                settings.language,
                settings.aiFeaturesEnabled,
            )
        }
        player.playSequence(files, settings.speechSpeed.multiplier)
    }

    suspend fun playAssistantResponse(
        text: String,
        settings: AppSettings,
    ): Boolean {
        // Any current speech is stopped even when the method then returns false.
        assistantPlayer.stop()
        player.stop()
        if (!settings.aiFeaturesEnabled || !settings.voiceGuidanceEnabled) return false
        val chunks = SpeechTextChunker.split(text)
        val files = chunks.mapNotNull { chunk ->
            cache.cueFile(
                chunk,
                settings.wifiOnlyForAiAudio,
                settings.language,
            )
        }
        // Returns false when no chunk resolved to audio, so the caller can tell that nothing was
        // played.
        if (files.isEmpty()) return false
        assistantPlayer.playSequence(files, settings.speechSpeed.multiplier)
        return true
    }

    fun stop() {
        player.stop()
        assistantPlayer.stop()
    }

    /**
     * Frees both players; the controller should not be used after this.
     */
    fun release() {
        player.release()
        assistantPlayer.release()
    }

    private companion object {
        /**
         * A 1.2-second gap between routine camera coach prompts, and a cap on rep numbers that are
         * spoken.
         */
        const val MIN_CAMERA_COACH_INTERVAL_MS = 1_200L
        const val MAX_SPOKEN_PRACTICE_REP = 25
    }
}
