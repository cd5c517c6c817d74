/*
 * Wraps a GymViewModel as a no-argument callback that calls its openShop.
 */
package com.torvalia.app.ui

private class OpenShop172(private val receiver: GymViewModel) : () -> Unit {
    override fun invoke() { receiver.openShop() }
}
