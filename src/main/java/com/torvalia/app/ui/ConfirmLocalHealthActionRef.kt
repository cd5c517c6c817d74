/*
 * Exposes viewModel.confirmLocalHealthAction as a function taking the action id string.
 */
package com.torvalia.app.ui

private class ConfirmLocalHealthActionRef(private val viewModel: GymViewModel) : (String) -> Unit {
    override fun invoke(actionId: String) = viewModel.confirmLocalHealthAction(actionId)
}
