/*
 * Assigns a null content type to any item, ignoring the item itself.
 */
package com.torvalia.app.ui

private class NullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
