/*
 * Holds one answer pack: its manifest, its answers and an optional semantic index. It offers a
 * check that reports every consistency problem as text, and a lookup from intent to answer.
 * validationErrors starts from the manifest's own errors and adds answer-level and index-level
 * ones. answerFor relies on those checks having kept intent IDs unique.
 */
package com.torvalia.app.data

data class LocalAnswerPack(
    val manifest: AnswerPackManifest,
    val answers: List<LocalAnswer>,
    val semanticIndex: LocalSemanticIndex? = null,
) {
    fun validationErrors(): List<String> {
        val errors = manifest.validationErrors().toMutableList()
        if (answers.isEmpty()) errors += "answers must not be empty"
        // Only IDs seen more than once are reported, sorted so the message is stable; e.g. IDs
        // b,a,b,a give "duplicate answer IDs: a,b".
        answers.groupingBy { it.answerId }.eachCount().filterValues { it > 1 }.keys.takeIf { it.isNotEmpty() }?.let {
            errors += "duplicate answer IDs: ${it.sorted().joinToString(",")}"
        }
        // Disabled answers count too, so two answers sharing an intent are rejected even if one of
        // them is switched off.
        answers.groupingBy { it.intentId }.eachCount().filterValues { it > 1 }.keys.takeIf { it.isNotEmpty() }?.let {
            errors += "multiple answers for intent IDs: ${it.sorted().joinToString(",")}"
        }
        answers.forEach { answer ->
            if (answer.enabled && !answer.eligibleForLocalAnswer) errors += "answer ${answer.answerId} is not eligible for local response"
        }
        semanticIndex?.let { index ->
            errors += index.validationErrors()
            if (manifest.semanticIndexVersion != index.manifest.indexVersion) {
                errors += "answer-pack semantic index version does not match its manifest"
            }
            if (manifest.embeddingModelId != index.manifest.embeddingModelId) {
                errors += "answer-pack embedding model ID does not match its manifest"
            }
            if (manifest.embeddingModelVersion != index.manifest.embeddingModelVersion) {
                errors += "answer-pack embedding model version does not match its manifest"
            }
            if (manifest.embeddingDimension != index.manifest.dimension) {
                errors += "answer-pack embedding dimension does not match its manifest"
            }
            // Every index entry must point at an existing answer whose intent matches the entry's.
            index.entries.forEach { entry ->
                val answer = answers.firstOrNull { it.answerId == entry.answerId }
                if (answer == null) {
                    errors += "semantic entry ${entry.entryId} references a missing answer"
                } else if (answer.intentId != entry.intentId) {
                    errors += "semantic entry ${entry.entryId} intent does not match its answer"
                }
            }
        }
        return errors
    }

    fun answerFor(intentId: String): LocalAnswer? =
        answers.firstOrNull { it.enabled && it.intentId == intentId }
}
