/*
 * Adapts a per-message content-type function into an index lookup over a fixed message list.
 */
package com.torvalia.app.ui

private class ProfileOnboardingItemContentType(
    private val contentType: (ProfileOnboardingMessage) -> Any?,
    private val items: List<ProfileOnboardingMessage>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
