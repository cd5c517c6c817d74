/*
 * A shared function object that ignores its argument and returns null.
 */
package com.torvalia.app.ui

object NullContentType : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? = null
}
