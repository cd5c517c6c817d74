package com.torvalia.app.ui

/**
 * Same target as OpenShopRef.
 */
internal class OpenShopFromFoodRef(private val receiver: GymViewModel) :
    Function0<Unit> {
    override fun invoke() = receiver.openShop()
}
