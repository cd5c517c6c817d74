/*
 * Tells whether a portion amount was resolved or still needs clarification.
 */
package com.torvalia.app.domain

enum class PortionResolutionStatus {
    RESOLVED,
    NEEDS_CLARIFICATION,
}
