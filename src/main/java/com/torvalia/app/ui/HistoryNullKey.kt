/*
 * A key function that ignores its argument and returns null for every input.
 */
package com.torvalia.app.ui

private object HistoryNullKey : (Any?) -> Any? {
    override fun invoke(entry: Any?): Any? = null
}
