/*
 * Wraps the companion's tricepPushdownSymmetry as a one-argument function over RepSample, holding
 * the owner, name and signature that identify it.
 */
package com.torvalia.app.domain

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound function reference to RepQualityTracker.Profile.Companion.tricepPushdownSymmetry.
private class TricepPushdownSymmetryFunction(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    RepQualityTracker.Profile.Companion::class.java,
    "tricepPushdownSymmetry",
    "tricepPushdownSymmetry(Lcom/torvalia/app/domain/RepSample;)Ljava/lang/Double;",
    0,
), Function1<RepSample, Any?> {
    /**
     * The cast requires the receiver to be the Profile companion; a null result from
     * tricepPushdownSymmetry is returned as-is.
     */
    override fun invoke(sample: RepSample): Double? = (receiver as RepQualityTracker.Profile.Companion).tricepPushdownSymmetry(sample)
}
