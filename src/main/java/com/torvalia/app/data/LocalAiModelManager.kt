/*
 * Tracks the download and install of a local AI model by watching one unique WorkManager job and
 * turning its state into a StateFlow. The init block and every observer callback take the mutex
 * and call refreshFromWorkInfo. That method reads the active model from the repository and
 * combines it with the job's state, progress and output data to build a LocalAiModelState.
 * ensureDownloadScheduled starts the worker, while cancelDownload and clearAll stop it. close
 * removes the observer and cancels the scope, so call it once the manager is no longer needed.
 */
package com.torvalia.app.data

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.lifecycle.Observer
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class LocalAiModelManager(
    context: Context,
    signatureVerifier: LocalModelSignatureVerifier? = null,
) : AutoCloseable, VerifiedLocalAiModelSource {
    private val appContext = context.applicationContext
    private val workManager = WorkManager.getInstance(appContext)
    /**
     * This unique work name must match the one used in ensureDownloadScheduled and cancelDownload,
     * or the observer never sees the download job.
     */
    private val workInfos = workManager.getWorkInfosForUniqueWorkLiveData("parsbert-intent-fa-model-download")
    private val repository = LocalAiModelRepository(appContext)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    // One refresh at a time, in the order they are asked for, so a late one never overwrites a newer state.
    private val refreshes = Mutex()
    private val _state = MutableStateFlow(LocalAiModelState())
    val state: StateFlow<LocalAiModelState> = _state.asStateFlow()

    /**
     * UNDISPATCHED runs the coroutine on the callback thread up to its first suspension, so lock
     * requests are queued in the order the callbacks arrive. The mutex then serves them first
     * come, first served.
     */
    private val workObserver = Observer<List<WorkInfo>> { infos ->
        scope.launch(start = CoroutineStart.UNDISPATCHED) { refreshes.withLock { refreshFromWorkInfo(infos.firstOrNull()) } }
    }

    init {
        // The verifier is installed on the shared LocalModelSignatureVerification object, so it
        // also applies outside this instance. Passing null keeps whatever verifier is already set.
        signatureVerifier?.let { LocalModelSignatureVerification.setVerifier(it) }
        scope.launch(start = CoroutineStart.UNDISPATCHED) { refreshes.withLock { refreshFromWorkInfo(null) } }
        // LiveData.observeForever must be called on the main thread, so the constructor has to run
        // there. The observer stays registered until close removes it.
        workInfos.observeForever(workObserver)
    }

    fun ensureDownloadScheduled() {
        val request = OneTimeWorkRequestBuilder<LocalAiModelDownloadWorker>()
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.UNMETERED)
                    .build(),
            )
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
            .addTag("local-ai-model")
            .build()
        // With KEEP, a job that is already enqueued or running is left alone and this request is
        // dropped. On retry, the exponential backoff waits 30 s, then 60 s, and so on.
        workManager.enqueueUniqueWork(
            "parsbert-intent-fa-model-download",
            ExistingWorkPolicy.KEEP,
            request,
        )
    }

    fun cancelDownload() {
        workManager.cancelUniqueWork("parsbert-intent-fa-model-download")
    }

    override suspend fun activeModel() = withContext(Dispatchers.IO) { repository.readActive() }

    fun clearAll() {
        cancelDownload()
        // The job is cancelled before the files are removed. The state is reset only after the
        // repository has been cleared.
        scope.launch {
            repository.clearAll()
            _state.value = LocalAiModelState()
        }
    }

    override fun close() {
        workInfos.removeObserver(workObserver)
        scope.coroutineContext[Job]?.cancel()
    }

    private suspend fun refreshFromWorkInfo(info: WorkInfo?) {
        val active = withContext(Dispatchers.IO) { repository.readActive() }
        val progress = info?.progress ?: Data.EMPTY
        val progressStage = progress.getString("stage")
        val downloaded = progress.getLong("downloadedBytes", 0L)
        val total = progress.getLong("totalBytes", 0L)
        // A null state means no job is recorded. For example, with no job and an installed model
        // the status is READY, and with an ENQUEUED job and no internet it is WAITING_FOR_NETWORK.
        val status = when (info?.state) {
            null -> if (active != null) LocalAiModelDownloadStatus.READY else LocalAiModelDownloadStatus.NOT_INSTALLED
            WorkInfo.State.ENQUEUED -> if (hasNetwork()) LocalAiModelDownloadStatus.QUEUED else LocalAiModelDownloadStatus.WAITING_FOR_NETWORK
            WorkInfo.State.BLOCKED -> LocalAiModelDownloadStatus.WAITING_FOR_NETWORK
            WorkInfo.State.RUNNING -> when (progressStage) {
                "verifying" -> LocalAiModelDownloadStatus.VERIFYING
                "activating" -> LocalAiModelDownloadStatus.ACTIVATING
                else -> LocalAiModelDownloadStatus.DOWNLOADING
            }
            WorkInfo.State.FAILED -> {
                // info cannot be null here because its state matched FAILED. The lowStorage flag
                // in the output data separates a storage pause from a plain failure.
                if (info!!.outputData.getBoolean("lowStorage", false)) LocalAiModelDownloadStatus.PAUSED_LOW_STORAGE
                else LocalAiModelDownloadStatus.FAILED
            }
            WorkInfo.State.CANCELLED -> if (active != null) LocalAiModelDownloadStatus.READY else LocalAiModelDownloadStatus.NOT_INSTALLED
            WorkInfo.State.SUCCEEDED -> LocalAiModelDownloadStatus.READY
        }
        val code = info?.outputData?.getString("errorCode")
        _state.value = LocalAiModelState(
            status = status,
            installedModelVersion = active?.manifest?.modelVersion,
            installedLabelVersion = active?.manifest?.labelVersion,
            installedTokenizerVersion = active?.manifest?.tokenizerVersion,
            availableModelVersion = progress.getString("modelVersion") ?: active?.manifest?.modelVersion,
            downloadedBytes = downloaded,
            totalBytes = total,
            errorCode = code,
            errorMessage = code?.let(::toUserMessage),
            lastCheckedAt = System.currentTimeMillis(),
        )
    }

    private fun hasNetwork(): Boolean {
        // Returns false at the first missing piece: no connectivity service, no active network, or
        // no capabilities.
        val manager = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val network = manager.activeNetwork ?: return false
        val capabilities = manager.getNetworkCapabilities(network) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}

private fun toUserMessage(code: String): String = AppErrorCatalog.forLocalModelCode(code).userMessage
