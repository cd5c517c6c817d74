/*
 * A no-argument callable that forwards each invocation to the view model's openShop.
 */
package com.torvalia.app.ui

class OpenShop(private val viewModel: GymViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.openShop()
    }
}
