/*
 * Wraps the companion's hammerCurlSymmetry as a one-argument function over RepSample, holding the
 * owner, name and signature that identify it.
 */
package com.torvalia.app.domain

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound function reference to RepQualityTracker.Profile.Companion.hammerCurlSymmetry.
private class HammerCurlSymmetryFunction(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    RepQualityTracker.Profile.Companion::class.java,
    "hammerCurlSymmetry",
    "hammerCurlSymmetry(Lcom/torvalia/app/domain/RepSample;)Ljava/lang/Double;",
    0,
), Function1<RepSample, Any?> {
    /**
     * The receiver has to be the Profile companion or this cast throws; null results come back
     * unchanged.
     */
    override fun invoke(sample: RepSample): Double? = (receiver as RepQualityTracker.Profile.Companion).hammerCurlSymmetry(sample)
}
