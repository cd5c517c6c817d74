/*
 * Adapts GymViewModel.openMessaging into a function value that takes no arguments.
 */
package com.torvalia.app.ui

class OpenMessaging(private val viewModel: GymViewModel) : () -> Unit {
    override fun invoke() = viewModel.openMessaging()
}
