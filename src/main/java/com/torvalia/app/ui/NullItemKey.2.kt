/*
 * Key function that ignores its item and always returns null.
 */
package com.torvalia.app.ui

private object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(_item: Any?): Nothing? = null
}
