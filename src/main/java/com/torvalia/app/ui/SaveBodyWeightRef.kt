/*
 * Passes a Double weight and an optional note, in that order and unchanged, to saveBodyWeight on
 * the bound GymViewModel.
 */
package com.torvalia.app.ui

/* Bound reference to GymViewModel::saveBodyWeight. */
internal class SaveBodyWeightRef(private val receiver: GymViewModel) : (Double, String?) -> Unit {
    override fun invoke(weight: Double, note: String?) {
        receiver.saveBodyWeight(weight, note)
    }
}
