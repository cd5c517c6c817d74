/*
 * Turns an item-to-key function into an index-to-key function over items.
 */
package com.torvalia.app.ui

internal class FoodPlannerItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
