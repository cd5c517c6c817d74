/*
 * Turns the companion's dumbbellFlySymmetry into a Function1 over RepSample, carrying the owner,
 * name and signature that identify the method.
 */
package com.torvalia.app.domain

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound function reference to RepQualityTracker.Profile.Companion.dumbbellFlySymmetry.
private class DumbbellFlySymmetryFunction(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    RepQualityTracker.Profile.Companion::class.java,
    "dumbbellFlySymmetry",
    "dumbbellFlySymmetry(Lcom/torvalia/app/domain/RepSample;)Ljava/lang/Double;",
    0,
), Function1<RepSample, Any?> {
    /**
     * The stored receiver has to be the Profile companion or the cast throws; a null result passes
     * through.
     */
    override fun invoke(sample: RepSample): Double? = (receiver as RepQualityTracker.Profile.Companion).dumbbellFlySymmetry(sample)
}
