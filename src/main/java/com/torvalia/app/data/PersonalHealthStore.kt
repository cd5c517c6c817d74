/*
 * Persists one PersonalHealthLog per owner as a JSON file in a private directory, named by the
 * SHA-256 hex of the owner id. Every public method holds one process-wide lock, so reads, writes
 * and deletions never interleave, even across instances. Both saving and loading go through
 * AtomicFile, and both paths enforce an 8 MiB cap. Clearing removes the main file plus its .bak
 * and .new companions, and clearAll deletes only names that fit the hashed pattern.
 */
package com.torvalia.app.data

import android.content.Context
import android.util.AtomicFile
import com.torvalia.app.model.PersonalHealthLog
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.security.MessageDigest

class PersonalHealthStore(private val directory: File) {
    /**
     * noBackupFilesDir keeps these records out of Android auto backup.
     */
    constructor(context: Context) : this(File(context.noBackupFilesDir, "personal_health_v1"))

    fun load(ownerId: String): PersonalHealthLog = synchronized(storageLock) {
        val file = fileFor(ownerId)
        loadFile(file)
    }

    fun save(ownerId: String, log: PersonalHealthLog) = synchronized(storageLock) {
        val target = fileFor(ownerId)
        // Reading first makes save throw instead of overwriting a file that exists but cannot be
        // decoded.
        loadFile(target)
        val encoded = PersonalHealthCodec.encode(log)
        // Decoding the freshly encoded JSON stops the save before any write if the log does not
        // round-trip.
        PersonalHealthCodec.decode(encoded)
        val bytes = encoded.toString().toByteArray(Charsets.UTF_8)
        require(bytes.size <= MAX_FILE_BYTES) { "Personal health history is too large" }
        if (!directory.isDirectory && !directory.mkdirs()) {
            throw PersonalHealthStorageException("Could not create private health storage")
        }
        val atomic = AtomicFile(target)
        val output = atomic.startWrite()
        try {
            output.write(bytes)
            atomic.finishWrite(output)
        } catch (error: Throwable) {
            // Errors from failWrite are swallowed so that the original failure is the one
            // rethrown.
            runCatching { atomic.failWrite(output) }
            throw error
        }
    }

    fun clear(ownerId: String) = synchronized(storageLock) {
        val primary = fileFor(ownerId)
        listOf(primary, File(primary.path + ".bak"), File(primary.path + ".new")).forEach(::deleteChecked)
    }

    fun clearAll() {
        synchronized(storageLock) {
            if (!directory.exists()) return
            val files = directory.listFiles()
                ?: throw PersonalHealthStorageException("Could not read private health storage")
            files.filter { it.isFile && OWNED_FILE_PATTERN.matches(it.name) }.forEach(::deleteChecked)
        }
    }

    /**
     * A missing main file with a .bak present still counts, since AtomicFile.openRead restores
     * from the backup.
     */
    private fun loadFile(file: File): PersonalHealthLog = if (
        file.exists() || File(file.path + ".bak").exists()
    ) {
        try {
            val atomic = AtomicFile(file)
            val bytes = atomic.openRead().use { input ->
                val output = ByteArrayOutputStream()
                val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                while (true) {
                    val read = input.read(buffer)
                    if (read == -1) break
                    // Checked before appending, so the buffer never grows past 8,388,608 bytes.
                    if (output.size() + read > MAX_FILE_BYTES) {
                        throw IOException("Personal health history is too large")
                    }
                    output.write(buffer, 0, read)
                }
                output.toByteArray()
            }
            PersonalHealthCodec.decode(JSONObject(bytes.toString(Charsets.UTF_8)))
        } catch (error: Exception) {
            throw PersonalHealthStorageException(
                "Saved health records could not be read; the original file was preserved",
                error
            )
        }
    } else PersonalHealthLog()

    private fun fileFor(ownerId: String): File {
        require(ownerId.isNotBlank() && ownerId.length <= 512) {
            "A stable account owner is required"
        }
        val digest = MessageDigest.getInstance("SHA-256").digest(ownerId.toByteArray(Charsets.UTF_8))
        // Masking with 0xFF turns a byte such as -1 into 255, printed as ff, so 32 digest bytes
        // give 64 lowercase hex characters that match OWNED_FILE_PATTERN.
        val name = digest.joinToString("") { "%02x".format(it.toInt() and 0xFF) }
        return File(directory, "$name.json")
    }

    private fun deleteChecked(file: File) {
        if (file.exists() && !file.delete()) {
            throw PersonalHealthStorageException("Could not remove private health records")
        }
    }

    private companion object {
        const val MAX_FILE_BYTES = 8 * 1024 * 1024
        val OWNED_FILE_PATTERN = Regex("^[a-f0-9]{64}\\.json(?:\\.bak|\\.new)?$")
        /**
         * Held in the companion, so every store instance in the process shares this one lock.
         */
        val storageLock = Any()
    }
}
