/*
 * Exposes viewModel.sendDirectMessage as a function taking only the message text.
 */
package com.torvalia.app.ui

private class SendDirectMessageRef(private val viewModel: GymViewModel) : (String) -> Unit {
    override fun invoke(message: String) = viewModel.sendDirectMessage(message)
}
