/*
 * Exposes viewModel.updateMessagingRoomSearchQuery as a function taking the room query string.
 */
package com.torvalia.app.ui

private class UpdateMessagingRoomSearchQueryRef(private val viewModel: GymViewModel) : (String) -> Unit {
    override fun invoke(query: String) = viewModel.updateMessagingRoomSearchQuery(query)
}
