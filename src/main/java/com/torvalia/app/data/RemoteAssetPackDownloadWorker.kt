/*
 * Downloads a zipped asset pack in the background, checks its exact length and SHA-256, unpacks it
 * into a staging directory and hands that directory to the repository to activate. Control runs
 * doWork, then download, the checks, extract, then activate. The staged zip is deleted on every
 * handled outcome. IOException makes WorkManager retry, while a check mismatch or
 * SecurityException fails the work for good with an errorCode.
 */
package com.torvalia.app.data

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.zip.ZipInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RemoteAssetPackDownloadWorker(
    appContext: Context,
    workerParams: WorkerParameters,
) : CoroutineWorker(appContext, workerParams) {
    private val repository = RemoteAssetPackRepository(appContext)

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        // An already active pack ends the work with no network use, so a rerun is a no-op.
        if (repository.isReady()) return@withContext Result.success()
        val endpoint = "".trim().trimEnd('/')
        if (!endpoint.startsWith("https://", ignoreCase = true)) {
            return@withContext Result.failure(workDataOf("errorCode" to "endpoint_unconfigured"))
        }
        val zipFile = repository.stagedZip()
        try {
            download(URL(endpoint + "/downloads/torvalia-assets/torvalia-assets-20260927-1.zip"), zipFile)
            // Any length other than exactly 59,004,012 bytes deletes the file and returns failure,
            // not retry, so WorkManager does not keep retrying with backoff.
            if (zipFile.length() != 59_004_012L) {
                zipFile.delete()
                return@withContext Result.failure(workDataOf("errorCode" to "pack_size_mismatch"))
            }
            if (!sha256(zipFile).equals("", ignoreCase = true)) {
                zipFile.delete()
                return@withContext Result.failure(workDataOf("errorCode" to "pack_sha256_mismatch"))
            }
            val stagedDirectory = repository.stagedDirectory()
            extract(zipFile, stagedDirectory)
            // activate is reached only after extract returns, and extract returns only once every
            // required file exists.
            repository.activate(stagedDirectory)
            zipFile.delete()
            Result.success()
        } catch (e: IOException) {
            zipFile.delete()
            Result.retry()
        } catch (e: SecurityException) {
            zipFile.delete()
            Result.failure(workDataOf("errorCode" to "pack_security_error"))
        }
    }

    @Throws(IOException::class)
    private fun download(source: URL, target: File) {
        val connection = source.openConnection() as HttpURLConnection
        connection.requestMethod = "GET"
        connection.connectTimeout = 20_000
        connection.readTimeout = 60_000
        connection.useCaches = false
        connection.setRequestProperty("Accept", "application/zip")
        connection.setRequestProperty("Cache-Control", "no-store")
        connection.setRequestProperty("X-TorvaLia-App-Version", "1.1.1")
        try {
            // Any status from 300 up, redirects included, throws IOException and leads to a retry.
            if (connection.responseCode !in 200..299) throw IOException("asset pack HTTP ${connection.responseCode}")
            val declaredLength = connection.contentLengthLong
            // contentLengthLong is -1 when the header is absent, so this only catches a declared
            // size over 104,857,600 bytes (100 MiB).
            if (declaredLength > 104_857_600L) throw IOException("asset pack is too large")
            connection.inputStream.use { input ->
                FileOutputStream(target, false).use { output ->
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                    // The running count enforces the same 100 MiB cap when the header is missing
                    // or understates the size.
                    var copied = 0L
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        copied += read
                        if (copied > 104_857_600L) throw IOException("asset pack is too large")
                        output.write(buffer, 0, read)
                    }
                }
            }
        } finally {
            // Runs even when a check throws, so the connection is always released.
            connection.disconnect()
        }
    }

    @Throws(IOException::class)
    private fun extract(zipFile: File, destination: File) {
        // The canonical form lets entry paths be compared after symlinks and relative segments are
        // resolved.
        val destinationPath = destination.canonicalFile.path
        var entryCount = 0
        var extractedBytes = 0L
        ZipInputStream(FileInputStream(zipFile)).use { zip ->
            while (true) {
                val entry = zip.nextEntry ?: break
                entryCount += 1
                // The 2,001st entry throws.
                if (entryCount > 2_000) throw SecurityException("asset pack has too many entries")
                val normalizedName = entry.name.replace('\\', '/').trim('/')
                // After backslashes become slashes and outer slashes are trimmed, "a//b", "./x"
                // and "../x" each have an empty, "." or ".." segment and are rejected.
                if (normalizedName.isBlank() || normalizedName.split('/').any { it.isBlank() || it == "." || it == ".." }) {
                    throw SecurityException("asset pack path is invalid")
                }
                val output = File(destination, normalizedName).canonicalFile
                // The separator suffix stops a sibling such as "/stage2" from passing as a child
                // of "/stage".
                if (output.path != destinationPath && !output.path.startsWith(destinationPath + File.separator)) {
                    throw SecurityException("asset pack path escapes destination")
                }
                if (entry.isDirectory) {
                    output.mkdirs()
                } else {
                    output.parentFile?.mkdirs()
                    FileOutputStream(output, false).use { target ->
                        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                        while (true) {
                            val read = zip.read(buffer)
                            if (read < 0) break
                            extractedBytes += read
                            // extractedBytes is summed across all entries, so the 100 MiB cap
                            // limits the whole unpacked pack, not each file.
                            if (extractedBytes > 104_857_600L) throw SecurityException("asset pack is too large")
                            target.write(buffer, 0, read)
                        }
                    }
                }
                zip.closeEntry()
            }
        }
        // Each REQUIRED_FILES path must be a regular file under destination. Otherwise IOException
        // triggers a retry.
        if (RemoteAssetPackCatalog.REQUIRED_FILES.any { !File(destination, it).isFile }) {
            throw IOException("asset pack required files are missing")
        }
    }

    @Throws(IOException::class)
    private fun sha256(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        FileInputStream(file).use { input ->
            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                digest.update(buffer, 0, read)
            }
        }
        return digest.digest().joinToString("") { "".format(it) }
    }
}
