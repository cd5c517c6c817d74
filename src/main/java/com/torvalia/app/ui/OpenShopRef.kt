/*
 * A no-argument function that calls openShop on the bound GymViewModel.
 */
package com.torvalia.app.ui

import kotlin.jvm.functions.Function0

internal class OpenShopRef(private val receiver: GymViewModel) :
    Function0<Unit> {
    override fun invoke() = receiver.openShop()
}
