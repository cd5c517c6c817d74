/*
 * Lists where a food plan came from: bundled, locally generated, manual or AI.
 */
package com.torvalia.app.model

enum class FoodPlanSource {
    BUNDLED,
    LOCAL_DYNAMIC,
    MANUAL,
    AI,
}
