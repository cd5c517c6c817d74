/*
 * Exposes viewModel.searchMessagingUsers as a no-argument function that passes no query.
 */
package com.torvalia.app.ui

private class SearchMessagingUsersRef(private val viewModel: GymViewModel) : () -> Unit {
    override fun invoke() = viewModel.searchMessagingUsers()
}
