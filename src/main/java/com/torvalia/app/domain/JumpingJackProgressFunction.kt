/*
 * Wraps the companion's jumpingJackProgress as a one-argument function over RepSample; unlike the
 * symmetry wrappers, its signature returns a primitive double.
 */
package com.torvalia.app.domain

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound function reference to RepQualityTracker.Profile.Companion.jumpingJackProgress.
private class JumpingJackProgressFunction(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    RepQualityTracker.Profile.Companion::class.java,
    "jumpingJackProgress",
    "jumpingJackProgress(Lcom/torvalia/app/domain/RepSample;)D",
    0,
), Function1<RepSample, Any?> {
    /**
     * The result is never null, and it is boxed when called through Function1; the receiver must
     * be the Profile companion.
     */
    override fun invoke(sample: RepSample): Double = (receiver as RepQualityTracker.Profile.Companion).jumpingJackProgress(sample)
}
