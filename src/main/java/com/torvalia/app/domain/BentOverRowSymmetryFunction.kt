/*
 * Exposes the companion's bentOverRowSymmetry as a Function1 over RepSample, carrying the owner,
 * name and signature that identify the target.
 */
package com.torvalia.app.domain

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound function reference to RepQualityTracker.Profile.Companion.bentOverRowSymmetry.
private class BentOverRowSymmetryFunction(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    RepQualityTracker.Profile.Companion::class.java,
    "bentOverRowSymmetry",
    "bentOverRowSymmetry(Lcom/torvalia/app/domain/RepSample;)Ljava/lang/Double;",
    0,
), Function1<RepSample, Any?> {
    /**
     * The stored receiver must be the Profile companion or the cast throws; a null result is
     * returned unchanged.
     */
    override fun invoke(sample: RepSample): Double? = (receiver as RepQualityTracker.Profile.Companion).bentOverRowSymmetry(sample)
}
