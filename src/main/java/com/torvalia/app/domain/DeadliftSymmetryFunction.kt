/*
 * Exposes the companion's deadliftSymmetry as a Function1 over RepSample, holding the owner, name
 * and signature that identify the method.
 */
package com.torvalia.app.domain

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound function reference to RepQualityTracker.Profile.Companion.deadliftSymmetry.
private class DeadliftSymmetryFunction(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    RepQualityTracker.Profile.Companion::class.java,
    "deadliftSymmetry",
    "deadliftSymmetry(Lcom/torvalia/app/domain/RepSample;)Ljava/lang/Double;",
    0,
), Function1<RepSample, Any?> {
    /**
     * The receiver must be the Profile companion or this cast throws; a null symmetry value passes
     * straight through.
     */
    override fun invoke(sample: RepSample): Double? = (receiver as RepQualityTracker.Profile.Companion).deadliftSymmetry(sample)
}
