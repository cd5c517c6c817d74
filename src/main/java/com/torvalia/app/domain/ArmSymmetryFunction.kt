/*
 * Wraps the companion's armSymmetry as a Function1 over RepSample, recording the owner, name and
 * signature that identify the referenced method.
 */
package com.torvalia.app.domain

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound function reference to RepQualityTracker.Profile.Companion.armSymmetry.
private class ArmSymmetryFunction(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    RepQualityTracker.Profile.Companion::class.java,
    "armSymmetry",
    "armSymmetry(Lcom/torvalia/app/domain/RepSample;)Ljava/lang/Double;",
    0,
), Function1<RepSample, Any?> {
    /**
     * The cast requires the stored receiver to be the Profile companion; a null result comes back
     * as-is.
     */
    override fun invoke(sample: RepSample): Double? = (receiver as RepQualityTracker.Profile.Companion).armSymmetry(sample)
}
