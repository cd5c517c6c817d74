package com.torvalia.app.model

/**
 * GYM expands to every concrete entry except GYM itself, BODYWEIGHT and USER_DEFINED. BODYWEIGHT
 * is dropped in both branches.
 */
fun Set<AvailableEquipment>.resolvedEquipment(): Set<AvailableEquipment> = if (AvailableEquipment.GYM in this) {
    AvailableEquipment.entries.filter {
        it != AvailableEquipment.GYM && it != AvailableEquipment.BODYWEIGHT && it != AvailableEquipment.USER_DEFINED
    }.toSet()
} else {
    this.filter { it != AvailableEquipment.BODYWEIGHT }.toSet()
}

fun Set<AvailableEquipment>.normalizedEquipment(): Set<AvailableEquipment> =
    filter { it != AvailableEquipment.BODYWEIGHT }.toSet()

fun toggleAvailableEquipment(
    current: Set<AvailableEquipment>,
    selected: AvailableEquipment
): Set<AvailableEquipment> = if (selected == AvailableEquipment.GYM) {
    if (AvailableEquipment.GYM in current) emptySet() else setOf(AvailableEquipment.GYM)
} else {
    val next = current.normalizedEquipment() - AvailableEquipment.GYM
    if (selected in next) next - selected else next + selected
}

fun FitnessProfile.assistantEquipmentNames(): List<String> =
    (equipment.resolvedEquipment().map { it.name.lowercase() } + customEquipment.map { it.lowercase() })
        .distinct()
        .sorted()

fun normalizeCustomEquipmentNames(values: Iterable<String>): List<String> =
    values
        .asSequence()
        .map { it.trim().replace(Regex("\\s+"), " ") }
        .filter { it.isNotBlank() && it.length <= MAX_CUSTOM_EQUIPMENT_NAME_LENGTH }
        .distinctBy { it.lowercase() }
        .take(MAX_CUSTOM_EQUIPMENT_COUNT)
        .toList()

const val MAX_CUSTOM_EQUIPMENT_COUNT = 12

const val MAX_CUSTOM_EQUIPMENT_NAME_LENGTH = 60
