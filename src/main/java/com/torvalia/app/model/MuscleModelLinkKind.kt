/*
 * Kinds of relation between a model muscle and a linked profile.
 */
package com.torvalia.app.model

enum class MuscleModelLinkKind {
    EXACT,
    PART_OF_PROFILE,
    COMBINED_MESH,
    VISIBLE_REPRESENTATIVE,
}
