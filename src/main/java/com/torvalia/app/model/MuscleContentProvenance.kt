/*
 * Names where muscle content comes from; ORIGINAL_SOURCE_SYNTHESIS is its only value.
 */
package com.torvalia.app.model

enum class MuscleContentProvenance { ORIGINAL_SOURCE_SYNTHESIS }
