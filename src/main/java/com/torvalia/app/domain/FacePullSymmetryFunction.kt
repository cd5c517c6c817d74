/*
 * Exposes the companion's facePullSymmetry as a Function1 over RepSample, with the owner, name and
 * signature that identify the referenced method.
 */
package com.torvalia.app.domain

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound function reference to RepQualityTracker.Profile.Companion.facePullSymmetry.
private class FacePullSymmetryFunction(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    RepQualityTracker.Profile.Companion::class.java,
    "facePullSymmetry",
    "facePullSymmetry(Lcom/torvalia/app/domain/RepSample;)Ljava/lang/Double;",
    0,
), Function1<RepSample, Any?> {
    /**
     * The cast requires the Profile companion as receiver; any null from facePullSymmetry is
     * passed back unchanged.
     */
    override fun invoke(sample: RepSample): Double? = (receiver as RepQualityTracker.Profile.Companion).facePullSymmetry(sample)
}
