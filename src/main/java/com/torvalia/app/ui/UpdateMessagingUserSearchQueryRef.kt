/*
 * Exposes viewModel.updateMessagingUserSearchQuery as a function taking the user query string.
 */
package com.torvalia.app.ui

private class UpdateMessagingUserSearchQueryRef(private val viewModel: GymViewModel) : (String) -> Unit {
    override fun invoke(query: String) = viewModel.updateMessagingUserSearchQuery(query)
}
