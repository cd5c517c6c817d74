/*
 * Wraps squatSymmetry with the same owner, name and signature as SquatSymmetryFunction, so the two
 * classes call the same method.
 */
package com.torvalia.app.domain

import kotlin.jvm.internal.FunctionReferenceImpl

// Second bound function reference to RepQualityTracker.Profile.Companion.squatSymmetry.
private class SquatSymmetryAltFunction(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    RepQualityTracker.Profile.Companion::class.java,
    "squatSymmetry",
    "squatSymmetry(Lcom/torvalia/app/domain/RepSample;)Ljava/lang/Double;",
    0,
), Function1<RepSample, Any?> {
    /**
     * The stored receiver must be the Profile companion for the cast to succeed; null results pass
     * through.
     */
    override fun invoke(sample: RepSample): Double? = (receiver as RepQualityTracker.Profile.Companion).squatSymmetry(sample)
}
