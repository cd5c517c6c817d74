/*
 * Outcome of a version-checked write: stored, or version conflict.
 */
package com.torvalia.app.data

enum class HealthEventWriteResult { SAVED, CONFLICT }
