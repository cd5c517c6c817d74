/*
 * Turns openFoodWater on a fixed GymViewModel into a () -> Unit value for callers.
 */
package com.torvalia.app.ui

/* Bound reference to GymViewModel::openFoodWater. */
internal class OpenFoodWaterRef(private val receiver: GymViewModel) : () -> Unit {
    override fun invoke() {
        receiver.openFoodWater()
    }
}
