/*
 * Selects whether a mutation proposal replaces a record's values or removes the record.
 */
package com.torvalia.app.domain

enum class HealthRecordMutationKind {
    CORRECT,
    DELETE,
}
