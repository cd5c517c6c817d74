/*
 * Each invoke calls restartFoodLearning on the GymViewModel captured by the constructor.
 */
package com.torvalia.app.ui

/* Bound reference to GymViewModel::restartFoodLearning. */
internal class RestartFoodLearningRef(private val receiver: GymViewModel) : () -> Unit {
    override fun invoke() {
        receiver.restartFoodLearning()
    }
}
