/*
 * Wraps the companion's dipsSymmetry as a one-argument function over RepSample, with the owner,
 * name and signature identifying its target.
 */
package com.torvalia.app.domain

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound function reference to RepQualityTracker.Profile.Companion.dipsSymmetry.
private class DipsSymmetryFunction(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    RepQualityTracker.Profile.Companion::class.java,
    "dipsSymmetry",
    "dipsSymmetry(Lcom/torvalia/app/domain/RepSample;)Ljava/lang/Double;",
    0,
), Function1<RepSample, Any?> {
    /**
     * The cast only succeeds when the receiver is the Profile companion; null results are returned
     * unchanged.
     */
    override fun invoke(sample: RepSample): Double? = (receiver as RepQualityTracker.Profile.Companion).dipsSymmetry(sample)
}
