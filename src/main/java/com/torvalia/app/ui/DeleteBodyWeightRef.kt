/*
 * Takes a String id and hands it unchanged to deleteBodyWeight on the bound GymViewModel.
 */
package com.torvalia.app.ui

/* Bound reference to GymViewModel::deleteBodyWeight. */
internal class DeleteBodyWeightRef(private val receiver: GymViewModel) : (String) -> Unit {
    override fun invoke(id: String) {
        receiver.deleteBodyWeight(id)
    }
}
