/*
 * Resolves a spoken coaching cue to a local audio file by checking, in order, a recorded personal
 * voice (.m4a), a cached .mp3, a copy from the bundled assets or downloaded pack, and finally
 * synthesis through the client. Cue text is trimmed and its whitespace collapsed, then combined
 * with the language into a file name inside the app's private directory. Each use of a cached file
 * bumps its modification time so that trimCache keeps the most recent .mp3 files within count and
 * byte limits. The library helpers deduplicate localized texts, count what is available and
 * preload it with progress callbacks.
 */
package com.torvalia.app.ui

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.AtomicFile
import com.torvalia.app.data.AiCoachSpeechClient
import com.torvalia.app.data.AppLanguage
import com.torvalia.app.data.HttpAiCoachSpeechClient
import com.torvalia.app.data.RemoteAssetPackRepository
import com.torvalia.app.data.remoteAssetFile
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The client is used only for synthesis and for its isConfigured flag.
 */
class CoachSpeechCache(
    private val appContext: Context,
    private val client: AiCoachSpeechClient = HttpAiCoachSpeechClient(appContext)
) {
    private val directory = File(appContext.filesDir, DIRECTORY_NAME)
    /**
     * The asset folder is listed once. If the folder is missing or listing throws, the set is
     * empty and every bundled lookup by name misses.
     */
    private val bundledCueNames: Set<String> by lazy {
        runCatching { appContext.assets.list(BUNDLED_DIRECTORY)?.toSet() ?: emptySet() }
            .getOrDefault(emptySet())
    }

    /**
     * Returns true when any source could supply audio. It does not check whether any particular
     * cue exists.
     */
    fun isConfigured(): Boolean = bundledCueNames.isNotEmpty() ||
            RemoteAssetPackRepository(appContext).isReady() ||
            client.isConfigured

    fun hasPersonalVoice(
        text: String,
        language: AppLanguage = AppLanguage.PERSIAN
    ): Boolean = personalVoiceFile(text, language)
        ?.let { it.isFile && it.length() >= MIN_VALID_AUDIO_BYTES }
        ?: false

    fun personalVoiceFile(
        text: String,
        language: AppLanguage = AppLanguage.PERSIAN
    ): File? {
        // Normalization must match cueFile and isCached so the same wording maps to one key. For
        // example, "  Keep   going " becomes "Keep going".
        val normalized = text.trim().replace(Regex("\\s+"), " ")
        if (normalized.isEmpty() || normalized.length > MAX_CUE_LENGTH) return null
        val file = File(
            directory,
            "${CoachSpeechCacheKey.forText(normalized, language)}.m4a"
        )
        // Files shorter than 16 bytes are treated as absent.
        return file.takeIf { it.isFile && it.length() >= MIN_VALID_AUDIO_BYTES }
    }

    fun deletePersonalVoice(
        text: String,
        language: AppLanguage = AppLanguage.PERSIAN
    ) {
        // Unlike the lookup, this path does not reject text longer than 240 characters.
        val normalized = text.trim().replace(Regex("\\s+"), " ")
        if (normalized.isEmpty()) return
        File(
            directory,
            "${CoachSpeechCacheKey.forText(normalized, language)}.m4a"
        ).delete()
    }

    suspend fun cueFile(
        text: String,
        wifiOnlyForSynthesis: Boolean,
        language: AppLanguage = AppLanguage.PERSIAN,
        allowSynthesis: Boolean = true
    ): File? = withContext(Dispatchers.IO) {
        val normalized = text.trim().replace(Regex("\\s+"), " ")
        if (normalized.isEmpty() || normalized.length > MAX_CUE_LENGTH) return@withContext null
        // Returns null when the cache directory cannot be created, before any source is tried.
        if (!directory.exists() && !directory.mkdirs()) return@withContext null
        val fileName = CoachSpeechCacheKey.forText(normalized, language) + ".mp3"
        val destination = File(directory, fileName)
        // A personal recording wins over every other source. trimCache only looks at .mp3 files,
        // so these recordings are never trimmed.
        val personalVoice = personalVoiceFile(normalized, language)
        if (personalVoice != null) {
            personalVoice.setLastModified(System.currentTimeMillis())
            return@withContext personalVoice
        }
        if (destination.isFile && destination.length() >= MIN_VALID_AUDIO_BYTES) {
            destination.setLastModified(System.currentTimeMillis())
            return@withContext destination
        }
        // A leftover file under the 16-byte minimum is removed so that the copy or synthesis below
        // starts fresh.
        if (destination.exists()) destination.delete()
        // A name counts as bundled if it is either in the asset list or in the remote pack.
        // copyBundledCue then prefers the remote copy.
        if ((fileName in bundledCueNames ||
                remoteAssetFile(appContext, "$BUNDLED_DIRECTORY/$fileName")?.isFile == true) &&
            copyBundledCue(fileName, destination) != null
        ) {
            trimCache()
            return@withContext destination
        }
        // Cached and bundled audio is still served offline. Only synthesis is gated by these flags
        // and by Wi-Fi.
        if (!allowSynthesis || !client.isConfigured) return@withContext null
        if (wifiOnlyForSynthesis && !hasUsableWifi()) return@withContext null
        // Any exception from synthesize becomes null. Responses outside the range of 16 bytes to 4
        // MiB are discarded without writing.
        val audio = runCatching { client.synthesize(normalized, language) }.getOrNull()
            ?.takeIf { it.size >= MIN_VALID_AUDIO_BYTES && it.size <= MAX_AUDIO_BYTES }
            ?: return@withContext null
        writeAtomically(destination, audio) ?: return@withContext null
        trimCache()
        // Re-checks the file on disk, because trimCache may have just removed it.
        destination.takeIf { it.isFile && it.length() >= MIN_VALID_AUDIO_BYTES }
    }

    suspend fun preload(
        cues: Iterable<String>,
        wifiOnlyForSynthesis: Boolean,
        language: AppLanguage = AppLanguage.PERSIAN
    ) {
        // Cues are processed one at a time and their results are ignored.
        cues.forEach { cue -> cueFile(cue, wifiOnlyForSynthesis, language) }
    }

    suspend fun libraryStatus(
        cues: Iterable<CoachSpeechCueLibrary.Cue>,
        language: AppLanguage = AppLanguage.PERSIAN
    ): SpeechCueLibraryStatus = withContext(Dispatchers.IO) {
        // distinctBy keeps the first cue for each localized text, so two cues with the same
        // wording count once.
        val localizedCues = cues
            .map { it to CoachSpeechCueLibrary.localizedText(it, language) }
            .distinctBy { (_, text) -> text }
        SpeechCueLibraryStatus(
            total = localizedCues.size,
            cached = localizedCues.count { isCached(it.second, language) }
        )
    }

    suspend fun preloadLibrary(
        cues: Iterable<CoachSpeechCueLibrary.Cue>,
        wifiOnlyForSynthesis: Boolean,
        language: AppLanguage = AppLanguage.PERSIAN,
        onProgress: (completed: Int, total: Int) -> Unit = { _, _ -> }
    ): SpeechCuePreloadResult {
        val localizedCues = cues
            .map { it to CoachSpeechCueLibrary.localizedText(it, language) }
            .distinctBy { (_, text) -> text }
        var failed = 0
        // Progress is reported after every distinct text, including failures. For example, three
        // texts produce (1,3), (2,3) and (3,3).
        localizedCues.forEachIndexed { index, (_, text) ->
            val available = cueFile(
                text = text,
                wifiOnlyForSynthesis = wifiOnlyForSynthesis,
                language = language
            ) != null
            if (!available) failed++
            onProgress(index + 1, localizedCues.size)
        }
        return SpeechCuePreloadResult(
            status = libraryStatus(localizedCues.map { it.first }, language),
            unavailable = failed
        )
    }

    suspend fun snapshot(): SpeechCacheSnapshot = withContext(Dispatchers.IO) {
        // Counts both .mp3 and .m4a files, so personal recordings are included in the totals.
        val files = directory.listFiles()
            ?.filter { it.isFile && it.extension in setOf("mp3", "m4a") }
            ?: emptyList()
        SpeechCacheSnapshot(
            fileCount = files.size,
            byteCount = files.sumOf { it.length() }
        )
    }

    suspend fun clear(): SpeechCacheSnapshot = withContext(Dispatchers.IO) {
        // Only .mp3 files are deleted. Personal recordings survive and still appear in the
        // returned snapshot.
        directory.listFiles()?.forEach { file ->
            if (file.isFile && file.extension == "mp3") file.delete()
        }
        snapshot()
    }

    private fun hasUsableWifi(): Boolean {
        val connectivityManager = appContext.getSystemService(ConnectivityManager::class.java)
            ?: return false
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        // The active network must offer internet and also use Wi-Fi transport.
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
    }

    private fun isCached(text: String, language: AppLanguage): Boolean {
        val normalized = text.trim().replace(Regex("\\s+"), " ")
        val fileName = CoachSpeechCacheKey.forText(normalized, language) + ".mp3"
        // This ignores personal .m4a files. It counts bundled availability without copying
        // anything into the cache.
        return fileName in bundledCueNames ||
            remoteAssetFile(appContext, "$BUNDLED_DIRECTORY/$fileName")?.isFile == true ||
            File(directory, fileName).takeIf { it.isFile && it.length() >= MIN_VALID_AUDIO_BYTES } != null
    }

    private fun copyBundledCue(
        fileName: String,
        destination: File
    ): File? = runCatching {
        val overrideFile = remoteAssetFile(appContext, "$BUNDLED_DIRECTORY/$fileName")
        // A downloaded pack file overrides the APK asset of the same name.
        val audio = if (overrideFile?.isFile == true) {
            overrideFile.readBytes()
        } else {
            appContext.assets.open("$BUNDLED_DIRECTORY/$fileName")
                .use { it.readBytes() }
        }
        audio
            .takeIf { it.size >= MIN_VALID_AUDIO_BYTES && it.size <= MAX_AUDIO_BYTES }
            ?.let { writeAtomically(destination, it) }
    }.getOrNull()

    private fun writeAtomically(destination: File, audio: ByteArray): File? {
        val atomicFile = AtomicFile(destination)
        var stream: FileOutputStream? = null
        return try {
            stream = atomicFile.startWrite()
            stream.write(audio)
            atomicFile.finishWrite(stream)
            destination
        } catch (e: Throwable) {
            // failWrite runs only when startWrite returned a stream.
            stream?.let(atomicFile::failWrite)
            null
        }
    }

    // Keeps the most recently used cues within the file-count and byte limits.
    private fun trimCache() {
        // Files are sorted newest first, and the running total includes files already deleted.
        // Once the byte limit is passed, every older file goes. The 193rd newest file (index 192)
        // is always deleted.
        var totalBytes = 0L
        directory.listFiles()
            ?.filter { it.isFile && it.extension == "mp3" }
            ?.sortedByDescending { it.lastModified() }
            ?.forEachIndexed { index, file ->
                totalBytes += file.length()
                if (index >= MAX_CACHED_FILES || totalBytes > MAX_CACHE_BYTES) {
                    file.delete()
                }
            }
    }

    private companion object {
        const val DIRECTORY_NAME = "coach_speech"
        const val BUNDLED_DIRECTORY = "coach_speech"
        /**
         * Measured in characters after normalization.
         */
        const val MAX_CUE_LENGTH = 240
        const val MIN_VALID_AUDIO_BYTES = 16
        /**
         * 4 MiB per cue.
         */
        const val MAX_AUDIO_BYTES = 4 * 1024 * 1024
        const val MAX_CACHED_FILES = 192
        /**
         * 96 MiB across all cached .mp3 files.
         */
        const val MAX_CACHE_BYTES = 96L * 1024L * 1024L
    }
}
