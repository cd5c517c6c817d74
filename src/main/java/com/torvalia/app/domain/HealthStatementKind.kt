/*
 * Enumerates six kinds of health statement, from assertions and negations to plans, questions,
 * hypotheticals and corrections.
 */
package com.torvalia.app.domain

enum class HealthStatementKind {
    ASSERTION,
    NEGATED,
    PLANNED,
    QUESTION,
    HYPOTHETICAL,
    CORRECTION,
}
