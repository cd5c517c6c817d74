/*
 * Maps each exercise type to alternative equipment sets and answers whether owned equipment
 * supports it, how to label it, and what to substitute for it. Every method starts from options.
 * Each list element is one alternative, and all items in that set must be present together. An
 * exercise that options does not list yields an empty list and so needs nothing: it counts as
 * supported, is labelled as bodyweight, uses no item and gets no hint.
 */
package com.torvalia.app.model

object ExerciseEquipmentCatalog {
    /**
     * The order of the alternatives sets the order in which label prints them and the order in
     * which substitutes are gathered. Types not matched fall to else and get an empty list.
     */
    fun options(exercise: ExerciseType): List<Set<AvailableEquipment>> = when (exercise) {
        ExerciseType.DUMBBELL_ROW -> listOf(
            setOf(AvailableEquipment.DUMBBELLS),
            setOf(AvailableEquipment.KETTLEBELL),
            setOf(AvailableEquipment.CABLE_MACHINE),
            setOf(AvailableEquipment.ROW_MACHINE),
            setOf(AvailableEquipment.RESISTANCE_BAND),
        )
        // For these presses a bench is needed together with one of three loads, so a bench alone
        // meets no alternative.
        ExerciseType.BENCH_PRESS, ExerciseType.INCLINE_DUMBBELL_PRESS -> listOf(
            setOf(AvailableEquipment.BARBELL, AvailableEquipment.BENCH_OR_MACHINE),
            setOf(AvailableEquipment.DUMBBELLS, AvailableEquipment.BENCH_OR_MACHINE),
            setOf(AvailableEquipment.SMITH_MACHINE, AvailableEquipment.BENCH_OR_MACHINE),
        )
        ExerciseType.CHEST_PRESS -> listOf(
            setOf(AvailableEquipment.DUMBBELLS),
            setOf(AvailableEquipment.BENCH_OR_MACHINE),
            setOf(AvailableEquipment.CABLE_MACHINE),
            setOf(AvailableEquipment.SMITH_MACHINE),
        )
        ExerciseType.DUMBBELL_FLY -> listOf(
            setOf(AvailableEquipment.DUMBBELLS, AvailableEquipment.BENCH_OR_MACHINE),
            setOf(AvailableEquipment.PEC_DECK),
            setOf(AvailableEquipment.CABLE_MACHINE),
            setOf(AvailableEquipment.RESISTANCE_BAND),
        )
        ExerciseType.SHOULDER_PRESS -> listOf(
            setOf(AvailableEquipment.DUMBBELLS),
            setOf(AvailableEquipment.BARBELL, AvailableEquipment.POWER_RACK),
            setOf(AvailableEquipment.KETTLEBELL),
            setOf(AvailableEquipment.SMITH_MACHINE),
            setOf(AvailableEquipment.LANDMINE),
        )
        ExerciseType.LEG_PRESS -> listOf(setOf(AvailableEquipment.LEG_PRESS))
        ExerciseType.DEADLIFT, ExerciseType.ROMANIAN_DEADLIFT -> listOf(
            setOf(AvailableEquipment.BARBELL),
            setOf(AvailableEquipment.DUMBBELLS),
            setOf(AvailableEquipment.KETTLEBELL),
        )
        ExerciseType.LEG_EXTENSION, ExerciseType.LEG_CURL -> listOf(
            setOf(AvailableEquipment.BENCH_OR_MACHINE),
        )
        ExerciseType.TRICEP_PUSHDOWN -> listOf(
            setOf(AvailableEquipment.CABLE_MACHINE),
            setOf(AvailableEquipment.RESISTANCE_BAND),
            setOf(AvailableEquipment.EZ_BAR),
        )
        ExerciseType.LAT_PULLDOWN -> listOf(
            setOf(AvailableEquipment.LAT_PULLDOWN),
            setOf(AvailableEquipment.CABLE_MACHINE),
            setOf(AvailableEquipment.RESISTANCE_BAND),
        )
        ExerciseType.SEATED_CABLE_ROW -> listOf(
            setOf(AvailableEquipment.CABLE_MACHINE),
            setOf(AvailableEquipment.ROW_MACHINE),
            setOf(AvailableEquipment.RESISTANCE_BAND),
        )
        ExerciseType.FACE_PULL -> listOf(
            setOf(AvailableEquipment.CABLE_MACHINE),
            setOf(AvailableEquipment.RESISTANCE_BAND),
        )
        ExerciseType.LATERAL_RAISE, ExerciseType.FRONT_RAISE -> listOf(
            setOf(AvailableEquipment.DUMBBELLS),
            setOf(AvailableEquipment.CABLE_MACHINE),
            setOf(AvailableEquipment.RESISTANCE_BAND),
        )
        ExerciseType.BICEP_CURL, ExerciseType.HAMMER_CURL -> listOf(
            setOf(AvailableEquipment.DUMBBELLS),
            setOf(AvailableEquipment.EZ_BAR),
            setOf(AvailableEquipment.RESISTANCE_BAND),
        )
        ExerciseType.PULL_UP -> listOf(
            setOf(AvailableEquipment.PULL_UP_BAR),
            setOf(AvailableEquipment.SUSPENSION_TRAINER),
            setOf(AvailableEquipment.LAT_PULLDOWN),
        )
        ExerciseType.DIPS -> listOf(
            setOf(AvailableEquipment.DIP_STATION),
            setOf(AvailableEquipment.BENCH_OR_MACHINE),
        )
        ExerciseType.HANGING_KNEE_RAISE -> listOf(
            setOf(AvailableEquipment.PULL_UP_BAR),
            setOf(AvailableEquipment.DIP_STATION),
            setOf(AvailableEquipment.SUSPENSION_TRAINER),
        )
        else -> emptyList()
    }

    fun isSupportedByOwnedEquipment(
        exercise: ExerciseType,
        owned: Set<AvailableEquipment>,
    ): Boolean {
        val required = options(exercise)
        val resolved = resolvedEquipment(owned)
        // This is true when there are no requirements, or when some alternative is wholly inside
        // the resolved set. For example, BENCH_PRESS with a resolved set of {DUMBBELLS,
        // BENCH_OR_MACHINE} passes through the second alternative, but {DUMBBELLS} alone passes
        // none.
        return required.isEmpty() || required.any { requirement -> resolved.containsAll(requirement) }
    }

    /**
     * Works like the Set-based check, but each required item becomes its stable id and is looked
     * up in the ids that resolveIds returns.
     */
    fun isSupportedByEquipmentIds(exercise: ExerciseType, ownedIds: Set<String>): Boolean {
        val required = options(exercise)
        val owned = EquipmentCatalog.resolveIds(ownedIds)
        return required.isEmpty() || required.any { requirement ->
            requirement.all { EquipmentCatalog.stableIdFor(it) in owned }
        }
    }

    /**
     * Checks membership in any one alternative, so an item that only appears paired, such as
     * BENCH_OR_MACHINE for BENCH_PRESS, still counts.
     */
    fun usesEquipment(exercise: ExerciseType, equipment: AvailableEquipment): Boolean = options(exercise).any { equipment in it }

    /**
     * Items within an alternative are joined with " + " and the alternatives with " یا ". For
     * example, SHOULDER_PRESS yields the dumbbell label, then barbell + power rack, and so on.
     */
    fun label(exercise: ExerciseType): String = options(exercise)
        .takeIf { it.isNotEmpty() }
        ?.joinToString(" یا ") { option ->
            option.joinToString(" + ") { it.label }
        }
        ?: AvailableEquipment.BODYWEIGHT.label

    fun substitutionHint(exercise: ExerciseType): String? {
        // Flattening and then applying distinct means an item shared by several alternatives is
        // looked up only once.
        val equipmentIds = options(exercise).flatten().map { EquipmentCatalog.stableIdFor(it) }.distinct()
        if (equipmentIds.isEmpty()) return null
        // Substitutes are pooled across all required items and deduplicated by stableId, keeping
        // the first seen, then capped at four.
        val suggestions = equipmentIds
            .flatMap { EquipmentCatalog.substitutionsFor(it) }
            .distinctBy { it.stableId }
            .take(4)
        // Returns null instead of a sentence with no names when no substitutes exist.
        return suggestions.takeIf { it.isNotEmpty() }
            ?.joinToString("، ") { it.persianName }
            ?.let { "اگر وسیله اصلی را ندارید: $it." }
    }
}
