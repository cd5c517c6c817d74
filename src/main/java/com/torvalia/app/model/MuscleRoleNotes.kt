/*
 * Holds muscle names in three role lists; construction throws IllegalArgumentException if any list
 * is empty.
 */
package com.torvalia.app.model

data class MuscleRoleNotes(
    val primary: List<String>,
    val secondary: List<String>,
    val stabilizer: List<String>,
) {
    init {
        require(primary.isNotEmpty())
        require(secondary.isNotEmpty())
        require(stabilizer.isNotEmpty())
    }
}
