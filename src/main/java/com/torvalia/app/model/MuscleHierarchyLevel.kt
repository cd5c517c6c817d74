/*
 * Names the three depths of the muscle hierarchy, from region down to muscle.
 */
package com.torvalia.app.model

enum class MuscleHierarchyLevel {
    REGION,
    SUBREGION,
    MUSCLE,
}
