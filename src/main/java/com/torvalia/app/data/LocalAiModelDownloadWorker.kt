/*
 * Downloads, verifies and activates a local AI model as a WorkManager coroutine job. The job
 * checks the configured endpoint, fetches and checks a manifest, then stops early if that version
 * is already active with its file on disk. Otherwise it checks free space, downloads resumably
 * into the repository's staging file, verifies the artifact and hands it to the repository for
 * activation. Progress data carries a "stage" key that moves through checking, downloading,
 * verifying and activating, or ends at ready. Every handled failure, the cancellation path and a
 * successful activation record one telemetry event timed from the start of doWork.
 */
package com.torvalia.app.data

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LocalAiModelDownloadWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {
    /**
     * Repository, client and telemetry are created for each worker instance from the application
     * context.
     */
    private val repository = LocalAiModelRepository(appContext)
    private val client = ModelDeliveryHttpClient()
    private val telemetry = LocalAiTelemetryRegistry.forContext(appContext)

    override suspend fun doWork(): Result {
        // Monotonic start time, so the durations passed to recordDownload do not shift with
        // wall-clock changes.
        val startedAt = System.nanoTime()
        val endpoint = configuredTorvaLiaBaseUrl("https://gym.example")
        // Without an endpoint the job fails permanently, because retrying cannot help. There is no
        // manifest yet, so "unavailable" stands in the version slot.
        if (endpoint == null) {
            recordDownload(
                startedAt,
                "unavailable",
                false,
                LocalAiTelemetryFailureCategory.NETWORK
            )
            return failure("endpoint_unconfigured")
        }
        // The active model is read before the fetch so its version can be compared with the
        // manifest below.
        val active = withContext(Dispatchers.IO) { repository.readActive() }
        setProgress(workDataOf("stage" to "checking"))
        val manifest = try {
            client.fetchLatest(endpoint, "1.1.1")
        } catch (error: ModelDownloadException) {
            recordDownload(
                startedAt,
                "unavailable",
                false,
                error.code.toLocalAiTelemetryFailureCategory()
            )
            // Retryable fetch errors hand the job back to WorkManager for a later attempt. Other
            // errors end it with the exception's code.
            return if (error.retryable) Result.retry() else failure(error.code)
        }
        val manifestIssues = manifest.compatibilityErrors("1.1.1")
        if (manifestIssues.isNotEmpty()) {
            recordDownload(
                startedAt,
                manifest.modelVersion,
                false,
                LocalAiTelemetryFailureCategory.MODEL_INVALID
            )
            // Only the first compatibility issue becomes the error code.
            return failure(manifestIssues.first())
        }
        // Skips the download only when the versions match and the active file still exists. This
        // path records no telemetry.
        if (active?.manifest?.modelVersion == manifest.modelVersion && active.file.isFile) {
            setProgress(
                workDataOf("stage" to "ready", "modelVersion" to manifest.modelVersion)
            )
            return Result.success(workDataOf("modelVersion" to manifest.modelVersion))
        }
        val file = withContext(Dispatchers.IO) { repository.stagingFile(manifest.modelVersion) }
        // Counts only the bytes still missing from a partly staged file. For example, a 500 MB
        // model with 200 MB staged needs 300 MB free. A staged file larger than expected gives 0.
        val remaining = (manifest.fileSizeBytes - file.length()).coerceAtLeast(0L)
        if (!file.parentFile.hasEnoughStorage(remaining)) {
            recordDownload(
                startedAt,
                manifest.modelVersion,
                false,
                LocalAiTelemetryFailureCategory.LOW_STORAGE
            )
            return failure("low_storage", lowStorage = true)
        }

        try {
            setProgress(
                workDataOf(
                    "stage" to "downloading",
                    "modelVersion" to manifest.modelVersion,
                    "downloadedBytes" to file.length(),
                    "totalBytes" to manifest.fileSizeBytes
                )
            )
            // Each progress callback republishes the downloading stage with the latest byte count.
            client.downloadResumable(manifest, file) { downloaded ->
                setProgress(
                    workDataOf(
                        "stage" to "downloading",
                        "modelVersion" to manifest.modelVersion,
                        "downloadedBytes" to downloaded,
                        "totalBytes" to manifest.fileSizeBytes
                    )
                )
            }
        } catch (error: CancellationException) {
            recordDownload(
                startedAt,
                manifest.modelVersion,
                false,
                LocalAiTelemetryFailureCategory.UNKNOWN
            )
            // Rethrown after logging so that cancellation still reaches WorkManager instead of
            // becoming a failure result.
            throw error
        } catch (error: ModelDownloadException) {
            recordDownload(
                startedAt,
                manifest.modelVersion,
                false,
                error.code.toLocalAiTelemetryFailureCategory()
            )
            // Low storage is checked first, so an error flagged both low-storage and retryable
            // fails instead of retrying.
            return when {
                error.lowStorage -> failure(error.code, lowStorage = true)
                error.retryable -> Result.retry()
                else -> failure(error.code)
            }
        } catch (error: IOException) {
            recordDownload(
                startedAt,
                manifest.modelVersion,
                false,
                if (file.parentFile.isLowStorage()) {
                    LocalAiTelemetryFailureCategory.LOW_STORAGE
                } else {
                    LocalAiTelemetryFailureCategory.NETWORK
                }
            )
            // A plain IOException is treated as a network problem and retried, unless the staging
            // directory is low on space.
            return if (file.parentFile.isLowStorage()) {
                failure("low_storage", lowStorage = true)
            } else {
                Result.retry()
            }
        }

        setProgress(
            workDataOf(
                "stage" to "verifying",
                "modelVersion" to manifest.modelVersion,
                "downloadedBytes" to file.length(),
                "totalBytes" to manifest.fileSizeBytes
            )
        )
        val verifyError = withContext(Dispatchers.IO) {
            LocalAiModelArtifactVerifier.verify(manifest, file)
        }
        // A null result means the artifact passed. Error codes other than the three listed leave
        // the staging file in place for the next run.
        if (verifyError != null) {
            // Untrusted or corrupt artifacts are discarded so the next attempt starts from scratch.
            if (verifyError == "signature_verifier_unavailable" ||
                verifyError == "sha256_mismatch" ||
                verifyError == "signature_invalid"
            ) {
                withContext(Dispatchers.IO) { file.delete() }
            }
            recordDownload(
                startedAt,
                manifest.modelVersion,
                false,
                verifyError.toLocalAiTelemetryFailureCategory()
            )
            return failure(verifyError)
        }
        setProgress(
            workDataOf("stage" to "activating", "modelVersion" to manifest.modelVersion)
        )
        return try {
            // Activation runs only after verification has succeeded. A rejected manifest or file
            // surfaces as IllegalArgumentException and fails permanently.
            withContext(Dispatchers.IO) { repository.activate(manifest, file) }
            recordDownload(startedAt, manifest.modelVersion, true)
            Result.success(workDataOf("modelVersion" to manifest.modelVersion))
        } catch (_: IllegalArgumentException) {
            recordDownload(
                startedAt,
                manifest.modelVersion,
                false,
                LocalAiTelemetryFailureCategory.MODEL_INVALID
            )
            failure("activation_failed")
        } catch (_: IOException) {
            // Storage is checked once here, so the telemetry category and the returned result
            // agree.
            val lowStorage = file.parentFile.isLowStorage()
            recordDownload(
                startedAt,
                manifest.modelVersion,
                false,
                if (lowStorage) {
                    LocalAiTelemetryFailureCategory.LOW_STORAGE
                } else {
                    LocalAiTelemetryFailureCategory.UNKNOWN
                }
            )
            if (lowStorage) failure("low_storage", lowStorage = true) else failure("activation_failed")
        }
    }

    /**
     * Wraps one ModelDownload event. The category defaults to NONE, which the success path relies
     * on by omitting it.
     */
    private fun recordDownload(
        startedAt: Long,
        modelVersion: String,
        succeeded: Boolean,
        failureCategory: LocalAiTelemetryFailureCategory = LocalAiTelemetryFailureCategory.NONE
    ) {
        telemetry.recordSafely(
            LocalAiTelemetryEvent.ModelDownload(
                modelVersion = modelVersion,
                durationMs = elapsedMsSince(startedAt),
                success = succeeded,
                failureCategory = failureCategory
            )
        )
    }

    /**
     * Builds a failed result whose output data carries an errorCode string and a lowStorage flag
     * for observers of the work.
     */
    private fun failure(code: String, lowStorage: Boolean = false): Result {
        return Result.failure(
            workDataOf(
                "errorCode" to code,
                "lowStorage" to lowStorage
            )
        )
    }
}
