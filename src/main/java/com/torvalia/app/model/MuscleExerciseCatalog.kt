/*
 * Turns a muscle profile's exercise references into selectable options, each with a stable id and,
 * where its name can be recognized, an exercise type. forProfile gathers the profile's reference
 * lists in a fixed order, drops names that repeat after normalization, and builds ids from the
 * muscle id and a slug of the name. forBroadGroup runs that for every profile in a group and
 * removes repeats again across profiles. The same normalization is used for deduplication, type
 * matching and slugs, so differing Arabic or Persian letter forms or extra spaces do not split one
 * exercise in two.
 */
package com.torvalia.app.model

object MuscleExerciseCatalog {
    fun forProfile(profile: MuscleProfile): List<MuscleExerciseOption> {
        val seen = mutableSetOf<String>()
        // seen.add returns false for a name already present, so only the first occurrence of each
        // normalized name survives; given the order from profileReferences, a common exercise wins
        // over the same name listed as a variation.
        return profileReferences(profile)
            .filter { seen.add(normalize(it.name)) }
            .map { reference ->
                MuscleExerciseOption(
                    stableId = "${profile.muscleId}:${slug(reference.name)}",
                    displayName = reference.name,
                    reference = reference,
                    exerciseType = resolve(reference.name)
                )
            }
    }

    /**
     * A name shared by several profiles keeps the option from the first profile returned,
     * including that profile's muscle id in stableId.
     */
    fun forBroadGroup(group: MuscleGroup): List<MuscleExerciseOption> =
        MuscleWikiCatalog.profilesForBroadGroup(group)
            .flatMap(::forProfile)
            .distinctBy { normalize(it.displayName) }

    /**
     * The order of these lists decides which duplicate forProfile keeps.
     */
    private fun profileReferences(profile: MuscleProfile): List<MuscleExerciseReference> = buildList {
        addAll(profile.commonExercises)
        addAll(profile.bodyweightAlternatives)
        addAll(profile.variations.beginner)
        addAll(profile.variations.intermediate)
        addAll(profile.variations.advanced)
    }

    // Exact title match first, then keyword matching; more specific keywords are checked before general ones.
    private fun resolve(name: String): ExerciseType? {
        val n = normalize(name)
        // The first matching branch wins, so "sumo squat" must reach the sumo check before the
        // plain squat one, "leg curl" must reach LEG_CURL before the general curl branch, and
        // "cable row" must come before "row"; a new keyword belongs above any more general keyword
        // it contains.
        return ExerciseType.entries.firstOrNull { normalize(it.title) == n } ?: when {
            "اسکوات سومو" in n || "sumo" in n -> ExerciseType.SUMO_SQUAT
            "اسکوات" in n || "squat" in n -> ExerciseType.SQUAT
            "گود مورنینگ" in n || "good morning" in n -> ExerciseType.GOOD_MORNING
            "ددلیفت رومانیایی" in n || "romanian" in n -> ExerciseType.ROMANIAN_DEADLIFT
            "ددلیفت" in n || "deadlift" in n -> ExerciseType.DEADLIFT
            "هینج" in n || "hinge" in n -> ExerciseType.HIP_HINGE
            "لانج" in n || "lunge" in n -> ExerciseType.REVERSE_LUNGE
            "استپ" in n || "step up" in n -> ExerciseType.STEP_UP
            "هیپ تراست" in n || "hip thrust" in n -> ExerciseType.HIP_THRUST
            "پل باسن" in n || "glute bridge" in n -> ExerciseType.GLUTE_BRIDGE
            "پرس پا" in n || "leg press" in n -> ExerciseType.LEG_PRESS
            "جلوپا" in n || "leg extension" in n -> ExerciseType.LEG_EXTENSION
            "پشت پا" in n || "leg curl" in n -> ExerciseType.LEG_CURL
            "پرس سرشانه" in n || "shoulder press" in n -> ExerciseType.SHOULDER_PRESS
            "پرس سینه" in n || "chest press" in n -> when {
                "هالتر" in n || "barbell" in n || "bench" in n -> ExerciseType.BENCH_PRESS
                else -> ExerciseType.CHEST_PRESS
            }
            "پرس دمبل" in n || "incline dumbbell" in n -> ExerciseType.INCLINE_DUMBBELL_PRESS
            "فلای" in n || "fly" in n -> ExerciseType.DUMBBELL_FLY
            "شنا" in n || "push up" in n -> when {
                "شیب" in n || "incline" in n -> ExerciseType.INCLINE_PUSH_UP
                else -> ExerciseType.PUSH_UP
            }
            "دیپ" in n || "dip" in n -> ExerciseType.DIPS
            "پشت بازو" in n || "tricep" in n -> ExerciseType.TRICEP_PUSHDOWN
            "فیس پول" in n || "face pull" in n -> ExerciseType.FACE_PULL
            "جلو بازو" in n || "curl" in n -> when {
                "هامر" in n || "hammer" in n -> ExerciseType.HAMMER_CURL
                else -> ExerciseType.BICEP_CURL
            }
            "نشر جانب" in n || "lateral raise" in n -> ExerciseType.LATERAL_RAISE
            "نشر جلو" in n || "front raise" in n -> ExerciseType.FRONT_RAISE
            "بارفیکس" in n || "pull up" in n -> ExerciseType.PULL_UP
            // The keyword must start the name or follow a space, so it is not matched in the
            // middle of another word.
            Regex("(^| )لت").containsMatchIn(n) || "lat pulldown" in n -> ExerciseType.LAT_PULLDOWN
            "روئینگ کابل" in n || "cable row" in n || "قایقی" in n -> ExerciseType.SEATED_CABLE_ROW
            "روئینگ دمبل" in n || "dumbbell row" in n -> ExerciseType.DUMBBELL_ROW
            "روئینگ" in n || "پارویی" in n || "row" in n -> ExerciseType.BENT_OVER_ROW
            "پلانک" in n || "plank" in n -> ExerciseType.PLANK_HOLD
            "کرانچ" in n || "crunch" in n -> ExerciseType.CRUNCH
            "درازونشست" in n || "sit up" in n -> ExerciseType.SIT_UP
            "بالا آوردن زانو" in n || "knee raise" in n -> ExerciseType.HANGING_KNEE_RAISE
            "ساق" in n || "calf" in n -> ExerciseType.CALF_RAISE
            else -> null
        }
    }

    // Unifies zero-width non-joiners and Arabic yeh/kaf with their Persian forms, then collapses whitespace.
    private fun normalize(value: String): String = value.trim().lowercase()
        .replace('\u200C', ' ')
        .replace('ي', 'ی')
        .replace('ك', 'ک')
        .replace(Regex("\\s+"), " ")

    /**
     * Each run of other characters becomes one underscore and underscores at the edges are
     * trimmed, so "Push-Up (Bench)" gives "push_up_bench"; a name with no letters or digits left
     * becomes "exercise".
     */
    private fun slug(value: String): String =
        normalize(value).replace(Regex("[^a-z0-9آ-ی]+"), "_").trim('_').ifBlank { "exercise" }
}
