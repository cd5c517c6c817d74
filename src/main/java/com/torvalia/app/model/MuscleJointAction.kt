/*
 * Pairs a joint with an action performed at it, both as plain text.
 */
package com.torvalia.app.model

data class MuscleJointAction(
    val joint: String,
    val action: String,
)
