/*
 * Passes a medicine id and the wanted active flag to GymViewModel.setMedicineActive, returning its
 * Boolean result.
 */
package com.torvalia.app.ui

internal class SetMedicineActiveRef(
    private val viewModel: GymViewModel,
) : (String, Boolean) -> Boolean {
    override fun invoke(medicineId: String, active: Boolean): Boolean =
        viewModel.setMedicineActive(medicineId, active)
}
