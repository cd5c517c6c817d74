/*
 * Turns the companion's inclineDumbbellPressSymmetry into a Function1 over RepSample, carrying the
 * owner, name and signature that identify the referenced method.
 */
package com.torvalia.app.domain

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound function reference to RepQualityTracker.Profile.Companion.inclineDumbbellPressSymmetry.
private class InclineDumbbellPressSymmetryFunction(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    RepQualityTracker.Profile.Companion::class.java,
    "inclineDumbbellPressSymmetry",
    "inclineDumbbellPressSymmetry(Lcom/torvalia/app/domain/RepSample;)Ljava/lang/Double;",
    0,
), Function1<RepSample, Any?> {
    /**
     * The stored receiver must be the Profile companion, otherwise the cast throws; a null
     * symmetry result is returned directly.
     */
    override fun invoke(sample: RepSample): Double? = (receiver as RepQualityTracker.Profile.Companion).inclineDumbbellPressSymmetry(sample)
}
