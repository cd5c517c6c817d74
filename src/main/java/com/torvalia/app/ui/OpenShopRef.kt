package com.torvalia.app.ui

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 0 and "()V" must match openShop's no-argument signature.
 */
internal class OpenShopRef(viewModel: GymViewModel) :
    FunctionReferenceImpl(0, viewModel, GymViewModel::class.java, "openShop", "openShop()V", 0), Function0<Unit> {
    override fun invoke() = (receiver as GymViewModel).openShop()
}
