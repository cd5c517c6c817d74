/*
 * Adapts a GymViewModel to a five-argument callback that passes weightKg, completedReps, rir,
 * loadEquipment and loadScope to saveSetLog in that order, with nullable weightKg and rir passed
 * as they are.
 */
package com.torvalia.app.ui

private class SaveSetLog171(private val receiver: GymViewModel) : (Double?, Int, Int?, com.torvalia.app.model.LoadEquipment, com.torvalia.app.model.LoadScope) -> Unit {
    override fun invoke(weightKg: Double?, completedReps: Int, rir: Int?, loadEquipment: com.torvalia.app.model.LoadEquipment, loadScope: com.torvalia.app.model.LoadScope) { receiver.saveSetLog(weightKg, completedReps, rir, loadEquipment, loadScope) }
}
