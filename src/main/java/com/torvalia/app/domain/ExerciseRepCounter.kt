/*
 * Turns a stream of pose frames into rep counts, per-rep quality and live form feedback for one
 * exercise. A phase machine runs over the RepSample built from each frame and feeds
 * RepQualityTracker while a rep is under way. It also keeps the rep's deepest hip drop and lowest
 * primary angle, so FormRuleEvaluator can compare them with the previous rep's. FormAlertMonitor
 * turns each frame's alerts into the signal that is reported back. The RepSample extensions below
 * combine left and right measurements.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.RepQuality
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Counts the reps of one exercise from pose frames. A rep starts at the exercise's top position,
 * passes its bottom (ENDPOINT) and ends back at the top; the top and bottom tests come from the
 * exercise's RepQualityTracker profile. Each finished rep gets a RepQuality, and every tracked
 * frame is checked against the enabled form rules. A hold such as the plank starts on its first
 * tracked frame and never completes a rep.
 */
class ExerciseRepCounter(
    val exercise: ExerciseType,
    private val side: BodySide?,
    private var enabledFormRules: Set<FormRule> = FormRuleCatalog.rulesFor(exercise).toSet(),
) {
    private val profile = RepQualityTracker.Profile.forExercise(exercise)
    private val qualityTracker = RepQualityTracker(exercise, profile)
    private val formAlertMonitor = FormAlertMonitor()
    private var phase = RepPhase.SEEKING_START
    /**
     * Holds only valid samples, since invalid frames never replace it. The timestamp check and
     * RepSample.from therefore both look back to the last frame that tracked.
     */
    private var previousSample: RepSample? = null
    private var repStartSample: RepSample? = null
    private var repFormCue: String? = null
    private var repDeepestHipDrop = Double.NaN
    private var previousRepHipDrop = Double.NaN
    private var repLowestPrimaryAngle = Double.NaN
    private var previousRepLowestPrimaryAngle = Double.NaN

    fun updateEnabledFormRules(rules: Set<FormRule>) {
        enabledFormRules = rules
    }

    /**
     * Returns null only for a frame that is not newer than the last one.
     */
    fun process(frame: PoseFrame): RepCounterResult? {
        val previous = previousSample
        if (previous != null && frame.timestampMs <= previous.timestampMs) return null
        val sample = RepSample.from(frame, exercise, side, previous)
        if (!sample.valid) {
            return RepCounterResult(
                repCompleted = false,
                trackingValid = false,
                feedback = "بدن کامل در کادر دیده نمی‌شود",
                phase = phase.name,
            )
        }
        previousSample = sample

        var completedDurationMs: Long? = null
        var quality: RepQuality? = null
        val start = repStartSample
        when {
            // repStartSample is null exactly while phase is SEEKING_START, because only startRep
            // and reset change either. The sample that starts a rep goes to qualityTracker.start
            // rather than to observe.
            start == null -> if (profile.isHold || profile.top(sample)) startRep(sample)
            phase == RepPhase.READY -> {
                qualityTracker.observe(sample)
                if (profile.bottom(sample)) phase = RepPhase.ENDPOINT
            }
            phase == RepPhase.ENDPOINT -> {
                qualityTracker.observe(sample)
                if (profile.top(sample)) {
                    // The completing top frame also starts the next rep, so reps chain with no
                    // gap; a start at 1000 ms and a top at 3400 ms give 2400 ms. This rep's
                    // extremes become the previous rep's before startRep clears them.
                    completedDurationMs = sample.timestampMs - start.timestampMs
                    quality = qualityTracker.complete(completedDurationMs, repFormCue)
                    previousRepHipDrop = repDeepestHipDrop
                    previousRepLowestPrimaryAngle = repLowestPrimaryAngle
                    startRep(sample)
                }
            }
        }

        val rep = repStartSample
        // Hip drop is measured against the start sample's torso length: hipY 0.40 at start, 0.55
        // now and a torso of 0.30 give 0.5. It runs after the when, so on a completing frame it is
        // measured from the new start and comes out as 0.
        val hipDrop = rep?.let { (sample.hipY - it.hipY) / it.torsoLength } ?: Double.NaN
        // Any comparison with NaN is false, so the negated test also lets the first finite value
        // replace the NaN left by a reset.
        if (hipDrop.isFinite() && !(hipDrop <= repDeepestHipDrop)) repDeepestHipDrop = hipDrop
        if (sample.primaryAngle.isFinite() && !(sample.primaryAngle >= repLowestPrimaryAngle)) {
            repLowestPrimaryAngle = sample.primaryAngle
        }
        // Both variation ratios are NaN before the first completed rep. Depths of 0.5 against 0.4
        // give 0.25. Lowest angles of 100 against 90 give 10 / 90, about 0.11.
        val alerts = FormRuleEvaluator.evaluateAll(
            exercise = exercise,
            sample = sample,
            phase = phase,
            squatHipDrop = hipDrop,
            enabledRules = enabledFormRules,
            squatDepthVariationRatio = abs(repDeepestHipDrop - previousRepHipDrop) / previousRepHipDrop,
            squatHeelRiseRatio = rep?.let { sample.heelToeHeightRatio - it.heelToeHeightRatio } ?: Double.NaN,
            goodMorningRangeVariationRatio = abs(repLowestPrimaryAngle - previousRepLowestPrimaryAngle) /
                (180.0 - previousRepLowestPrimaryAngle),
            crunchHipTravelRatio = rep?.let { abs(sample.hipY - it.hipY) / it.torsoLength } ?: Double.NaN,
        )
        val signal = formAlertMonitor.observe(alerts, sample.timestampMs)
        // The first alarmed message of a rep sticks as its cue for qualityTracker.complete. It is
        // read after the completion branch, so an alarm on the completing frame counts toward the
        // next rep.
        if (repFormCue == null) repFormCue = signal.alarmedAlerts.firstOrNull()?.message

        return RepCounterResult(
            repCompleted = completedDurationMs != null,
            trackingValid = true,
            feedback = signal.alert?.title ?: when {
                completedDurationMs != null -> "تکرار ثبت شد"
                phase == RepPhase.SEEKING_START -> "در حالت شروع حرکت قرار بگیرید"
                else -> exercise.subtitle
            },
            phase = phase.name,
            formAlert = signal.alert,
            formAlerts = signal.alerts,
            alarmedFormAlerts = signal.alarmedAlerts,
            alarmRequested = signal.shouldPlayTone,
            completedRepDurationMs = completedDurationMs,
            quality = quality,
        )
    }

    /**
     * Back to seeking the start position, with the rep history cleared.
     */
    fun reset() {
        phase = RepPhase.SEEKING_START
        previousSample = null
        repStartSample = null
        repFormCue = null
        repDeepestHipDrop = Double.NaN
        previousRepHipDrop = Double.NaN
        repLowestPrimaryAngle = Double.NaN
        previousRepLowestPrimaryAngle = Double.NaN
        qualityTracker.resetAll()
        formAlertMonitor.reset()
    }

    /**
     * The previous-rep values are left untouched, so variation keeps comparing against the last
     * finished rep. The form alert monitor keeps its state as well.
     */
    private fun startRep(sample: RepSample) {
        phase = RepPhase.READY
        repStartSample = sample
        repFormCue = null
        repDeepestHipDrop = Double.NaN
        repLowestPrimaryAngle = Double.NaN
        qualityTracker.start(sample)
    }
}

/**
 * kotlin.math min and max return NaN when either argument is NaN, so a NaN on one arm makes these
 * values NaN.
 */
val RepSample.minimumArmLiftRatio: Double
    get() = min(leftArmLiftRatio, rightArmLiftRatio)

val RepSample.minimumArmElevationAngle: Double
    get() = min(leftArmElevationAngle, rightArmElevationAngle)

val RepSample.maximumArmElevationAngle: Double
    get() = max(leftArmElevationAngle, rightArmElevationAngle)

val RepSample.minimumElbowAngle: Double
    get() = min(leftElbowAngle, rightElbowAngle)

val RepSample.armElevationDifference: Double
    get() = abs(leftArmElevationAngle - rightArmElevationAngle)
