/*
 * Marks which body views a hierarchy node appears in.
 */
package com.torvalia.app.model

enum class MuscleHierarchyView {
    FRONT,
    BACK,
    BOTH,
    DEEP,
}
