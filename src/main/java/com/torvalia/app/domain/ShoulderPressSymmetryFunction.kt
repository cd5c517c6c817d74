/*
 * Wraps the companion's shoulderPressSymmetry as a one-argument function over RepSample, recording
 * the owner, name and signature of the method.
 */
package com.torvalia.app.domain

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound function reference to RepQualityTracker.Profile.Companion.shoulderPressSymmetry.
private class ShoulderPressSymmetryFunction(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    RepQualityTracker.Profile.Companion::class.java,
    "shoulderPressSymmetry",
    "shoulderPressSymmetry(Lcom/torvalia/app/domain/RepSample;)Ljava/lang/Double;",
    0,
), Function1<RepSample, Any?> {
    /**
     * The receiver must be the Profile companion or this cast throws; whatever nullable value
     * shoulderPressSymmetry returns is passed back.
     */
    override fun invoke(sample: RepSample): Double? = (receiver as RepQualityTracker.Profile.Companion).shoulderPressSymmetry(sample)
}
