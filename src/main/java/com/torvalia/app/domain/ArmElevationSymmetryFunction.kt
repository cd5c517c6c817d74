/*
 * Adapts the companion's armElevationSymmetry into a one-argument function over RepSample, keeping
 * the name and signature that identify its target.
 */
package com.torvalia.app.domain

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound function reference to RepQualityTracker.Profile.Companion.armElevationSymmetry.
private class ArmElevationSymmetryFunction(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    RepQualityTracker.Profile.Companion::class.java,
    "armElevationSymmetry",
    "armElevationSymmetry(Lcom/torvalia/app/domain/RepSample;)Ljava/lang/Double;",
    0,
), Function1<RepSample, Any?> {
    /**
     * The receiver must be the Profile companion or this cast throws; a null symmetry result is
     * passed through unchanged.
     */
    override fun invoke(sample: RepSample): Double? = (receiver as RepQualityTracker.Profile.Companion).armElevationSymmetry(sample)
}
