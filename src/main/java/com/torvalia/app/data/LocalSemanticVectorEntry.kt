/*
 * Holds one embedding vector tied to an entry, answer and intent, and rejects blank IDs and empty,
 * non-finite or all-zero vectors when it is constructed.
 */
package com.torvalia.app.data

data class LocalSemanticVectorEntry(
    val entryId: String,
    val answerId: String,
    val intentId: String,
    val vector: FloatArray,
) {
    init {
        require(entryId.isNotBlank()) { "semantic entry ID must not be blank" }
        require(answerId.isNotBlank()) { "semantic answer ID must not be blank" }
        require(intentId.isNotBlank()) { "semantic intent ID must not be blank" }
        require(vector.isNotEmpty()) { "semantic vector must not be empty" }
        require(vector.all { it.isFinite() }) { "semantic vector must contain finite values" }
        // A vector of all zeros has zero length, so it is refused even when every value is finite.
        require(!vector.all { it == 0f }) { "semantic vector must not be all zero" }
    }
}
