/*
 * Immutable food catalog whose constructor rejects a blank or overlong version, an empty food
 * list, or duplicate food ids.
 */
package com.torvalia.app.data

import com.torvalia.app.model.LocalFood

data class FoodCatalogSnapshot(
    val version: String,
    val foods: List<LocalFood>,
) {
    init {
        require(version.isNotBlank() && version.length <= 80)
        require(foods.isNotEmpty())
        require(foods.map(LocalFood::id).distinct().size == foods.size)
    }
}
