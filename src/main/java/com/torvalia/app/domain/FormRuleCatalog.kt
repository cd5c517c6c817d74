/*
 * Maps each exercise type to the ordered list of form rules checked for it, and returns an empty
 * list for any type not named in a branch. Some branches cover two exercise types that share one
 * list: squat and sumo squat, bench press and incline dumbbell press, and glute bridge and hip
 * thrust. Other lists reuse rules from a related movement and then add their own. Examples are the
 * two hinge rules at the start of the good morning and Romanian deadlift lists, and the row rules
 * shared by both row variants. The object holds no state, so the lists depend only on the
 * argument.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.ExerciseType

/** 动作到纠正规则的映射。 */
object FormRuleCatalog {
    /**
     * Each list is returned in the order written here, and callers receive that order unchanged.
     * An exercise type with no branch falls to the else case and gets no rules, so adding a new
     * type also needs a branch here before any form feedback can apply to it.
     */
    fun rulesFor(exercise: ExerciseType): List<FormRule> = when (exercise) {
        // Squat and sumo squat share the same eleven rules, so a change to this list affects both
        // exercises.
        ExerciseType.SQUAT, ExerciseType.SUMO_SQUAT -> listOf(
            FormRule.SQUAT_TORSO_LEAN, FormRule.SQUAT_SHALLOW_DEPTH, FormRule.SQUAT_HIPS_BACK,
            FormRule.SQUAT_KNEE_VALGUS, FormRule.SQUAT_KNEE_TRACKING, FormRule.SQUAT_FOOT_CONTACT,
            FormRule.SQUAT_STANCE, FormRule.SQUAT_ASYMMETRY, FormRule.SQUAT_PELVIC_TUCK,
            FormRule.SQUAT_TEMPO_CONTROL, FormRule.SQUAT_DEPTH_CONSISTENCY,
        )
        // The plain hinge uses nine rules. Its first two, knee bend and finish tall, also open the
        // good morning and Romanian deadlift lists.
        ExerciseType.HIP_HINGE -> listOf(
            FormRule.HIP_HINGE_KNEE_BEND, FormRule.HIP_HINGE_FINISH_TALL,
            FormRule.HIP_HINGE_BACK_ROUNDING, FormRule.HIP_HINGE_NECK_POSITION,
            FormRule.HIP_HINGE_HIP_SHIFT, FormRule.HIP_HINGE_KNEE_TRACKING,
            FormRule.HIP_HINGE_WEIGHT_PATH, FormRule.HIP_HINGE_BALANCE,
            FormRule.HIP_HINGE_TEMPO,
        )
        // Starts with the two shared hinge rules, then adds seven good-morning rules, for nine in
        // total.
        ExerciseType.GOOD_MORNING -> listOf(
            FormRule.HIP_HINGE_KNEE_BEND, FormRule.HIP_HINGE_FINISH_TALL,
            FormRule.GOOD_MORNING_SPINE_NEUTRALITY, FormRule.GOOD_MORNING_LUMBAR_EXTENSION,
            FormRule.GOOD_MORNING_HIP_KNEE_MOVEMENT, FormRule.GOOD_MORNING_KNEE_ALIGNMENT,
            FormRule.GOOD_MORNING_NECK_POSITION, FormRule.GOOD_MORNING_SYMMETRY,
            FormRule.GOOD_MORNING_RANGE_CONTROL,
        )
        // Starts with the same two hinge rules, then adds eight Romanian deadlift rules, for ten
        // in total.
        ExerciseType.ROMANIAN_DEADLIFT -> listOf(
            FormRule.HIP_HINGE_KNEE_BEND, FormRule.HIP_HINGE_FINISH_TALL,
            FormRule.ROMANIAN_DEADLIFT_BACK_ROUNDING, FormRule.ROMANIAN_DEADLIFT_BAR_PATH,
            FormRule.ROMANIAN_DEADLIFT_KNEE_MOVEMENT, FormRule.ROMANIAN_DEADLIFT_HIP_SHIFT,
            FormRule.ROMANIAN_DEADLIFT_HAMSTRING_RANGE, FormRule.ROMANIAN_DEADLIFT_NECK_POSITION,
            FormRule.ROMANIAN_DEADLIFT_SYMMETRY, FormRule.ROMANIAN_DEADLIFT_TEMPO,
        )
        // The conventional deadlift reuses none of the hinge rules and lists eleven deadlift rules
        // of its own.
        ExerciseType.DEADLIFT -> listOf(
            FormRule.DEADLIFT_BACK_POSITION, FormRule.DEADLIFT_KNEE_PATH, FormRule.DEADLIFT_FINISH,
            FormRule.DEADLIFT_BAR_PATH, FormRule.DEADLIFT_HIP_RISE,
            FormRule.DEADLIFT_SHOULDER_OVER_BAR, FormRule.DEADLIFT_GRIP_STANCE,
            FormRule.DEADLIFT_FOOT_PRESSURE, FormRule.DEADLIFT_ASYMMETRY,
            FormRule.DEADLIFT_RANGE, FormRule.DEADLIFT_TEMPO,
        )
        // Reverse lunge checks four rules: torso lean, hip level, depth and knee tracking.
        ExerciseType.REVERSE_LUNGE ->
            listOf(
                FormRule.REVERSE_LUNGE_TORSO_LEAN,
                FormRule.REVERSE_LUNGE_HIPS_LEVEL,
                FormRule.REVERSE_LUNGE_DEPTH,
                FormRule.REVERSE_LUNGE_KNEE_TRACKING,
            )
        // Step-up checks torso lean, finishing tall and knee tracking.
        ExerciseType.STEP_UP ->
            listOf(
                FormRule.STEP_UP_TORSO_LEAN,
                FormRule.STEP_UP_FINISH_TALL,
                FormRule.STEP_UP_KNEE_TRACKING,
            )
        // The push-up list is also the first three entries of the incline push-up list.
        ExerciseType.PUSH_UP ->
            listOf(
                FormRule.PUSH_UP_BODY_LINE,
                FormRule.PUSH_UP_LOCKOUT,
                FormRule.PUSH_UP_WRIST_STACK,
            )
        // Repeats the three push-up rules and appends support height at the end. Changing the
        // push-up list therefore also means deciding whether the incline list should follow.
        ExerciseType.INCLINE_PUSH_UP ->
            listOf(
                FormRule.PUSH_UP_BODY_LINE,
                FormRule.PUSH_UP_LOCKOUT,
                FormRule.PUSH_UP_WRIST_STACK,
                FormRule.INCLINE_PUSH_UP_SUPPORT_HEIGHT,
            )
        // Chest press uses its own four rules rather than the bench press ones.
        ExerciseType.CHEST_PRESS ->
            listOf(
                FormRule.CHEST_PRESS_TORSO_TILT,
                FormRule.CHEST_PRESS_WRIST_HEIGHT,
                FormRule.CHEST_PRESS_ELBOW_PATH,
                FormRule.CHEST_PRESS_LOCKOUT,
            )
        // Bench press and incline dumbbell press share these three rules.
        ExerciseType.BENCH_PRESS, ExerciseType.INCLINE_DUMBBELL_PRESS ->
            listOf(
                FormRule.BENCH_PRESS_TORSO_STABLE,
                FormRule.BENCH_PRESS_ELBOW_PATH,
                FormRule.BENCH_PRESS_LOCKOUT,
            )
        // Dumbbell fly checks soft elbows, range of motion and a stable torso.
        ExerciseType.DUMBBELL_FLY ->
            listOf(
                FormRule.DUMBBELL_FLY_ELBOW_SOFT,
                FormRule.DUMBBELL_FLY_RANGE,
                FormRule.DUMBBELL_FLY_TORSO_STABLE,
            )
        // These three curl rules are also the first three entries of the hammer curl list.
        ExerciseType.BICEP_CURL ->
            listOf(
                FormRule.BICEP_CURL_TORSO_SWING,
                FormRule.BICEP_CURL_ELBOW_DRIFT,
                FormRule.BICEP_CURL_ASYMMETRY,
            )
        // Reuses the three bicep curl rules and adds two hammer curl rules about the wrist path.
        ExerciseType.HAMMER_CURL ->
            listOf(
                FormRule.BICEP_CURL_TORSO_SWING,
                FormRule.BICEP_CURL_ELBOW_DRIFT,
                FormRule.BICEP_CURL_ASYMMETRY,
                FormRule.HAMMER_CURL_WRIST_PATH,
                FormRule.HAMMER_CURL_NEUTRAL_PATH,
            )
        // Tricep pushdown has its own torso swing and elbow drift rules, separate from the curl
        // ones.
        ExerciseType.TRICEP_PUSHDOWN ->
            listOf(
                FormRule.TRICEP_PUSHDOWN_TORSO_SWING,
                FormRule.TRICEP_PUSHDOWN_ELBOW_DRIFT,
                FormRule.TRICEP_PUSHDOWN_LOCKOUT,
            )
        // Dips check torso control, depth and lockout.
        ExerciseType.DIPS ->
            listOf(
                FormRule.DIPS_TORSO_CONTROL,
                FormRule.DIPS_DEPTH,
                FormRule.DIPS_LOCKOUT,
            )
        // Shoulder press is the only pressing list here with an asymmetry rule.
        ExerciseType.SHOULDER_PRESS ->
            listOf(
                FormRule.SHOULDER_PRESS_TORSO_LEAN,
                FormRule.SHOULDER_PRESS_WRIST_STACK,
                FormRule.SHOULDER_PRESS_LOCKOUT,
                FormRule.SHOULDER_PRESS_ASYMMETRY,
            )
        // Jumping jack checks arms, feet, torso lean and timing between them.
        ExerciseType.JUMPING_JACK ->
            listOf(
                FormRule.JUMPING_JACK_ARMS,
                FormRule.JUMPING_JACK_FEET,
                FormRule.JUMPING_JACK_TORSO_LEAN,
                FormRule.JUMPING_JACK_TIMING,
            )
        // High knees checks torso position, alternation between legs and knee height.
        ExerciseType.HIGH_KNEES ->
            listOf(
                FormRule.HIGH_KNEES_TORSO,
                FormRule.HIGH_KNEES_ALTERNATION,
                FormRule.HIGH_KNEES_KNEE_HEIGHT,
            )
        // Mountain climber checks body line, one knee at a time and knee height.
        ExerciseType.MOUNTAIN_CLIMBER ->
            listOf(
                FormRule.MOUNTAIN_CLIMBER_BODY_LINE,
                FormRule.MOUNTAIN_CLIMBER_ONE_KNEE,
                FormRule.MOUNTAIN_CLIMBER_KNEE_HEIGHT,
            )
        // Lateral raise has four rules, which match the first four front raise rules in topic but
        // use separate constants.
        ExerciseType.LATERAL_RAISE ->
            listOf(
                FormRule.LATERAL_RAISE_TORSO_SWING,
                FormRule.LATERAL_RAISE_ELBOW_BEND,
                FormRule.LATERAL_RAISE_UNEVEN_ARMS,
                FormRule.LATERAL_RAISE_TOO_HIGH,
            )
        // Front raise adds a wrist path rule after its four raise rules.
        ExerciseType.FRONT_RAISE ->
            listOf(
                FormRule.FRONT_RAISE_TORSO_SWING,
                FormRule.FRONT_RAISE_ELBOW_BEND,
                FormRule.FRONT_RAISE_UNEVEN_ARMS,
                FormRule.FRONT_RAISE_TOO_HIGH,
                FormRule.FRONT_RAISE_WRIST_PATH,
            )
        // The first three row rules are shared with the dumbbell row. The last three, covering
        // back, neck and hip stability, apply only to the bent-over row.
        ExerciseType.BENT_OVER_ROW ->
            listOf(
                FormRule.ROW_TORSO_POSITION,
                FormRule.ROW_ELBOW_PATH,
                FormRule.ROW_PULL_RANGE,
                FormRule.BENT_OVER_ROW_BACK_POSITION,
                FormRule.BENT_OVER_ROW_NECK_POSITION,
                FormRule.BENT_OVER_ROW_HIP_STABILITY,
            )
        // Dumbbell row uses only the three shared row rules.
        ExerciseType.DUMBBELL_ROW -> listOf(
            FormRule.ROW_TORSO_POSITION, FormRule.ROW_ELBOW_PATH, FormRule.ROW_PULL_RANGE,
        )
        // Pull-up checks swing, range and elbow path.
        ExerciseType.PULL_UP -> listOf(
            FormRule.PULL_UP_SWING, FormRule.PULL_UP_RANGE, FormRule.PULL_UP_ELBOW_PATH,
        )
        // Face pull checks torso stability, elbow path and range.
        ExerciseType.FACE_PULL ->
            listOf(
                FormRule.FACE_PULL_TORSO_STABLE,
                FormRule.FACE_PULL_ELBOW_PATH,
                FormRule.FACE_PULL_RANGE,
            )
        // Calf raise checks knee bend, heel rise, return and torso.
        ExerciseType.CALF_RAISE ->
            listOf(
                FormRule.CALF_RAISE_KNEE_BEND,
                FormRule.CALF_RAISE_HEEL_RISE,
                FormRule.CALF_RAISE_RETURN,
                FormRule.CALF_RAISE_TORSO,
            )
        // Glute bridge and hip thrust share these four rules.
        ExerciseType.GLUTE_BRIDGE, ExerciseType.HIP_THRUST ->
            listOf(
                FormRule.GLUTE_BRIDGE_KNEE_POSITION,
                FormRule.GLUTE_BRIDGE_RANGE,
                FormRule.GLUTE_BRIDGE_KNEE_TRACKING,
                FormRule.GLUTE_BRIDGE_RETURN,
            )
        // Sit-up and crunch use separate constants, even where the topics match.
        ExerciseType.SIT_UP ->
            listOf(
                FormRule.SIT_UP_KNEE_POSITION,
                FormRule.SIT_UP_RANGE,
                FormRule.SIT_UP_NECK_POSITION,
                FormRule.SIT_UP_RETURN,
            )
        // Crunch has the sit-up topics plus a hip lift rule, for five rules in total.
        ExerciseType.CRUNCH ->
            listOf(
                FormRule.CRUNCH_KNEE_POSITION,
                FormRule.CRUNCH_RANGE,
                FormRule.CRUNCH_NECK_POSITION,
                FormRule.CRUNCH_HIP_LIFT,
                FormRule.CRUNCH_RETURN,
            )
        // Plank hold checks hip position, body line, wrist stack and neck position.
        ExerciseType.PLANK_HOLD ->
            listOf(
                FormRule.PLANK_HIP_POSITION,
                FormRule.PLANK_BODY_LINE,
                FormRule.PLANK_WRIST_STACK,
                FormRule.PLANK_NECK_POSITION,
            )
        // Wall sit checks torso lean, knee angle and hip angle.
        ExerciseType.WALL_SIT ->
            listOf(
                FormRule.WALL_SIT_TORSO_LEAN,
                FormRule.WALL_SIT_KNEE_ANGLE,
                FormRule.WALL_SIT_HIP_ANGLE,
            )
        else -> emptyList()
    }
}
