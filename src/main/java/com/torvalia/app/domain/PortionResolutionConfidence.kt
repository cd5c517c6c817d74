package com.torvalia.app.domain

/**
 * HIGH for an amount stated in grams or kilograms, MEDIUM when it comes from a catalog serving.
 */
enum class PortionResolutionConfidence {
    HIGH,
    MEDIUM,
}
