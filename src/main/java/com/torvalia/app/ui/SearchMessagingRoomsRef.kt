/*
 * Exposes viewModel.searchMessagingRooms as a no-argument function that passes no query.
 */
package com.torvalia.app.ui

private class SearchMessagingRoomsRef(private val viewModel: GymViewModel) : () -> Unit {
    override fun invoke() = viewModel.searchMessagingRooms()
}
