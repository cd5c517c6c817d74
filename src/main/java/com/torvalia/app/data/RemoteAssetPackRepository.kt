/*
 * Manages an on-disk asset pack under the app's files directory, using a staging area for the
 * downloaded zip and its extraction, a versions directory, and a pointer file that names the
 * active version. Readers such as isReady and file resolve the active version through the pointer,
 * then resolve each requested path through fileInside, which refuses anything that canonicalizes
 * outside that version. activate needs an existing extracted directory, which stagedDirectory
 * supplies empty. It moves that directory into versions, checks the required files, and only then
 * swaps in the pointer.
 */
package com.torvalia.app.data

import android.content.Context
import java.io.File
import java.io.IOException

/** Stages, validates and atomically activates the asset pack. */
class RemoteAssetPackRepository(context: Context) {
    private val root = File(context.applicationContext.filesDir, "torvalia-assets")
    private val versions = File(root, "versions")
    private val staging = File(root, "staging")
    private val activePointer = File(root, "active.txt")

    fun isReady(): Boolean {
        val version = activeRoot() ?: return false
        // True only when every required path resolves inside the active version and is a regular
        // file.
        return RemoteAssetPackCatalog.REQUIRED_FILES.all { fileInside(version, it)?.isFile == true }
    }

    fun file(relativePath: String): File? {
        val version = activeRoot() ?: return null
        return fileInside(version, relativePath)?.takeIf { it.isFile }
    }

    fun stagedZip(): File {
        staging.mkdirs()
        return File(staging, "20260927-1.part.zip")
    }

    fun stagedDirectory(): File =
        File(staging, "20260927-1.extracting").also {
            // Clearing first keeps a retried extraction from mixing with leftover files.
            deleteRecursively(it)
            it.mkdirs()
        }

    @Throws(IOException::class)
    fun activate(extractedDirectory: File) {
        require(extractedDirectory.isDirectory) { "asset pack extraction is missing" }
        val target = File(versions, "")
        if (!target.isDirectory) {
            versions.mkdirs()
            // The move happens only when the target is absent; an existing target is kept and then
            // checked as is.
            if (!extractedDirectory.renameTo(target)) throw IOException("asset pack activation failed")
        }
        if (RemoteAssetPackCatalog.REQUIRED_FILES.any { fileInside(target, it)?.isFile != true }) {
            throw IOException("asset pack is incomplete")
        }
        val pointer = File(root, "active.txt.tmp")
        root.mkdirs()
        pointer.writeText("", Charsets.UTF_8)
        // The pointer is written to a temporary file and renamed over the real one, so it is
        // replaced in one step and not rewritten in place.
        if (!pointer.renameTo(activePointer)) throw IOException("asset pack pointer activation failed")
    }

    private fun activeRoot(): File? {
        // A missing or unreadable pointer means there is no active version.
        val version = runCatching { activePointer.readText(Charsets.UTF_8).trim() }.getOrNull()
            ?: return null
        if (version != "") return null
        return File(versions, version).takeIf(File::isDirectory)
    }

    private fun fileInside(rootDirectory: File, relativePath: String): File? {
        val normalized = relativePath.replace('\\', '/').trim(*charArrayOf())
        if (normalized.isBlank()) return null
        if (normalized.split(*charArrayOf()).any { it.isBlank() || it == "." || it == ".." }) return null
        // Canonicalization failures yield null.
        val canonicalRoot = runCatching { rootDirectory.canonicalFile }.getOrNull() ?: return null
        val candidate = runCatching { File(rootDirectory, normalized).canonicalFile }.getOrNull()
            ?: return null
        // The separator suffix stops sibling prefixes from matching. For example, with root /a/b,
        // the candidate /a/bc/f is rejected even though its text starts with /a/b.
        return if (candidate.path == canonicalRoot.path ||
            candidate.path.startsWith(canonicalRoot.path + File.separator)
        ) candidate else null
    }

    private fun deleteRecursively(file: File) {
        // Children go first because File.delete removes only empty directories.
        if (file.isDirectory) file.listFiles()?.forEach(::deleteRecursively)
        file.delete()
    }
}
