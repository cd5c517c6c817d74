/*
 * Five-argument callback that forwards weightKg, completedReps, rir, loadEquipment and loadScope,
 * in the same order and unchanged, to GymViewModel.saveSetLog, including null weightKg or rir.
 */
package com.torvalia.app.ui

private class SaveSetLog172(private val receiver: GymViewModel) : (Double?, Int, Int?, com.torvalia.app.model.LoadEquipment, com.torvalia.app.model.LoadScope) -> Unit {
    override fun invoke(weightKg: Double?, completedReps: Int, rir: Int?, loadEquipment: com.torvalia.app.model.LoadEquipment, loadScope: com.torvalia.app.model.LoadScope) { receiver.saveSetLog(weightKg, completedReps, rir, loadEquipment, loadScope) }
}
