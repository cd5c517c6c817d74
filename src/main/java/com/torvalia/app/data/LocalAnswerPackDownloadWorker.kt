/*
 * Downloads and installs a newer answer pack for the active local AI model as a background
 * WorkManager job. It resolves the endpoint and active model, fetches a manifest for that model's
 * version and checks compatibility. It then downloads into a staging file, verifies size and
 * SHA-256, decodes it, rechecks compatibility and asks the repository to activate it. Failures
 * return a code under "errorCode", and retryable network errors request a retry.
 */
package com.torvalia.app.data

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LocalAnswerPackDownloadWorker(
    appContext: Context,
    workerParams: WorkerParameters,
) : CoroutineWorker(appContext, workerParams) {
    private val repository = LocalAnswerPackRepository(appContext)
    private val modelRepository = LocalAiModelRepository(appContext)
    private val client = AnswerPackDeliveryHttpClient()

    override suspend fun doWork(): Result {
        val baseUrl = configuredTorvaLiaBaseUrl("https://api.example")
            ?: return failure("endpoint_unconfigured")
        val activeModel = withContext(Dispatchers.IO) { modelRepository.readActive() }
            ?: return failure("model_unavailable")

        val manifest = try {
            client.fetchLatest(baseUrl, activeModel.manifest.modelVersion)
        } catch (error: AnswerPackDownloadException) {
            // Retryable errors let WorkManager reschedule with backoff; the rest end the work with
            // the exception's own code.
            return if (error.retryable) Result.retry() else failure(error.code)
        }

        val manifestCompatibility = manifest.compatibilityWith(3, activeModel.manifest)
        if (!manifestCompatibility.isCompatible) return failure(manifestCompatibility.problems.first())

        val active = withContext(Dispatchers.IO) { repository.readActive() }
        // An installed pack with equal or higher contentVersion counts as success, so manifest
        // version 7 over active 7 downloads nothing.
        if (active != null && active.pack.manifest.contentVersion >= manifest.contentVersion) return Result.success()

        val staging = withContext(Dispatchers.IO) { repository.stagingFile(manifest.contentVersion) }
        try {
            client.download(manifest, staging)
        } catch (error: CancellationException) {
            // Rethrown so the worker's cancellation is not turned into a retry or failure result.
            throw error
        } catch (error: AnswerPackDownloadException) {
            return if (error.retryable) Result.retry() else failure(error.code)
        }

        val bytes = withContext(Dispatchers.IO) { staging.readBytes() }
        // The whole file is read into memory, and its byte count must match sizeBytes exactly
        // before hashing.
        if (bytes.size.toLong() != manifest.sizeBytes) {
            staging.delete()
            return failure("file_size_mismatch")
        }
        if (!LocalAnswerPackCodec.sha256(bytes).equals(manifest.sha256, ignoreCase = true)) {
            staging.delete()
            return failure("sha256_mismatch")
        }
        val pack = try {
            LocalAnswerPackCodec.decode(bytes, manifest)
        } catch (_: IllegalArgumentException) {
            staging.delete()
            return failure("answer_pack_invalid")
        }
        // Checks the manifest decoded from the bytes, not the fetched one, so a pack that differs
        // from its manifest is still rejected.
        val finalCompatibility = pack.manifest.compatibilityWith(3, activeModel.manifest)
        if (!finalCompatibility.isCompatible) {
            staging.delete()
            return failure("answer_pack_incompatible")
        }
        return try {
            withContext(Dispatchers.IO) { repository.activate(pack, staging) }
            Result.success()
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            // Deletes the staging file only if it still exists after activate threw.
            if (staging.exists()) staging.delete()
            failure("activation_failed")
        }
    }

    private fun failure(code: String) = Result.failure(workDataOf("errorCode" to code))
}
