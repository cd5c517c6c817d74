/*
 * Gives every weight-target row a null content type; out-of-range indexing still throws.
 */
package com.torvalia.app.ui

internal class RoutineItemCardSecondContentType(
    private val items: List<Double?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = items[index].let { null }
}
