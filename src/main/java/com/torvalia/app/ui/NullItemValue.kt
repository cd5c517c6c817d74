package com.torvalia.app.ui

/** Default contentType for [androidx.compose.foundation.lazy.LazyListScope] items. */
internal object NullItemValue : (Any?) -> Any? {
    /**
     * Every item maps to null, so all items share one content type.
     */
    override fun invoke(value: Any?): Any? = null
}
