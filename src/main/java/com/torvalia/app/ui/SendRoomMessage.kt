/*
 * Adapts GymViewModel.sendRoomMessage into a one-string function that forwards the message body.
 */
package com.torvalia.app.ui

private class SendRoomMessage(private val viewModel: GymViewModel) : (String) -> Unit {
    override fun invoke(body: String) = viewModel.sendRoomMessage(body)
}
