/*
 * Runs one muscle profile through a fixed series of independent content checks, adding a message
 * for each one that fails, and wraps the messages in a report keyed by the muscle id. The list of
 * checks does not stop early, so a single report can hold many failures. The batch function maps
 * every profile through the single inspection, using the whole catalog by default. The strict
 * variant runs that batch and throws if any report has failures.
 */
package com.torvalia.app.model

object MuscleContentQualityChecklist {
    fun inspect(profile: MuscleProfile): MuscleContentQualityReport {
        val failures = mutableListOf<String>()
        if (
            profile.bodyRegionId.isBlank() ||
            profile.subregionId.isBlank() ||
            profile.location.isBlank()
        ) {
            failures += "anatomy location and hierarchy fields are incomplete"
        }
        if (
            profile.origin.isEmpty() ||
            profile.insertion.isEmpty() ||
            profile.jointActions.isEmpty()
        ) {
            failures += "origin, insertion, or joint-action fields are incomplete"
        }
        if (profile.neighboringMuscleIds.isEmpty()) {
            failures += "neighboring muscles are missing"
        }
        // The failure text hardcodes the same number as the constant, so both must change
        // together; two exercises fail this check and three pass.
        if (profile.commonExercises.size < MIN_EXERCISE_VARIANTS) {
            failures += "fewer than 3 exercise variants are recorded"
        }
        if (profile.bodyweightAlternatives.isEmpty()) {
            failures += "no-equipment alternative is missing"
        }
        // A profile fails if it has no substitutions, or if any one substitution lists no
        // substitute equipment, even when the others are filled in.
        if (
            profile.equipmentSubstitutions.isEmpty() ||
            profile.equipmentSubstitutions.any { it.substituteEquipmentIds.isEmpty() }
        ) {
            failures += "equipment substitutions are missing"
        }
        if (
            profile.nameVariants.persian.isEmpty() ||
            profile.nameVariants.english.isEmpty() ||
            profile.nameVariants.latin.isEmpty()
        ) {
            failures += "Persian, English, or Latin label is missing"
        }
        // Both the reviewed flag and at least one boundary containing a keyword are required;
        // either gap gives the same message.
        if (
            !profile.safetyWordingReviewed ||
            profile.safetyBoundaries.none { it.isSafetyWording() }
        ) {
            failures += "safety wording has not been reviewed"
        }
        if (
            profile.sources.isEmpty() ||
            profile.sources.any {
                it.title.isBlank() || it.use.isBlank() || it.locator.isBlank()
            }
        ) {
            failures += "traceable sources are missing"
        }
        // matches() needs the whole string to fit, but only the digit shape is checked, so
        // impossible month or day values still pass.
        if (!profile.lastReviewed.matches(ReviewedDateRegex)) {
            failures += "review date is missing or malformed"
        }
        if (
            profile.contentProvenance !=
            MuscleContentProvenance.ORIGINAL_SOURCE_SYNTHESIS
        ) {
            failures += "content provenance is not marked as original source synthesis"
        }
        return MuscleContentQualityReport(profile.muscleId, failures)
    }

    fun inspectAll(
        profiles: Iterable<MuscleProfile> = MuscleWikiCatalog.getAll()
    ): List<MuscleContentQualityReport> = profiles.map(::inspect)

    fun requireAllComplete(
        profiles: Iterable<MuscleProfile> = MuscleWikiCatalog.getAll()
    ) {
        val incomplete = inspectAll(profiles).filterNot { it.passed }
        // On failure this throws IllegalStateException with one line per failing muscle, in the
        // form "id: first, second".
        check(incomplete.isEmpty()) {
            incomplete.joinToString("\n") { report ->
                "${report.muscleId}: ${report.failures.joinToString()}"
            }
        }
    }

    // True when the text mentions pain, stopping, safety or a specialist (Persian or English).
    private fun String.isSafetyWording(): Boolean {
        // Lowercasing lets English keywords match in any case, and contains() matches substrings,
        // so "stopping" counts through "stop".
        val normalized = lowercase()
        return SafetyKeywords.any(normalized::contains)
    }

    private const val MIN_EXERCISE_VARIANTS = 3
    private val ReviewedDateRegex = Regex("\\d{4}-\\d{2}-\\d{2}")
    private val SafetyKeywords = listOf(
        "درد", "توقف", "ایمنی", "آسیب", "متخصص", "medical", "pain",
        "stop", "safety"
    )
}
