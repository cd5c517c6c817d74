package com.torvalia.app.ui

/** Default content type for lazy list items: none. */
object PublicProfileDefaultContentType : (Any?) -> Any? {
    /**
     * Null for every item, so all items count as one type.
     */
    override fun invoke(item: Any?): Any? = null
}
