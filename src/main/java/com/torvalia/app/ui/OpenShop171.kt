/*
 * No-argument callback whose every invocation calls openShop on the held GymViewModel.
 */
package com.torvalia.app.ui

private class OpenShop171(private val receiver: GymViewModel) : () -> Unit {
    override fun invoke() { receiver.openShop() }
}
