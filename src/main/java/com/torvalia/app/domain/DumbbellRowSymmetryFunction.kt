/*
 * Wraps the companion's dumbbellRowSymmetry as a one-argument function over RepSample, recording
 * the owner, name and signature of the target.
 */
package com.torvalia.app.domain

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound function reference to RepQualityTracker.Profile.Companion.dumbbellRowSymmetry.
private class DumbbellRowSymmetryFunction(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    RepQualityTracker.Profile.Companion::class.java,
    "dumbbellRowSymmetry",
    "dumbbellRowSymmetry(Lcom/torvalia/app/domain/RepSample;)Ljava/lang/Double;",
    0,
), Function1<RepSample, Any?> {
    /**
     * The receiver must be the Profile companion for this cast to succeed; a null symmetry value
     * is returned as-is.
     */
    override fun invoke(sample: RepSample): Double? = (receiver as RepQualityTracker.Profile.Companion).dumbbellRowSymmetry(sample)
}
