package com.torvalia.app.ui

// Default content type for lazy items: always null.
private object ProgressPhotosCardNoKey : (Any?) -> Nothing? {
    /**
     * Ignores its argument, so every item gets the same null value.
     */
    override fun invoke(item: Any?): Nothing? = null
}
