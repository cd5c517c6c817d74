/*
 * Content-type function that ignores its argument and always returns null.
 */
package com.torvalia.app.ui

private object ProfileOnboardingNullContentType : (Any?) -> Nothing? {
    override fun invoke(value: Any?): Nothing? = null
}
