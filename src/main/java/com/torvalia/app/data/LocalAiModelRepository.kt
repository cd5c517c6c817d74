package com.torvalia.app.data

import android.content.Context
import java.io.File
import java.nio.charset.StandardCharsets
import java.nio.file.AtomicMoveNotSupportedException
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.security.MessageDigest
import org.json.JSONObject

/**
 * Free space kept aside when a download or activation is checked against the disk.
 */
private const val LOW_STORAGE_RESERVE_BYTES = 50L * 1024 * 1024

class LocalAiModelRepository(private val root: File) {
    constructor(context: Context) : this(
        File(context.filesDir, "local-ai-models/parsbert-intent-fa")
    )

    private val activeDir = File(root, "active")
    private val versionsDir = File(root, "versions")
    private val stagingDir = File(root, "staging")
    private val activePointer = File(activeDir, "active.json")

    fun stagingFile(modelVersion: String): File {
        stagingDir.mkdirs()
        return File(stagingDir, "${modelVersion.safeFileName()}.part")
    }

    /**
     * Returns null when there is no pointer, the manifest does not parse or the model file is
     * missing or has another size. The hash and signature were checked when the file was
     * activated.
     */
    fun readActive(): InstalledLocalModel? {
        if (!activePointer.isFile) return null
        val manifest = runCatching {
            LocalModelManifest.fromJson(JSONObject(activePointer.readText(StandardCharsets.UTF_8)))
        }.getOrNull() ?: return null
        val file = File(File(versionsDir, manifest.modelVersion.safeFileName()), "model.onnx")
        if (!file.isFile || file.length() != manifest.fileSizeBytes) return null
        return InstalledLocalModel(manifest, file)
    }

    /**
     * Verifies size, checksum and signature of the staged file before it is moved, then switches
     * the pointer. A failed check throws IllegalArgumentException and leaves the active model as
     * it was.
     */
    fun activate(manifest: LocalModelManifest, stagedFile: File): InstalledLocalModel {
        LocalAiModelArtifactVerifier.verify(manifest, stagedFile)?.let { code ->
            throw IllegalArgumentException(code)
        }
        val versionDir = File(versionsDir, manifest.modelVersion.safeFileName())
        versionDir.mkdirs()
        val target = File(versionDir, "model.onnx")
        atomicMove(stagedFile, target)
        activeDir.mkdirs()
        val tempPointer = File(activeDir, "active.json.tmp-${System.nanoTime()}")
        tempPointer.writeText(manifest.toJson().toString(), StandardCharsets.UTF_8)
        atomicMove(tempPointer, activePointer)
        // Older versions are removed once the pointer names the new one.
        versionsDir.listFiles()?.filter { it.isDirectory && it != versionDir }?.forEach { it.deleteRecursively() }
        return InstalledLocalModel(manifest, target)
    }

    fun clearAll() {
        root.deleteRecursively()
    }

    private fun String.safeFileName(): String = replace(Regex("[^A-Za-z0-9._-]"), "_")

    private fun atomicMove(source: File, destination: File) {
        destination.parentFile?.mkdirs()
        try {
            Files.move(
                source.toPath(),
                destination.toPath(),
                StandardCopyOption.ATOMIC_MOVE,
                StandardCopyOption.REPLACE_EXISTING
            )
        } catch (_: AtomicMoveNotSupportedException) {
            Files.move(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING)
        }
    }
}

/**
 * Lowercase hex SHA-256 of the file, read in 64 KiB blocks.
 */
internal fun sha256File(file: File): String {
    val digest = MessageDigest.getInstance("SHA-256")
    file.inputStream().use { input ->
        val buffer = ByteArray(64 * 1024)
        while (true) {
            val read = input.read(buffer)
            if (read < 0) break
            digest.update(buffer, 0, read)
        }
    }
    return digest.digest().joinToString("") { "%02x".format(it.toInt() and 0xff) }
}

/**
 * True when the directory (or its nearest existing parent) has no more than the reserve free.
 */
internal fun File.isLowStorage(): Boolean = !hasEnoughStorage(0L)

internal fun File.hasEnoughStorage(requiredBytes: Long): Boolean {
    var directory: File? = this
    while (directory != null && !directory.exists()) directory = directory.parentFile
    val usable = directory?.usableSpace ?: return false
    return usable - LOW_STORAGE_RESERVE_BYTES >= requiredBytes
}
