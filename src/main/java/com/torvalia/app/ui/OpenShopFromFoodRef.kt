package com.torvalia.app.ui

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Same target as OpenShopRef; equal to it when bound to one view model.
 */
internal class OpenShopFromFoodRef(viewModel: GymViewModel) :
    FunctionReferenceImpl(0, viewModel, GymViewModel::class.java, "openShop", "openShop()V", 0), Function0<Unit> {
    override fun invoke() = (receiver as GymViewModel).openShop()
}
