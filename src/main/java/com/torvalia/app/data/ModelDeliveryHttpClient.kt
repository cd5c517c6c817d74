/*
 * Fetches a model manifest over HTTPS and downloads the model file it describes, resuming a
 * partial file where it can. fetchLatest asks for the latest manifest for an app version and
 * parses the JSON into a LocalModelManifest. downloadResumable then uses that manifest's url and
 * fileSizeBytes to append to a partial target file or to restart it from empty. Both methods open
 * their connections through openConnection, which refuses any scheme other than https and sets
 * timeouts and headers. Failures surface as ModelDownloadException, carrying a code string and a
 * retryable flag. A non-null connectionFactory replaces url.openConnection, and lowStorageChecker
 * decides what counts as low storage.
 */
package com.torvalia.app.data

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

internal class ModelDeliveryHttpClient(
    private val connectionFactory: ((URL, String) -> HttpURLConnection)? = null,
    private val lowStorageChecker: (File) -> Boolean = File::isLowStorage
) {
    /**
     * ModelDownloadException is caught first and rethrown unchanged, so the retryable flag set by
     * httpError survives the generic catch. Malformed JSON becomes a non-retryable
     * manifest_invalid, and any other failure becomes a retryable manifest_unavailable.
     */
    suspend fun fetchLatest(baseUrl: String, appVersion: String): LocalModelManifest = withContext(Dispatchers.IO) {
        val endpoint = "$baseUrl/v1/models/parsbert-intent-fa/latest?appVersion=" +
            URLEncoder.encode(appVersion, "UTF-8")
        val connection = openConnection(URL(endpoint), "GET")
        try {
            val code = connection.responseCode
            if (code !in 200..299) throw httpError(code)
            val body = connection.inputStream.bufferedReader(StandardCharsets.UTF_8).use { it.readText() }
            LocalModelManifest.fromJson(JSONObject(body))
        } catch (exception: ModelDownloadException) {
            throw exception
        } catch (exception: JSONException) {
            throw ModelDownloadException("manifest_invalid", retryable = false, cause = exception)
        } catch (exception: Exception) {
            throw ModelDownloadException("manifest_unavailable", retryable = true, cause = exception)
        } finally {
            connection.disconnect()
        }
    }

    suspend fun downloadResumable(
        manifest: LocalModelManifest,
        target: File,
        onProgress: suspend (Long) -> Unit
    ) {
        withContext(Dispatchers.IO) {
            target.parentFile?.mkdirs()
            // The existing file length is the resume point. A file longer than the manifest size
            // cannot be a prefix of it, so it is deleted. A file of exactly the manifest size
            // counts as complete: progress is reported and the method returns without opening a
            // connection.
            var offset = target.length().coerceAtLeast(0L)
            if (offset > manifest.fileSizeBytes) {
                target.delete()
                offset = 0L
            }
            if (offset == manifest.fileSizeBytes) {
                onProgress(offset)
                return@withContext
            }
            if (lowStorageChecker(target.parentFile)) {
                throw ModelDownloadException("low_storage", retryable = false, lowStorage = true)
            }
            currentCoroutineContext().ensureActive()
            var connection = openConnection(URL(manifest.url), "GET")
            // The Range header asks only for the missing bytes. For example, 1000 bytes on disk
            // out of 5000 gives "bytes=1000-".
            if (offset > 0L) connection.setRequestProperty("Range", "bytes=$offset-")
            try {
                var code = connection.responseCode
                // The server rejected the resume range: start over from an empty file.
                if (code == 416 && offset > 0L) {
                    connection.disconnect()
                    target.delete()
                    offset = 0L
                    connection = openConnection(URL(manifest.url), "GET")
                    code = connection.responseCode
                }
                if (code !in 200..299) throw httpError(code)
                // Appending requires a 206 reply. A server that ignores the range and answers 200
                // sends the whole file, so the target is truncated and the count restarts at zero.
                val append = offset > 0L && code == HttpURLConnection.HTTP_PARTIAL
                if (!append) {
                    FileOutputStream(target).use { }
                    offset = 0L
                }
                FileOutputStream(target, append).use { output ->
                    connection.inputStream.use { input ->
                        val buffer = ByteArray(256 * 1024)
                        var downloaded = offset
                        onProgress(downloaded)
                        while (true) {
                            // Cancellation is checked before every read of up to 256 KiB, so a
                            // cancelled download stops between chunks.
                            currentCoroutineContext().ensureActive()
                            val read = input.read(buffer)
                            if (read < 0) break
                            try {
                                output.write(buffer, 0, read)
                            } catch (exception: IOException) {
                                // A failed write is reported as low_storage when the checker finds
                                // the disk low; otherwise the IOException propagates and becomes
                                // download_io below.
                                if (lowStorageChecker(target.parentFile)) {
                                    throw ModelDownloadException("low_storage", retryable = false, lowStorage = true, cause = exception)
                                }
                                throw exception
                            }
                            downloaded += read
                            onProgress(downloaded)
                            // Bytes are counted as they arrive, and the download aborts as soon as
                            // the total exceeds the size declared in the manifest.
                            if (downloaded > manifest.fileSizeBytes) {
                                throw ModelDownloadException("download_too_large", retryable = false)
                            }
                        }
                    }
                }
            } catch (exception: CancellationException) {
                throw exception
            } catch (exception: ModelDownloadException) {
                throw exception
            } catch (exception: IOException) {
                throw ModelDownloadException(
                    "download_io",
                    retryable = true,
                    lowStorage = lowStorageChecker(target.parentFile),
                    cause = exception
                )
            } finally {
                connection.disconnect()
            }
        }
    }

    private fun openConnection(url: URL, method: String): HttpURLConnection {
        if (!url.protocol.lowercase(Locale.US).equals("https")) {
            throw ModelDownloadException("https_required", retryable = false)
        }
        return (connectionFactory?.invoke(url, method) ?: url.openConnection() as HttpURLConnection).apply {
            requestMethod = method
            connectTimeout = 20_000
            readTimeout = 60_000
            useCaches = false
            setRequestProperty("Accept", "application/json,application/octet-stream")
            setRequestProperty("Cache-Control", "no-store")
            setRequestProperty("X-TorvaLia-App-Version", "1.1.1")
        }
    }

    /**
     * Only 408, 429 and codes from 500 up are retryable. For example, 404 yields "http_404" with
     * retryable false.
     */
    private fun httpError(code: Int): ModelDownloadException =
        ModelDownloadException("http_$code", retryable = code == 408 || code == 429 || code >= 500)
}
