/*
 * Schedules the asset pack download once as unique background work and reports whether the
 * repository already holds an active pack.
 */
package com.torvalia.app.data

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

class RemoteAssetPackManager(context: Context) {
    private val appContext = context.applicationContext
    private val workManager = WorkManager.getInstance(appContext)
    private val repository = RemoteAssetPackRepository(appContext)

    fun isReady(): Boolean = repository.isReady()

    /**
     * Returns at once if the pack is ready. Otherwise it builds a download request that waits for
     * an unmetered network.
     */
    fun ensureDownloadScheduled() {
        if (repository.isReady()) return
        val request = OneTimeWorkRequest.Builder(RemoteAssetPackDownloadWorker::class.java)
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.UNMETERED)
                    .build(),
            )
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
            .addTag(REMOTE_ASSET_PACK_WORK_TAG)
            .build()
        // KEEP leaves any pending or running download under this name in place, so repeated calls
        // do not start a second download.
        workManager.enqueueUniqueWork(
            REMOTE_ASSET_PACK_WORK_NAME,
            ExistingWorkPolicy.KEEP,
            request,
        )
    }
}
