/*
 * Exposes the companion's squatSymmetry as a Function1 over RepSample, carrying the owner, name
 * and signature that identify the target.
 */
package com.torvalia.app.domain

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound function reference to RepQualityTracker.Profile.Companion.squatSymmetry.
private class SquatSymmetryFunction(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    RepQualityTracker.Profile.Companion::class.java,
    "squatSymmetry",
    "squatSymmetry(Lcom/torvalia/app/domain/RepSample;)Ljava/lang/Double;",
    0,
), Function1<RepSample, Any?> {
    /**
     * The receiver has to be the Profile companion or the cast throws; a null symmetry value is
     * returned unchanged.
     */
    override fun invoke(sample: RepSample): Double? = (receiver as RepQualityTracker.Profile.Companion).squatSymmetry(sample)
}
