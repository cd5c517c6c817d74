/*
 * Wraps the companion's bicepCurlSymmetry as a one-argument function over RepSample, recording its
 * owner, name and signature for identification.
 */
package com.torvalia.app.domain

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound function reference to RepQualityTracker.Profile.Companion.bicepCurlSymmetry.
private class BicepCurlSymmetryFunction(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    RepQualityTracker.Profile.Companion::class.java,
    "bicepCurlSymmetry",
    "bicepCurlSymmetry(Lcom/torvalia/app/domain/RepSample;)Ljava/lang/Double;",
    0,
), Function1<RepSample, Any?> {
    /**
     * The cast demands that the receiver be the Profile companion; whatever nullable value
     * bicepCurlSymmetry gives is returned directly.
     */
    override fun invoke(sample: RepSample): Double? = (receiver as RepQualityTracker.Profile.Companion).bicepCurlSymmetry(sample)
}
