/*
 * Exposes the companion's pullUpSymmetry as a Function1 over RepSample, with the owner, name and
 * signature that identify its target.
 */
package com.torvalia.app.domain

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound function reference to RepQualityTracker.Profile.Companion.pullUpSymmetry.
private class PullUpSymmetryFunction(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    RepQualityTracker.Profile.Companion::class.java,
    "pullUpSymmetry",
    "pullUpSymmetry(Lcom/torvalia/app/domain/RepSample;)Ljava/lang/Double;",
    0,
), Function1<RepSample, Any?> {
    /**
     * The cast only succeeds for the Profile companion as receiver; a null result passes through
     * unchanged.
     */
    override fun invoke(sample: RepSample): Double? = (receiver as RepQualityTracker.Profile.Companion).pullUpSymmetry(sample)
}
