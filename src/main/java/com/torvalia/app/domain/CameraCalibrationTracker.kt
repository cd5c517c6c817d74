/*
 * Turns a stream of pose frames into camera calibration results for one exercise. observe checks
 * each frame in a fixed order: landmark count, resolving a fully valid required-joint group,
 * minimum frame span, vertical margins and horizontal centering. Only after all of these pass does
 * it time how long the pose stays still. The fields stableSinceMs, previousSignature and
 * previousTimestampMs carry that hold timer between calls, and reject clears them, so any failed
 * frame restarts the hold. Once the hold reaches profile.stableHoldMs, the READY result is cached
 * and returned for every later frame until reset is called.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.CalibrationScope
import com.torvalia.app.model.CameraCalibrationProfile
import com.torvalia.app.model.CameraView
import com.torvalia.app.model.ExerciseDefinition
import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.PoseJoint
import kotlin.math.abs
import kotlin.math.hypot

internal class CameraCalibrationTracker(
    private val exercise: ExerciseType
) {
    private val definition: ExerciseDefinition = exercise.definition
    private val profile: CameraCalibrationProfile = definition.calibration
    /**
     * A SIDE or SIDE_OR_45 camera view forces SINGLE_SIDE whatever profile.scope says, so only one
     * body side has to be visible.
     */
    private val effectiveScope: CalibrationScope =
        if (definition.cameraView == CameraView.SIDE || definition.cameraView == CameraView.SIDE_OR_45) {
            CalibrationScope.SINGLE_SIDE
        } else {
            profile.scope
        }

    /**
     * Timestamp at which the current still period began. It is null after reset or any rejection.
     */
    private var stableSinceMs: Long? = null
    private var previousSignature: PoseSignature? = null
    private var previousTimestampMs: Long? = null
    /**
     * Once set, observe returns this result unchanged and skips all checks and timer updates.
     */
    private var readyResult: CameraCalibrationResult? = null

    fun initialResult(): CameraCalibrationResult = CameraCalibrationResult.initial(exercise)

    /**
     * Clears the hold timer and the cached READY result. This is the only way to calibrate again
     * after READY.
     */
    fun reset(): CameraCalibrationResult {
        stableSinceMs = null
        previousSignature = null
        previousTimestampMs = null
        readyResult = null
        return initialResult()
    }

    fun observe(frame: PoseFrame): CameraCalibrationResult {
        readyResult?.let { return it }

        // Frames with fewer than REQUIRED_LANDMARK_COUNT landmarks are rejected before any index
        // lookup. Like every rejection, this also clears the hold timer.
        if (frame.landmarks.size < REQUIRED_LANDMARK_COUNT) {
            return reject(
                stage = CameraCheckStage.FINDING_POSE,
                feedback = "وارد کادر شوید تا دوربین وضعیت بدن را پیدا کند",
                coachPrompt = CameraCoachPrompt.ENTER_FRAME
            )
        }

        // Every joint of the resolved group passed validate via getOrNull, so the direct landmark
        // indexing on the next line stays in range.
        val resolved = resolveRequiredJoints(frame) ?: return resolutionFailure(frame)
        val joints = resolved.joints.map { joint -> frame.landmarks[joint.mediaPipeIndex] }
        val span = frameSpan(joints)
        if (span < profile.minimumFrameSpan) {
            return reject(
                stage = CameraCheckStage.ADJUSTING_FRAME,
                feedback = "نزدیک‌تر شوید یا گوشی را نزدیک‌تر ببرید تا ${profile.framing.label} فضای بیشتری از کادر را پر کند",
                frameSpan = span,
                coachPrompt = CameraCoachPrompt.MOVE_CLOSER
            )
        }

        // Runs only after the span check, so a subject who is too small is told to move closer
        // before being told to re-center.
        val framingPrompt = framingPrompt(joints)
        if (framingPrompt != null) {
            return reject(
                stage = CameraCheckStage.ADJUSTING_FRAME,
                feedback = framingPrompt.text,
                frameSpan = span,
                coachPrompt = framingPrompt
            )
        }

        // Example of a restart: the previous frame was at 1000 ms and this one is at 1400 ms, a
        // gap of 400 > 300. Or the span is 0.5 and the center moved 0.03, giving 0.06 > 0.055.
        val signature = PoseSignature.from(joints, span)
        val timestamp = frame.timestampMs
        val previousTimestamp = previousTimestampMs
        // The hold timer restarts on the first frame, out-of-order or stale frames, and noticeable movement.
        val shouldRestart = previousTimestamp == null ||
            previousSignature == null ||
            timestamp <= previousTimestamp ||
            timestamp - previousTimestamp > MAX_FRAME_GAP_MS ||
            signature.shiftFrom(previousSignature!!) > MAX_CENTER_SHIFT_RATIO ||
            signature.scaleChangeFrom(previousSignature!!) > MAX_SCALE_CHANGE_RATIO

        // A restart sets the start to this frame, so heldForMs is 0 here. The signature and
        // timestamp are stored either way for the next comparison.
        if (shouldRestart) stableSinceMs = timestamp
        previousSignature = signature
        previousTimestampMs = timestamp

        // Example: the still period began at 1000 ms and this frame is at 2500 ms, so 1500 ms has
        // been held. If stableHoldMs is 1500, the result is READY.
        val heldForMs = (timestamp - (stableSinceMs ?: timestamp)).coerceAtLeast(0L)
        if (heldForMs >= profile.stableHoldMs) {
            // heldMs reports the required hold rather than the measured one, so it never exceeds
            // requiredHoldMs.
            return CameraCalibrationResult(
                exercise = exercise,
                stage = CameraCheckStage.READY,
                feedback = "دوربین آماده است؛ حرکت را شروع کنید",
                heldMs = profile.stableHoldMs,
                requiredHoldMs = profile.stableHoldMs,
                resolvedSide = resolved.side,
                frameSpan = span,
                coachPrompt = CameraCoachPrompt.READY
            ).also { readyResult = it }
        }

        return CameraCalibrationResult(
            exercise = exercise,
            stage = CameraCheckStage.HOLD_STILL,
            feedback = "تا بررسی کادر توسط دوربین، ثابت بمانید",
            heldMs = heldForMs,
            requiredHoldMs = profile.stableHoldMs,
            resolvedSide = resolved.side,
            frameSpan = span,
            coachPrompt = CameraCoachPrompt.HOLD_STILL
        )
    }

    private fun resolutionFailure(frame: PoseFrame): CameraCalibrationResult {
        // Picks the candidate with the fewest missing plus cropped joints; on a tie the earlier
        // candidate (LEFT before RIGHT) wins. With no candidates, both lists are empty and the
        // generic prompt and feedback apply.
        val bestCandidate = candidateGroups()
            .map { candidate -> candidate to validate(candidate.joints, frame) }
            .minByOrNull { (_, validation) -> validation.problemCount }
        val bestValidation = bestCandidate?.second
        val cropped = bestValidation?.cropped ?: emptyList()
        val missing = bestValidation?.missing ?: emptyList()
        val visibilityPrompt = visibilityPrompt(missing + cropped)
        // Foot, ankle and wrist prompts take precedence. Otherwise, a cropped joint near the top
        // or bottom margin asks to adjust phone height, any other cropped joint asks to move
        // farther, and no cropping asks to enter the frame.
        val prompt = visibilityPrompt ?: when {
            cropped.isEmpty() -> CameraCoachPrompt.ENTER_FRAME
            cropped.any { joint ->
                val point = frame.landmarks.getOrNull(joint.mediaPipeIndex) ?: return@any false
                point.y < profile.safeFrameMargin || point.y > 1f - profile.safeFrameMargin
            } -> CameraCoachPrompt.ADJUST_PHONE_HEIGHT
            else -> CameraCoachPrompt.MOVE_FARTHER
        }
        // Cropped joints are named ahead of missing ones, and at most MAX_DISPLAYED_JOINTS names
        // are listed.
        val feedback = when {
            cropped.isNotEmpty() -> "عقب‌تر بروید تا ${jointNames(cropped)} داخل کادر بمانند"
            missing.isNotEmpty() -> "برای بررسی دوربین، ${jointNames(missing)} را در کادر نگه دارید"
            else -> "برای بررسی دوربین وارد کادر شوید"
        }
        return reject(
            stage = CameraCheckStage.ADJUSTING_FRAME,
            feedback = feedback,
            missingJoints = missing,
            croppedJoints = cropped,
            coachPrompt = prompt
        )
    }

    private fun resolveRequiredJoints(frame: PoseFrame): ResolvedJoints? {
        // Only groups with no missing or cropped joint count. Among them, the one whose weakest
        // joint is most visible wins, which is how left versus right is chosen. A tie keeps the
        // first group.
        val valid = candidateGroups()
            .map { candidate -> candidate to validate(candidate.joints, frame) }
            .filter { (_, validation) -> validation.isValid }
        return valid.maxByOrNull { (_, validation) -> validation.minimumVisibility }
            ?.let { (candidate, _) -> ResolvedJoints(candidate.side, candidate.joints) }
    }

    /**
     * SINGLE_SIDE yields left and right groups but drops empty and identical lists. For example,
     * if only center joints are required, both lists match and just LEFT remains.
     */
    private fun candidateGroups(): List<JointCandidate> = when (effectiveScope) {
        CalibrationScope.BILATERAL -> listOf(
            JointCandidate(BodySide.BILATERAL, definition.requiredJoints)
        )
        CalibrationScope.SINGLE_SIDE -> listOf(
            JointCandidate(BodySide.LEFT, jointsForSide(BodySide.LEFT)),
            JointCandidate(BodySide.RIGHT, jointsForSide(BodySide.RIGHT))
        ).filter { it.joints.isNotEmpty() }.distinctBy { it.joints }
    }

    // Center joints plus one side's joints; a side without required joints borrows the mirrored other side.
    private fun jointsForSide(side: BodySide): List<PoseJoint> {
        // Joints are sorted into sides purely by name prefix. Example: required NOSE, LEFT_HIP,
        // LEFT_KNEE gives RIGHT as NOSE, RIGHT_HIP, RIGHT_KNEE.
        val joints = definition.requiredJoints
        val leftSide = joints.filter { it.name.startsWith("LEFT_") }
        val rightSide = joints.filter { it.name.startsWith("RIGHT_") }
        val center = joints.filter { !it.name.startsWith("LEFT_") && !it.name.startsWith("RIGHT_") }
        val sideJoints = when (side) {
            BodySide.BILATERAL -> joints
            BodySide.LEFT -> leftSide.ifEmpty { rightSide.map(::mirrorJoint) }
            BodySide.RIGHT -> rightSide.ifEmpty { leftSide.map(::mirrorJoint) }
        }
        return (center + sideJoints).distinct()
    }

    /**
     * A joint is missing if it is absent or below minimumVisibility, and cropped if it is visible
     * but outside the safe margin. minimumVisibility covers only good joints and stays 1 when
     * there are none.
     */
    private fun validate(
        joints: List<PoseJoint>,
        frame: PoseFrame
    ): JointValidation {
        val missing = mutableListOf<PoseJoint>()
        val cropped = mutableListOf<PoseJoint>()
        var minimumVisibility = 1f
        joints.forEach { joint ->
            val point = frame.landmarks.getOrNull(joint.mediaPipeIndex)
            if (point == null || point.visibility < profile.minimumVisibility) {
                missing += joint
            } else if (!point.isInside(profile.safeFrameMargin)) {
                cropped += joint
            } else {
                minimumVisibility = minOf(minimumVisibility, point.visibility)
            }
        }
        return JointValidation(missing, cropped, minimumVisibility)
    }

    private fun reject(
        stage: CameraCheckStage,
        feedback: String,
        missingJoints: List<PoseJoint> = emptyList(),
        croppedJoints: List<PoseJoint> = emptyList(),
        frameSpan: Float? = null,
        coachPrompt: CameraCoachPrompt? = null
    ): CameraCalibrationResult {
        // Clearing these makes the next accepted frame a restart, so a hold can never span a
        // rejected frame.
        stableSinceMs = null
        previousSignature = null
        previousTimestampMs = null
        return CameraCalibrationResult(
            exercise = exercise,
            stage = stage,
            feedback = feedback,
            heldMs = 0L,
            requiredHoldMs = profile.stableHoldMs,
            missingJoints = missingJoints,
            croppedJoints = croppedJoints,
            frameSpan = frameSpan,
            coachPrompt = coachPrompt
        )
    }

    /**
     * Priority is feet, then ankles, then wrists. The feet prompt needs any heel or foot index to
     * be required, while the ankle and wrist prompts need both sides required.
     */
    private fun visibilityPrompt(joints: List<PoseJoint>): CameraCoachPrompt? {
        if (
            definition.requiredJoints.any { it.isHeel || it.isFootIndex } &&
            joints.any { it.isHeel || it.isFootIndex }
        ) {
            return CameraCoachPrompt.KEEP_BOTH_FEET_VISIBLE
        }

        val requiresBothAnkles =
            PoseJoint.LEFT_ANKLE in definition.requiredJoints &&
                PoseJoint.RIGHT_ANKLE in definition.requiredJoints
        if (requiresBothAnkles && joints.any { it.isAnkle }) {
            return CameraCoachPrompt.KEEP_BOTH_ANKLES_VISIBLE
        }

        val requiresBothWrists =
            PoseJoint.LEFT_WRIST in definition.requiredJoints &&
                PoseJoint.RIGHT_WRIST in definition.requiredJoints
        if (requiresBothWrists && joints.any { it.isWrist }) {
            return CameraCoachPrompt.KEEP_BOTH_WRISTS_VISIBLE
        }

        return null
    }

    private val PoseJoint.isAnkle: Boolean
        get() = this == PoseJoint.LEFT_ANKLE || this == PoseJoint.RIGHT_ANKLE

    private val PoseJoint.isWrist: Boolean
        get() = this == PoseJoint.LEFT_WRIST || this == PoseJoint.RIGHT_WRIST

    private val PoseJoint.isHeel: Boolean
        get() = this == PoseJoint.LEFT_HEEL || this == PoseJoint.RIGHT_HEEL

    private val PoseJoint.isFootIndex: Boolean
        get() = this == PoseJoint.LEFT_FOOT_INDEX || this == PoseJoint.RIGHT_FOOT_INDEX

    private fun framingPrompt(joints: List<PosePoint>): CameraCoachPrompt? {
        // Any point inside the top or bottom margin band is reported before centering is checked.
        if (joints.any { it.y < profile.safeFrameMargin || it.y > 1f - profile.safeFrameMargin }) {
            return CameraCoachPrompt.ADJUST_PHONE_HEIGHT
        }
        // The center is the plain mean of the joint x values. Example: 0.75 exceeds 0.5 + 0.22 =
        // 0.72, giving CENTER_PHONE.
        val centerX = joints.map { it.x.toDouble() }.average().toFloat()
        return if (centerX < 0.5f - CENTER_TOLERANCE || centerX > 0.5f + CENTER_TOLERANCE) {
            CameraCoachPrompt.CENTER_PHONE
        } else {
            null
        }
    }

    /**
     * Uses joinToString's default ", " separator on the first MAX_DISPLAYED_JOINTS display names.
     */
    private fun jointNames(joints: List<PoseJoint>): String =
        joints.take(MAX_DISPLAYED_JOINTS).joinToString { it.displayName }

    /**
     * Swaps LEFT and RIGHT counterparts and keeps NOSE. This when has no else branch, so every
     * PoseJoint value must have a case here.
     */
    private fun mirrorJoint(joint: PoseJoint): PoseJoint = when (joint) {
        PoseJoint.NOSE -> PoseJoint.NOSE
        PoseJoint.LEFT_SHOULDER -> PoseJoint.RIGHT_SHOULDER
        PoseJoint.RIGHT_SHOULDER -> PoseJoint.LEFT_SHOULDER
        PoseJoint.LEFT_ELBOW -> PoseJoint.RIGHT_ELBOW
        PoseJoint.RIGHT_ELBOW -> PoseJoint.LEFT_ELBOW
        PoseJoint.LEFT_WRIST -> PoseJoint.RIGHT_WRIST
        PoseJoint.RIGHT_WRIST -> PoseJoint.LEFT_WRIST
        PoseJoint.LEFT_HIP -> PoseJoint.RIGHT_HIP
        PoseJoint.RIGHT_HIP -> PoseJoint.LEFT_HIP
        PoseJoint.LEFT_KNEE -> PoseJoint.RIGHT_KNEE
        PoseJoint.RIGHT_KNEE -> PoseJoint.LEFT_KNEE
        PoseJoint.LEFT_ANKLE -> PoseJoint.RIGHT_ANKLE
        PoseJoint.RIGHT_ANKLE -> PoseJoint.LEFT_ANKLE
        PoseJoint.LEFT_HEEL -> PoseJoint.RIGHT_HEEL
        PoseJoint.RIGHT_HEEL -> PoseJoint.LEFT_HEEL
        PoseJoint.LEFT_FOOT_INDEX -> PoseJoint.RIGHT_FOOT_INDEX
        PoseJoint.RIGHT_FOOT_INDEX -> PoseJoint.LEFT_FOOT_INDEX
    }

    // Larger of the horizontal and vertical extents of the points.
    private fun frameSpan(points: List<PosePoint>): Float {
        // Example: x spans 0.3 to 0.6 and y spans 0.2 to 0.9, so the span is 0.7, set by the
        // vertical extent.
        val minX = points.minOf { it.x }
        val maxX = points.maxOf { it.x }
        val minY = points.minOf { it.y }
        val maxY = points.maxOf { it.y }
        return maxOf(maxX - minX, maxY - minY)
    }

    /**
     * Both bounds are inclusive, so a point exactly on the margin counts as inside.
     */
    private fun PosePoint.isInside(margin: Float): Boolean =
        x in margin..(1f - margin) && y in margin..(1f - margin)

    private data class JointCandidate(
        val side: BodySide,
        val joints: List<PoseJoint>
    )

    private data class ResolvedJoints(
        val side: BodySide,
        val joints: List<PoseJoint>
    )

    private data class JointValidation(
        val missing: List<PoseJoint>,
        val cropped: List<PoseJoint>,
        val minimumVisibility: Float
    ) {
        val isValid: Boolean get() = missing.isEmpty() && cropped.isEmpty()
        // Used only to rank failing candidates, so missing and cropped joints weigh the same.
        val problemCount: Int get() = missing.size + cropped.size
    }

    /**
     * Summarizes a frame's resolved joints as their mean center and span, which is what the
     * stillness checks compare.
     */
    private data class PoseSignature(
        val centerX: Float,
        val centerY: Float,
        val span: Float
    ) {
        /**
         * The center shift is divided by the current span, so the same movement counts for more
         * when the subject appears smaller. The floor of MIN_SPAN_FOR_RATIO avoids division by
         * zero.
         */
        fun shiftFrom(previous: PoseSignature): Float {
            val distance = hypot(
                (centerX - previous.centerX).toDouble(),
                (centerY - previous.centerY).toDouble()
            ).toFloat()
            return distance / span.coerceAtLeast(MIN_SPAN_FOR_RATIO)
        }

        /**
         * The change is divided by the previous span. Example: 0.50 to 0.57 gives 0.07 / 0.50 =
         * 0.14 > 0.12, so the timer restarts.
         */
        fun scaleChangeFrom(previous: PoseSignature): Float =
            abs(span - previous.span) / previous.span.coerceAtLeast(MIN_SPAN_FOR_RATIO)

        companion object {
            fun from(points: List<PosePoint>, span: Float): PoseSignature = PoseSignature(
                centerX = points.map { it.x.toDouble() }.average().toFloat(),
                centerY = points.map { it.y.toDouble() }.average().toFloat(),
                span = span
            )
        }
    }

    private companion object {
        const val REQUIRED_LANDMARK_COUNT = 33
        /**
         * Accepted center x runs from 0.28 to 0.72.
         */
        const val CENTER_TOLERANCE = 0.22f
        /**
         * A longer gap between frames restarts the hold even if the pose did not change.
         */
        const val MAX_FRAME_GAP_MS = 300L
        const val MAX_CENTER_SHIFT_RATIO = 0.055f
        const val MAX_SCALE_CHANGE_RATIO = 0.12f
        const val MIN_SPAN_FOR_RATIO = 0.001f
        const val MAX_DISPLAYED_JOINTS = 3
    }
}
