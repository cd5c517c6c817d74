/*
 * Defines a suspending lookup of the currently active installed local model, or null.
 */
package com.torvalia.app.data

interface VerifiedLocalAiModelSource {
    suspend fun activeModel(): InstalledLocalModel?
}
