/*
 * Content-type function that returns null for any item passed in.
 */
package com.torvalia.app.ui

object TutorialCenterNullContentType : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
