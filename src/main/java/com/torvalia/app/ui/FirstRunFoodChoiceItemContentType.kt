/*
 * Adapts a per-item content-type selector into a lookup by list index.
 */
package com.torvalia.app.ui

internal class FirstRunFoodChoiceItemContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
