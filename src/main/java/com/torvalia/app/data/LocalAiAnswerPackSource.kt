/*
 * Supplies the currently active local answer pack through a suspending call.
 */
package com.torvalia.app.data

interface LocalAiAnswerPackSource {
    suspend fun activePack(): LocalAnswerPack
}
