/*
 * Stores downloaded answer packs on disk in active, versions and staging folders and switches
 * between them through a pointer file. A download lands in a staging file. activate checks its
 * size and SHA-256, moves it into a version folder named from the content version and hash prefix,
 * stores a manifest copy there and then replaces active.json. readActive rebuilds and re-verifies
 * the pack from the pointer each time. rollback repoints to the newest older version that still
 * verifies, and the read paths return null instead of throwing on bad files.
 */
package com.torvalia.app.data

import android.content.Context
import java.io.File
import java.nio.charset.StandardCharsets
import java.nio.file.AtomicMoveNotSupportedException
import java.nio.file.Files
import java.nio.file.StandardCopyOption

class LocalAnswerPackRepository(private val root: File) {
    constructor(context: Context) : this(
        File(context.filesDir, "local-ai-answer-packs/parsbert-intent-fa-answers")
    )

    private val activeDir = File(root, "active")
    private val versionsDir = File(root, "versions")
    private val stagingDir = File(root, "staging")
    private val activePointer = File(activeDir, "active.json")

    /**
     * The name depends only on contentVersion, so two downloads of the same version share one
     * staging file.
     */
    fun stagingFile(contentVersion: Int): File {
        stagingDir.mkdirs()
        return File(stagingDir, "content-$contentVersion.part")
    }

    fun readActive(): InstalledLocalAnswerPack? {
        // The pointer holds the full manifest rather than a path, and the pack file is located
        // from its content version and hash.
        if (!activePointer.isFile) return null
        val manifest = runCatching {
            AnswerPackManifestJson.fromJson(
                activePointer.readText(StandardCharsets.UTF_8)
            )
        }.getOrNull() ?: return null
        val versionDir = File(versionsDir, versionDirectoryName(manifest))
        val packFile = File(versionDir, "answer-pack.json")
        // Comparing the length before reading skips hashing a truncated or oversized file.
        if (!packFile.isFile || packFile.length() != manifest.sizeBytes) return null
        val bytes = runCatching { packFile.readBytes() }.getOrNull() ?: return null
        if (!LocalAnswerPackCodec.sha256(bytes).equals(manifest.sha256, ignoreCase = true)) {
            return null
        }
        val pack = runCatching { LocalAnswerPackCodec.decode(bytes, manifest) }.getOrNull() ?: return null
        return InstalledLocalAnswerPack(
            pack = pack,
            file = packFile,
            source = LocalAnswerPackSource.DOWNLOADED
        )
    }

    /**
     * A staged file that is incomplete or fails its checksum makes this throw
     * IllegalArgumentException; the whole file is read into memory to hash it.
     */
    fun activate(pack: LocalAnswerPack, stagedFile: File): InstalledLocalAnswerPack {
        require(stagedFile.isFile && stagedFile.length() == pack.manifest.sizeBytes) {
            "staged answer pack is incomplete"
        }
        require(LocalAnswerPackCodec.sha256(stagedFile.readBytes()).equals(pack.manifest.sha256, true)) {
            "staged answer pack checksum mismatch"
        }
        val versionDir = File(versionsDir, versionDirectoryName(pack.manifest))
        versionDir.mkdirs()
        val targetPack = File(versionDir, "answer-pack.json")
        // The pack is moved into place before the pointer changes, so active.json never names a
        // version whose pack file is missing.
        atomicMove(stagedFile, targetPack)
        // This manifest copy is what readVersion needs, so only versions installed by activate can
        // later be rolled back to.
        File(versionDir, "manifest.json").writeText(
            AnswerPackManifestJson.toJson(pack.manifest),
            StandardCharsets.UTF_8
        )
        activeDir.mkdirs()
        // Writing to a uniquely named temp file and then moving it means readers see either the
        // old or the new pointer, never a half-written one.
        val tempPointer = File(activeDir, "active.json.tmp-${System.nanoTime()}")
        tempPointer.writeText(AnswerPackManifestJson.toJson(pack.manifest), StandardCharsets.UTF_8)
        atomicMove(tempPointer, activePointer)
        return InstalledLocalAnswerPack(
            pack = pack,
            file = targetPack,
            source = LocalAnswerPackSource.DOWNLOADED
        )
    }

    fun rollback(isValid: (LocalAnswerPack) -> Boolean = { true }): InstalledLocalAnswerPack? {
        val active = readActive() ?: return null
        // The active version is excluded by its folder name, which also excludes another copy with
        // the same version and hash prefix.
        val activeVersionName = versionDirectoryName(active.pack.manifest)
        return versionsDir.listFiles()
            ?.asSequence()
            ?.filter { it.isDirectory && it.name != activeVersionName }
            ?.mapNotNull { readVersion(it) }
            ?.filter { it.pack.manifest.contentVersion < active.pack.manifest.contentVersion }
            ?.filter { isValid(it.pack) }
            ?.maxByOrNull { it.pack.manifest.contentVersion }
            ?.also {
                activeDir.mkdirs()
                val tempPointer = File(activeDir, "active.json.tmp-${System.nanoTime()}")
                tempPointer.writeText(
                    AnswerPackManifestJson.toJson(it.pack.manifest),
                    StandardCharsets.UTF_8
                )
                atomicMove(tempPointer, activePointer)
            }
    }

    private fun readVersion(directory: File): InstalledLocalAnswerPack? {
        val manifestFile = File(directory, "manifest.json")
        val packFile = File(directory, "answer-pack.json")
        // A folder missing either file is skipped silently.
        if (!manifestFile.isFile || !packFile.isFile) return null
        val manifest = runCatching {
            AnswerPackManifestJson.fromJson(manifestFile.readText(StandardCharsets.UTF_8))
        }.getOrNull() ?: return null
        val bytes = runCatching { packFile.readBytes() }.getOrNull() ?: return null
        if (bytes.size.toLong() != manifest.sizeBytes ||
            !LocalAnswerPackCodec.sha256(bytes).equals(manifest.sha256, true)
        ) return null
        val pack = runCatching { LocalAnswerPackCodec.decode(bytes, manifest) }.getOrNull() ?: return null
        return InstalledLocalAnswerPack(pack, packFile, LocalAnswerPackSource.DOWNLOADED)
    }

    private fun versionDirectoryName(manifest: AnswerPackManifest): String {
        // For content version 7 this gives "content-7-" followed by the first 16 characters of the
        // hash string.
        return "content-${manifest.contentVersion}-${manifest.sha256.take(16)}"
    }

    /**
     * Where the filesystem cannot move atomically, it falls back to a plain replacing move; both
     * forms overwrite an existing destination.
     */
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
