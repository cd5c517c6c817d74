/*
 * Adapts an item-based content-type function to index lookups over the captured list.
 */
package com.torvalia.app.ui

internal class FoodPlannerItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
