/*
 * Maps each listed exercise type to bundled still images (a start drawable and, for some, an end
 * drawable) plus attribution data: author, license, source name, source URL and, where one exists,
 * a numeric source id. The whole table is built once from literals through two private builders.
 * asset covers wger images and derives the source name and URL from the wger id. externalAsset
 * covers other sources, takes those values as given and leaves the id null. Callers only read the
 * table through forExercise, which gives null for any type without an entry, and nothing here
 * changes after construction.
 */
package com.torvalia.app.ui

import com.torvalia.app.R
import com.torvalia.app.model.ExerciseType

/**
 * As a Kotlin object, its map is built once on first access and then shared by every caller; there
 * is no way to add or replace entries at run time.
 */
object WgerExerciseImageCatalog {
    /**
     * Keyed by ExerciseType with one entry per listed type; mapOf keeps the last value when a key
     * repeats, so a duplicate key would silently replace the earlier entry instead of failing.
     * Entries written without end get a null endDrawableRes, meaning only a start image exists.
     * Among all entries, arePhases is false only for PLANK_HOLD and SIT_UP. Example: SQUAT yields
     * start and end drawables, sourceId 1801, sourceName "wger", and a URL built from 1801.
     */
    private val assets = mapOf(
        ExerciseType.SQUAT to asset(
            start = R.drawable.wger_squat_start,
            end = R.drawable.wger_squat_end,
            wgerId = 1801,
            author = "sample_author_1",
            license = "CC BY-SA 4.0"
        ),
        ExerciseType.GOOD_MORNING to asset(
            start = R.drawable.wger_good_morning_start,
            end = R.drawable.wger_good_morning_end,
            wgerId = 1392,
            author = "Everkinetic",
            license = "CC BY-SA 3.0"
        ),
        ExerciseType.REVERSE_LUNGE to asset(
            start = R.drawable.wger_reverse_lunge_start,
            end = R.drawable.wger_reverse_lunge_end,
            wgerId = 999,
            author = "sample_author_2",
            license = "CC BY-SA 4.0"
        ),
        ExerciseType.STEP_UP to asset(
            start = R.drawable.wger_step_up_start,
            wgerId = 981,
            author = "wger contributors",
            license = "CC BY-SA 4.0"
        ),
        ExerciseType.CHEST_PRESS to asset(
            start = R.drawable.wger_chest_press_start,
            end = R.drawable.wger_chest_press_end,
            wgerId = 129,
            author = "sample_author_3",
            license = "CC BY-SA 4.0"
        ),
        ExerciseType.PUSH_UP to asset(
            start = R.drawable.wger_push_up_start,
            wgerId = 1551,
            author = "sample_author_4",
            license = "CC BY-SA 4.0"
        ),
        ExerciseType.SHOULDER_PRESS to asset(
            start = R.drawable.wger_shoulder_press_start,
            end = R.drawable.wger_shoulder_press_end,
            wgerId = 567,
            author = "Everkinetic",
            license = "CC BY-SA 3.0"
        ),
        ExerciseType.BICEP_CURL to asset(
            start = R.drawable.wger_bicep_curl_start,
            end = R.drawable.wger_bicep_curl_end,
            wgerId = 92,
            author = "Everkinetic",
            license = "CC BY-SA 3.0"
        ),
        ExerciseType.LATERAL_RAISE to asset(
            start = R.drawable.wger_lateral_raise_start,
            end = R.drawable.wger_lateral_raise_end,
            wgerId = 348,
            author = "Everkinetic",
            license = "CC BY-SA 3.0"
        ),
        ExerciseType.JUMPING_JACK to asset(
            start = R.drawable.wger_jumping_jack_start,
            end = R.drawable.wger_jumping_jack_end,
            wgerId = 320,
            author = "wger contributors",
            license = "CC BY-SA 4.0"
        ),
        ExerciseType.HIGH_KNEES to asset(
            start = R.drawable.wger_high_knees_start,
            wgerId = 983,
            author = "wger contributors",
            license = "CC BY-SA 4.0"
        ),
        ExerciseType.PLANK_HOLD to asset(
            start = R.drawable.wger_plank_hold_start,
            end = R.drawable.wger_plank_hold_end,
            wgerId = 458,
            author = "sample_author_5",
            license = "CC BY-SA 4.0",
            arePhases = false
        ),
        ExerciseType.CALF_RAISE to asset(
            start = R.drawable.wger_calf_raise_start,
            end = R.drawable.wger_calf_raise_end,
            wgerId = 622,
            author = "sample_author_6",
            license = "CC BY-SA 4.0"
        ),
        ExerciseType.GLUTE_BRIDGE to asset(
            start = R.drawable.wger_glute_bridge_start,
            wgerId = 265,
            author = "wger contributors",
            license = "CC BY-SA 4.0"
        ),
        ExerciseType.DEADLIFT to asset(
            start = R.drawable.wger_deadlift_start,
            wgerId = 184,
            author = "sample_author_2",
            license = "CC BY-SA 4.0"
        ),
        ExerciseType.ROMANIAN_DEADLIFT to asset(
            start = R.drawable.wger_romanian_deadlift_start,
            wgerId = 507,
            author = "wger contributors",
            license = "CC BY-SA 4.0"
        ),
        ExerciseType.LEG_PRESS to asset(
            start = R.drawable.wger_leg_press_start,
            wgerId = 371,
            author = "wger contributors",
            license = "CC0"
        ),
        ExerciseType.LEG_EXTENSION to asset(
            start = R.drawable.wger_leg_extension_start,
            end = R.drawable.wger_leg_extension_end,
            wgerId = 369,
            author = "sample_author_7",
            license = "CC0"
        ),
        ExerciseType.LEG_CURL to asset(
            start = R.drawable.wger_leg_curl_start,
            wgerId = 364,
            author = "sample_author_7",
            license = "CC0"
        ),
        ExerciseType.BENCH_PRESS to asset(
            start = R.drawable.wger_bench_press_start,
            end = R.drawable.wger_bench_press_end,
            wgerId = 73,
            author = "Everkinetic",
            license = "CC BY-SA 3.0"
        ),
        ExerciseType.INCLINE_DUMBBELL_PRESS to asset(
            start = R.drawable.wger_incline_dumbbell_press_start,
            end = R.drawable.wger_incline_dumbbell_press_end,
            wgerId = 537,
            author = "Everkinetic",
            license = "CC BY-SA 3.0"
        ),
        ExerciseType.DUMBBELL_FLY to asset(
            start = R.drawable.wger_dumbbell_fly_start,
            end = R.drawable.wger_dumbbell_fly_end,
            wgerId = 238,
            author = "sample_author_8",
            license = "CC BY-SA 4.0"
        ),
        ExerciseType.TRICEP_PUSHDOWN to asset(
            start = R.drawable.wger_tricep_pushdown_start,
            wgerId = 1185,
            author = "sample_author_9",
            license = "CC BY-SA 4.0"
        ),
        ExerciseType.DIPS to asset(
            start = R.drawable.wger_dips_start,
            wgerId = 194,
            author = "sample_author_8",
            license = "CC BY-SA 4.0"
        ),
        ExerciseType.LAT_PULLDOWN to asset(
            start = R.drawable.wger_lat_pulldown_start,
            end = R.drawable.wger_lat_pulldown_end,
            wgerId = 158,
            author = "sample_author_7",
            license = "CC BY-SA 4.0"
        ),
        ExerciseType.SEATED_CABLE_ROW to asset(
            start = R.drawable.wger_seated_cable_row_start,
            end = R.drawable.wger_seated_cable_row_end,
            wgerId = 1117,
            author = "sample_author_7",
            license = "CC BY-SA 4.0"
        ),
        ExerciseType.DUMBBELL_ROW to asset(
            start = R.drawable.wger_dumbbell_row_start,
            wgerId = 81,
            author = "sample_author_7",
            license = "CC BY-SA 4.0"
        ),
        ExerciseType.PULL_UP to asset(
            start = R.drawable.wger_pull_up_start,
            wgerId = 475,
            author = "sample_author_10",
            license = "CC BY-SA 4.0"
        ),
        ExerciseType.FACE_PULL to asset(
            start = R.drawable.wger_face_pull_start,
            wgerId = 1732,
            author = "sample_author_11",
            license = "CC BY-SA 4.0"
        ),
        ExerciseType.HAMMER_CURL to asset(
            start = R.drawable.wger_hammer_curl_start,
            end = R.drawable.wger_hammer_curl_end,
            wgerId = 272,
            author = "Everkinetic",
            license = "CC BY-SA 3.0"
        ),
        ExerciseType.BENT_OVER_ROW to asset(
            start = R.drawable.wger_bent_over_row_start,
            end = R.drawable.wger_bent_over_row_end,
            wgerId = 83,
            author = "Everkinetic",
            license = "CC BY-SA 3.0"
        ),
        ExerciseType.FRONT_RAISE to asset(
            start = R.drawable.wger_front_raise_start,
            wgerId = 256,
            author = "sample_author_2",
            license = "CC BY-SA 4.0"
        ),
        ExerciseType.CRUNCH to asset(
            start = R.drawable.wger_crunch_start,
            end = R.drawable.wger_crunch_end,
            wgerId = 167,
            author = "wger contributors",
            license = "CC BY-SA 3.0"
        ),
        ExerciseType.HANGING_KNEE_RAISE to asset(
            start = R.drawable.wger_hanging_knee_raise_start,
            wgerId = 978,
            author = "wger contributors",
            license = "CC BY-SA 4.0"
        ),
        ExerciseType.SUMO_SQUAT to externalAsset(
            start = R.drawable.workoutguide_sumo_squat_start,
            end = R.drawable.workoutguide_sumo_squat_end,
            sourceName = "Workout Guide",
            author = "sample_author_12",
            license = "CC BY-SA 4.0",
            sourceUrl = "https://workout-guide.example/exercises/dumbbell-sumo-squat/"
        ),
        ExerciseType.HIP_HINGE to externalAsset(
            start = R.drawable.workoutguide_hip_hinge_start,
            end = R.drawable.workoutguide_hip_hinge_end,
            sourceName = "Workout Guide",
            author = "sample_author_12",
            license = "CC BY-SA 4.0",
            sourceUrl = "https://workout-guide.example/exercises/good-morning/"
        ),
        ExerciseType.INCLINE_PUSH_UP to externalAsset(
            start = R.drawable.workoutguide_incline_push_up_start,
            end = R.drawable.workoutguide_incline_push_up_end,
            sourceName = "Workout Guide",
            author = "sample_author_12",
            license = "CC BY-SA 4.0",
            sourceUrl = "https://workout-guide.example/exercises/incline-push-up/"
        ),
        ExerciseType.MOUNTAIN_CLIMBER to externalAsset(
            start = R.drawable.workoutguide_mountain_climber_start,
            end = R.drawable.workoutguide_mountain_climber_end,
            sourceName = "Workout Guide",
            author = "sample_author_12",
            license = "CC BY-SA 4.0",
            sourceUrl = "https://workout-guide.example/exercises/mountain-climber/"
        ),
        ExerciseType.SIT_UP to externalAsset(
            start = R.drawable.free_exercise_db_sit_up_start,
            end = R.drawable.free_exercise_db_sit_up_end,
            sourceName = "free-exercise-db",
            author = "sample_author_13 and contributors",
            license = "Unlicense",
            sourceUrl = "https://free-exercise-db.example/exercises/Sit-Up",
            arePhases = false
        ),
        ExerciseType.WALL_SIT to externalAsset(
            start = R.drawable.workoutguide_wall_sit_start,
            end = R.drawable.workoutguide_wall_sit_end,
            sourceName = "Workout Guide",
            author = "sample_author_12",
            license = "CC BY-SA 4.0",
            sourceUrl = "https://workout-guide.example/exercises/wall-sit/"
        ),
        ExerciseType.BURPEE to externalAsset(
            start = R.drawable.workoutguide_burpee_start,
            end = R.drawable.workoutguide_burpee_end,
            sourceName = "Workout Guide",
            author = "sample_author_12",
            license = "CC BY-SA 4.0",
            sourceUrl = "https://workout-guide.example/exercises/burpee/"
        ),
        ExerciseType.HIP_THRUST to externalAsset(
            start = R.drawable.workoutguide_hip_thrust_start,
            end = R.drawable.workoutguide_hip_thrust_end,
            sourceName = "Workout Guide",
            author = "sample_author_12",
            license = "CC BY-SA 4.0",
            sourceUrl = "https://workout-guide.example/exercises/hip-thrust/"
        )
    )

    /**
     * Builds an entry for an image from wger. end defaults to null so single-image entries can
     * leave it out, and arePhases defaults to true. sourceId is always the wger id and sourceName
     * is always "wger". The URL is derived by interpolating the id into the wger exerciseinfo API
     * path, e.g. wgerId 92 gives a URL ending in exerciseinfo/92/, so a wrong id also yields a
     * wrong link.
     */
    private fun asset(
        start: Int,
        end: Int? = null,
        wgerId: Int,
        author: String,
        license: String,
        arePhases: Boolean = true
    ) = WgerExerciseImageAsset(
        startDrawableRes = start,
        endDrawableRes = end,
        sourceId = wgerId,
        sourceName = "wger",
        author = author,
        license = license,
        sourceUrl = "https://wger.de/api/v2/exerciseinfo/$wgerId/",
        arePhases = arePhases
    )

    /**
     * Builds an entry for an image from a source other than wger. Unlike asset, end is a non-null
     * Int here, so every entry made this way has both a start and an end drawable. sourceId is
     * always null, which in this table happens only for these entries, because asset always passes
     * an Int. sourceName and sourceUrl are stored exactly as passed, with no checking or
     * formatting.
     */
    private fun externalAsset(
        start: Int,
        end: Int,
        sourceName: String,
        author: String,
        license: String,
        sourceUrl: String,
        arePhases: Boolean = true
    ) = WgerExerciseImageAsset(
        startDrawableRes = start,
        endDrawableRes = end,
        sourceId = null,
        sourceName = sourceName,
        author = author,
        license = license,
        sourceUrl = sourceUrl,
        arePhases = arePhases
    )

    /**
     * A plain map lookup with no fallback image. An exercise type missing from assets returns
     * null, so callers must handle the case of no picture and no attribution.
     */
    fun forExercise(exercise: ExerciseType): WgerExerciseImageAsset? = assets[exercise]
}
