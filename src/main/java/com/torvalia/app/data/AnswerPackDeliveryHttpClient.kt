/*
 * Fetches a JSON manifest for the answer pack over HTTPS, then streams the pack file that the
 * manifest points to onto disk. Both calls run on the IO dispatcher and get their connection from
 * openConnection, which sets the headers and timeouts. A non-2xx status becomes
 * AnswerPackDownloadException with code http_<status>. Other failures inside the request are
 * wrapped as retryable, and the connection is always closed.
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
import kotlinx.coroutines.withContext

internal class AnswerPackDeliveryHttpClient {
    suspend fun fetchLatest(
        baseUrl: String,
        modelVersion: String
    ): AnswerPackManifest = withContext(Dispatchers.IO) {
        // Only modelVersion varies between calls; the app version, version code and labels version
        // are fixed, and each value is URL-encoded.
        val url = baseUrl +
            "/v1/answer-packs/parsbert-intent-fa-answers/latest" +
            "?appVersion=${URLEncoder.encode("1.1.1", "UTF-8")}" +
            "&appVersionCode=3" +
            "&modelVersion=${URLEncoder.encode(modelVersion, "UTF-8")}" +
            "&labelsVersion=${URLEncoder.encode("labels-0.1.0-dev", "UTF-8")}"
        // This is called before the try, so an https_required failure reaches the caller as is
        // rather than being wrapped.
        val connection = openConnection(URL(url))
        try {
            val status = connection.responseCode
            // For example, 503 gives http_503, retryable, while 404 gives http_404, not retryable.
            if (status !in 200..299) {
                throw AnswerPackDownloadException(
                    code = "http_$status",
                    retryable = status == 408 || status == 429 || status >= 500
                )
            }
            val body = connection.inputStream.bufferedReader(StandardCharsets.UTF_8).use { reader ->
                reader.readText()
            }
            AnswerPackManifestJson.fromJson(body)
        } catch (error: AnswerPackDownloadException) {
            // This rethrow keeps the status codes above from being rewrapped as
            // manifest_unavailable.
            throw error
        } catch (error: Exception) {
            throw AnswerPackDownloadException(
                code = "manifest_unavailable",
                retryable = true,
                cause = error
            )
        } finally {
            connection.disconnect()
        }
    }

    suspend fun download(manifest: AnswerPackManifest, target: File) = withContext(Dispatchers.IO) {
        val downloadUrl = manifest.downloadUrl
            ?: throw AnswerPackDownloadException("download_url_missing", retryable = false)
        val connection = openConnection(URL(downloadUrl))
        try {
            val status = connection.responseCode
            if (status !in 200..299) {
                throw AnswerPackDownloadException(
                    code = "http_$status",
                    retryable = status == 408 || status == 429 || status >= 500
                )
            }
            // The result of mkdirs is ignored; if the directory is still missing, FileOutputStream
            // fails and the error surfaces as download_io.
            target.parentFile?.mkdirs()
            FileOutputStream(target).use { output ->
                connection.inputStream.use { input -> input.copyTo(output) }
                // Syncing before the stream closes means the bytes are on storage when download
                // returns.
                output.fd.sync()
            }
        } catch (error: AnswerPackDownloadException) {
            throw error
        } catch (error: CancellationException) {
            // Coroutine cancellation passes through unchanged instead of turning into a retryable
            // download_io error.
            throw error
        } catch (error: Exception) {
            throw AnswerPackDownloadException(
                code = "download_io",
                retryable = true,
                cause = error
            )
        } finally {
            connection.disconnect()
        }
    }

    @Throws(IOException::class)
    internal fun openConnection(url: URL): HttpURLConnection {
        // Lowercasing with Locale.US lets "HTTPS" pass regardless of the device locale.
        if (url.protocol.lowercase(Locale.US) != "https") {
            throw AnswerPackDownloadException("https_required", retryable = false)
        }
        return (url.openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            // Both timeouts are in milliseconds: 20 s to connect and 60 s for each blocking read.
            connectTimeout = 20_000
            readTimeout = 60_000
            useCaches = false
            setRequestProperty("Accept", "application/json,application/octet-stream")
            setRequestProperty("Cache-Control", "no-store")
            setRequestProperty(
                "X-TorvaLia-App-Version",
                "1.1.1"
            )
        }
    }
}
