/*
 * Adapts GymViewModel.openPublicProfile into a function value that takes no arguments.
 */
package com.torvalia.app.ui

class OpenPublicProfile(private val viewModel: GymViewModel) : () -> Unit {
    override fun invoke() = viewModel.openPublicProfile()
}
