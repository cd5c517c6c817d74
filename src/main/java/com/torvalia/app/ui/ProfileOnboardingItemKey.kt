/*
 * Looks up the message at an index and returns its key from the given function.
 */
package com.torvalia.app.ui

private class ProfileOnboardingItemKey(
    private val key: (ProfileOnboardingMessage) -> Any?,
    private val items: List<ProfileOnboardingMessage>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
