/*
 * A no-argument callable that forwards each invocation to the view model's
 * deleteRemoteAccountData.
 */
package com.torvalia.app.ui

class DeleteRemoteAccountData(private val viewModel: GymViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.deleteRemoteAccountData()
    }
}
