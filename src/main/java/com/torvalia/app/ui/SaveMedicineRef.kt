/*
 * Exposes saveMedicine on one GymViewModel as a (MedicineRecord) -> Boolean, returning whatever
 * Boolean that call produces.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.MedicineRecord

/* Bound reference to GymViewModel::saveMedicine. */
internal class SaveMedicineRef(private val receiver: GymViewModel) : (MedicineRecord) -> Boolean {
    override fun invoke(record: MedicineRecord): Boolean {
        return receiver.saveMedicine(record)
    }
}
