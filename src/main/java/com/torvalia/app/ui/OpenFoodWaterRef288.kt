/*
 * Wraps a GymViewModel as a no-argument function that calls openFoodWater.
 */
package com.torvalia.app.ui

private class OpenFoodWaterRef288(private val receiver: GymViewModel) : Function0<Unit> {
    override operator fun invoke() {
        receiver.openFoodWater()
    }
}
