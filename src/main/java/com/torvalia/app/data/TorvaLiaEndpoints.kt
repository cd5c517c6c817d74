package com.torvalia.app.data

import java.net.URL

const val TORVALIA_CANONICAL_BASE_URL = "https://api.example"

private const val LEGACY_VPS_IP = "203.0.113.10"

/** The setting that points the app's backend, model and answer-pack hosts at another server. */
const val TORVALIA_BACKEND_URL_PROPERTY = "torvalia.backend.url"

/**
 * [default] unless the setting names another base URL; plain http is accepted only for a loopback
 * address.
 */
fun configuredTorvaLiaBaseUrl(default: String): String? {
    val configured = System.getProperty(TORVALIA_BACKEND_URL_PROPERTY)?.takeIf { it.isNotBlank() }
        ?: return canonicalTorvaLiaBaseUrl(default, false)
    val host = runCatching { URL(configured).host }.getOrDefault("")
    val loopback = host == "localhost" || host == "[::1]" || host.startsWith("127.")
    return canonicalTorvaLiaBaseUrl(configured, loopback)
}

fun canonicalTorvaLiaBaseUrl(raw: String, allowCleartext: Boolean): String? {
    var candidate = raw.trim().trimEnd('/')
    if (candidate.isBlank()) return null

    val parsed = runCatching { URL(candidate) }.getOrNull() ?: return null
    if (parsed.userInfo != null || parsed.query != null || parsed.ref != null) return null
    // Any path such as "/api" is rejected; only scheme, host and optional port are accepted.
    if (!parsed.path.isNullOrBlank()) return null

    // A base URL pointing at the old raw server address is replaced by the canonical host.
    if (parsed.host.equals(LEGACY_VPS_IP, ignoreCase = true)) {
        candidate = TORVALIA_CANONICAL_BASE_URL
    }

    val normalized = runCatching { URL(candidate) }.getOrNull() ?: return null
    val protocol = normalized.protocol.lowercase()
    // This runs after the legacy replacement, so even an http legacy address becomes the https
    // canonical host.
    if (protocol != "https" && !(protocol == "http" && allowCleartext)) return null
    if (normalized.host.isNullOrBlank()) return null
    // Returns the trimmed string itself, not a re-serialized URL.
    return candidate
}
