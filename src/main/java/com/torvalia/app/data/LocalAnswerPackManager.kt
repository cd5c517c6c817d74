/*
 * Turns loosely typed JSON maps into typed values and picks which answer pack to serve. The map
 * helpers fall back to a default or an empty value when a field is missing or has the wrong type,
 * but throw on a non-string list element or a non-object array entry. LocalAnswerPackManager asks
 * the repository for the verified downloaded pack on every call and falls back to the bundled
 * asset. It keeps the decoded bundled pack cached until close.
 */
package com.torvalia.app.data

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val ANSWER_PACK_SCHEMA_VERSION = 1
private const val ANSWER_PACK_ASSET_PATH = "local_ai/parsbert-intent-fa/answer-pack.json"
const val LOCAL_ANSWER_PACK_WORK_NAME =
    "parsbert-intent-fa-answer-pack-update"
private const val ANSWER_PACK_ID = "parsbert-intent-fa-answers"

private const val ANSWER_PACK_POINTER_FILE_NAME = "active.json"

private const val ANSWER_PACK_FILE_NAME = "answer-pack.json"

private const val ANSWER_PACK_PART_SUFFIX = ".part"

private const val OUTPUT_ERROR_CODE = "errorCode"

/**
 * A missing or non-string value becomes an empty string, so callers cannot tell a missing field
 * from a blank one.
 */
internal fun Map<String, Any?>.string(key: String): String =
    (this[key] as? String)?.trim().orEmpty()

/**
 * Any JSON Number is accepted and truncated by toInt, so 2.9 becomes 2.
 */
internal fun Map<String, Any?>.int(key: String, default: Int): Int =
    (this[key] as? Number)?.toInt() ?: default

internal fun Map<String, Any?>.number(key: String, default: Float): Float =
    (this[key] as? Number)?.toFloat() ?: default

internal fun Map<String, Any?>.boolean(key: String, default: Boolean): Boolean =
    this[key] as? Boolean ?: default

@Suppress("UNCHECKED_CAST")
internal fun Map<String, Any?>.objectValue(key: String): Map<String, Any?>? =
    this[key] as? Map<String, Any?>

internal fun Map<String, Any?>.arrayValue(key: String): List<Any?>? = this[key] as? List<Any?>

/**
 * A missing or non-array key gives an empty list, a single non-string element throws
 * IllegalArgumentException, and each string is trimmed.
 */
internal fun Map<String, Any?>.stringList(key: String): List<String> = arrayValue(key).orEmpty().map { value ->
    require(value is String) { "$key must contain only strings" }
    value.trim()
}

/**
 * Values that are equal after trimming collapse into one entry, so " a" and "a" count once.
 */
internal fun Map<String, Any?>.stringSet(key: String): Set<String> = stringList(key).toSet()

/**
 * A negative or out-of-range index goes through getOrNull and ends in the same exception as a
 * non-object entry.
 */
internal fun List<Any?>.objectAt(index: Int): Map<String, Any?> {
    @Suppress("UNCHECKED_CAST")
    return getOrNull(index) as? Map<String, Any?>
        ?: throw IllegalArgumentException("answer at index $index must be a JSON object")
}

private fun List<Any?>.length(): Int = size

/**
 * Serves the answer pack the router uses: the downloaded pack when one is installed and fits the
 * active model, otherwise the pack bundled in the assets. A pack that fails to decode is never
 * served.
 */
class LocalAnswerPackManager(
    context: Context,
    private val modelSource: VerifiedLocalAiModelSource? = null,
) : LocalAiAnswerPackSource, AutoCloseable {
    private val appContext = context.applicationContext
    private val repository = LocalAnswerPackRepository(appContext)

    @Volatile
    private var bundled: LocalAnswerPack? = null

    /**
     * Throws when neither a downloaded nor a bundled pack is usable; the router treats that as
     * ANSWER_PACK_UNAVAILABLE.
     */
    override suspend fun activePack(): LocalAnswerPack = withContext(Dispatchers.IO) {
        // The repository re-reads and re-hashes the downloaded pack on each call, so a pack
        // removed or corrupted on disk stops being served at once.
        val downloaded = repository.readActive()?.pack
        val activeModel = modelSource?.activeModel()?.manifest
        // With no model source or no active model the compatibility check is skipped, and any
        // verified downloaded pack wins.
        if (downloaded != null &&
            (activeModel == null || downloaded.manifest.compatibilityWith(3, activeModel).isCompatible)
        ) {
            return@withContext downloaded
        }
        // The bundled pack is decoded once and cached in the volatile field; concurrent first
        // callers may each decode it, and a decode failure propagates without being cached.
        bundled ?: appContext.assets.open(ANSWER_PACK_ASSET_PATH).use { it.readBytes() }
            .let { LocalAnswerPackCodec.decode(it) }
            .also { bundled = it }
    }

    /**
     * Clearing the cache makes the next activePack call read and decode the asset again.
     */
    override fun close() {
        bundled = null
    }
}
