/*
 * Turns the companion's barbellBenchPressSymmetry into a one-argument function over RepSample,
 * with the owner, name and signature that identify the target.
 */
package com.torvalia.app.domain

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound function reference to RepQualityTracker.Profile.Companion.barbellBenchPressSymmetry.
private class BarbellBenchPressSymmetryFunction(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    RepQualityTracker.Profile.Companion::class.java,
    "barbellBenchPressSymmetry",
    "barbellBenchPressSymmetry(Lcom/torvalia/app/domain/RepSample;)Ljava/lang/Double;",
    0,
), Function1<RepSample, Any?> {
    /**
     * The receiver passed to the constructor must be the Profile companion, otherwise this cast
     * throws; null results pass through.
     */
    override fun invoke(sample: RepSample): Double? = (receiver as RepQualityTracker.Profile.Companion).barbellBenchPressSymmetry(sample)
}
