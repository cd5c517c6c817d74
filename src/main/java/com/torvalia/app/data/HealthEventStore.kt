/*
 * Keeps each owner's health events in one encrypted file per owner. All instances in the process
 * share one lock. Reads go through loadFile, which caps the byte count, decrypts with an AES-GCM
 * key from the Android keystore and checks the decoded owner. Writes validate the events, reload
 * the current file so unreadable history is not replaced, encrypt, and commit through AtomicFile.
 * snapshot pairs the events with a hash version, and saveIfVersion writes only while that version
 * still matches.
 */
package com.torvalia.app.data

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.AtomicFile
import android.util.Base64
import com.torvalia.app.model.HealthEventEnvelope
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.security.KeyStore
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import org.json.JSONObject

internal class HealthEventStore(
    private val directory: File,
    private val keyAlias: String = KEY_ALIAS
) : HealthEventRepository {
    /**
     * noBackupFilesDir is excluded from Android auto backup, so the encrypted files stay on this
     * device.
     */
    constructor(context: Context) : this(File(context.noBackupFilesDir, DIRECTORY_NAME))

    override fun load(ownerId: String): List<HealthEventEnvelope> =
        synchronized(storageLock) { loadFile(fileFor(ownerId), ownerId) }

    /**
     * Nested calls from saveIfVersion and append take storageLock again; JVM monitors are
     * reentrant, so this does not deadlock.
     */
    override fun save(ownerId: String, events: List<HealthEventEnvelope>): Unit = synchronized(storageLock) {
        validateOwner(ownerId, events)
        val target = fileFor(ownerId)
        // Refuse to overwrite existing history that can no longer be read.
        loadFile(target, ownerId)
        val encoded = HealthEventCodec.encode(HealthEventDocument(ownerId = ownerId, events = events))
        // Decodes the freshly encoded document as a round-trip check, so a document that could not
        // be read back is never written.
        require(HealthEventCodec.decode(encoded).ownerId == ownerId)
        val encrypted = encrypt(encoded.toString().toByteArray(Charsets.UTF_8))
        // The cap matches the read limit in loadFile (8 × 1024 × 1024 = 8,388,608 bytes), so
        // anything saved can also be loaded.
        require(encrypted.size <= MAX_FILE_BYTES) { "Health event history is too large" }
        if (!directory.isDirectory && !directory.mkdirs()) {
            throw HealthEventStorageException("Could not create private health event storage")
        }
        val atomic = AtomicFile(target)
        val output = atomic.startWrite()
        try {
            output.write(encrypted)
            atomic.finishWrite(output)
        } catch (throwable: Throwable) {
            // failWrite discards the partial file and keeps the previous one; runCatching makes
            // sure the original throwable is the one rethrown.
            runCatching { atomic.failWrite(output) }
            throw throwable
        }
    }

    override fun snapshot(ownerId: String): HealthEventSnapshot = synchronized(storageLock) {
        val events = loadFile(fileFor(ownerId), ownerId)
        HealthEventSnapshot(events = events, version = healthEventVersion(events))
    }

    override fun saveIfVersion(
        ownerId: String,
        expectedVersion: String,
        events: List<HealthEventEnvelope>
    ): HealthEventWriteResult = synchronized(storageLock) {
        validateOwner(ownerId, events)
        val current = loadFile(fileFor(ownerId), ownerId)
        // Compares against the version snapshot returned for the stored events; any change since
        // then gives CONFLICT and nothing is written.
        if (healthEventVersion(current) != expectedVersion) {
            HealthEventWriteResult.CONFLICT
        } else {
            save(ownerId, events)
            HealthEventWriteResult.SAVED
        }
    }

    fun append(ownerId: String, event: HealthEventEnvelope): Unit = synchronized(storageLock) {
        val current = load(ownerId)
        // Checked before save so the message names the duplicate; save's validateOwner would
        // reject it as well.
        require(current.none { it.id == event.id }) { "Duplicate health event id" }
        save(ownerId, current + event)
    }

    fun clear(ownerId: String) = synchronized(storageLock) {
        val target = fileFor(ownerId)
        // Deletes the main file and the .bak and .new side files that AtomicFile can leave beside
        // it.
        listOf(target, File("${target.path}.bak"), File("${target.path}.new")).forEach(::deleteChecked)
    }

    fun clearAll() = synchronized(storageLock) {
        if (directory.exists()) {
            // Only names matching the hashed pattern are removed, so other files in the directory
            // survive; a null listing becomes an exception.
            directory.listFiles()
                ?.filter { it.isFile && OWNED_FILE_PATTERN.matches(it.name) }
                ?.forEach(::deleteChecked)
                ?: throw HealthEventStorageException("Could not read private health event storage")
        }
    }

    private fun loadFile(file: File, ownerId: String): List<HealthEventEnvelope> {
        // An existing .bak alone still counts as history, because AtomicFile.openRead restores
        // from the backup.
        if (!file.exists() && !File("${file.path}.bak").exists()) return emptyList()
        return try {
            val encrypted = AtomicFile(file).openRead().use { input ->
                ByteArrayOutputStream().also { output ->
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                    var total = 0
                    while (true) {
                        val read = input.read(buffer)
                        if (read == -1) break
                        total += read
                        // Stops as soon as the running total passes the cap, before the oversized
                        // bytes are buffered.
                        if (total > MAX_FILE_BYTES) throw IOException("Health event history is too large")
                        output.write(buffer, 0, read)
                    }
                }.toByteArray()
            }
            val decoded = HealthEventCodec.decode(JSONObject(decrypt(encrypted).toString(Charsets.UTF_8)))
            // A file renamed or copied to another owner's hash fails here even though it decrypts.
            require(decoded.ownerId == ownerId) { "Health event owner mismatch" }
            decoded.events
        } catch (exception: Exception) {
            throw HealthEventStorageException(
                "Saved health events could not be read; the original file was preserved",
                exception
            )
        }
    }

    private fun encrypt(plaintext: ByteArray): ByteArray {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, secretKey())
        // The IV comes from the cipher itself because the key requires randomized encryption; it
        // is stored next to the ciphertext, which carries the 128-bit tag.
        val wrapper = JSONObject()
            .put(KEY_CIPHERTEXT, Base64.encodeToString(cipher.doFinal(plaintext), Base64.NO_WRAP))
            .put(KEY_IV, Base64.encodeToString(cipher.iv, Base64.NO_WRAP))
        return wrapper.toString().toByteArray(Charsets.UTF_8)
    }

    private fun decrypt(stored: ByteArray): ByteArray {
        val wrapper = JSONObject(stored.toString(Charsets.UTF_8))
        val ciphertext = Base64.decode(wrapper.getString(KEY_CIPHERTEXT), Base64.NO_WRAP)
        val iv = Base64.decode(wrapper.getString(KEY_IV), Base64.NO_WRAP)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // The tag length must match the 128 bits produced at encryption, or doFinal throws.
        cipher.init(Cipher.DECRYPT_MODE, secretKey(), GCMParameterSpec(GCM_TAG_BITS, iv))
        return cipher.doFinal(ciphertext)
    }

    /**
     * Reuses the key under keyAlias when present and otherwise creates it, so the first encryption
     * creates the key.
     */
    private fun secretKey(): SecretKey {
        val keyStore = KeyStore.getInstance(ANDROID_KEYSTORE).apply { load(null) }
        (keyStore.getKey(keyAlias, null) as? SecretKey)?.let { return it }
        val spec = KeyGenParameterSpec.Builder(
            keyAlias,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
        )
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setRandomizedEncryptionRequired(true)
            .build()
        val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEYSTORE)
        generator.init(spec)
        return generator.generateKey()
    }

    /**
     * ownerId must be non-blank and at most 512 characters, ids must be unique and every event
     * must carry this ownerId.
     */
    private fun validateOwner(ownerId: String, events: List<HealthEventEnvelope>) {
        require(ownerId.isNotBlank() && ownerId.length <= MAX_OWNER_LENGTH)
        require(events.map { it.id }.distinct().size == events.size) { "Duplicate health event id" }
        events.forEach { require(it.ownerId == ownerId) { "Health event owner mismatch" } }
    }

    private fun fileFor(ownerId: String): File {
        require(ownerId.isNotBlank() && ownerId.length <= MAX_OWNER_LENGTH)
        // The hex SHA-256 digest is 64 characters, so names such as "<64 hex>.bin" match
        // OWNED_FILE_PATTERN and raw owner ids never appear on disk.
        val digest = MessageDigest.getInstance("SHA-256")
            .digest(ownerId.toByteArray(Charsets.UTF_8))
            .joinToString("") { byte -> "%02x".format(byte.toInt() and 0xff) }
        return File(directory, "$digest.bin")
    }

    private fun deleteChecked(file: File) {
        if (file.exists() && !file.delete()) {
            throw HealthEventStorageException("Could not remove private health events")
        }
    }

    private companion object {
        /**
         * Lives in the companion, so separate instances, even with different directories, still
         * serialize against each other.
         */
        val storageLock = Any()
        const val DIRECTORY_NAME = "health_events_v1"
        const val KEY_ALIAS = "torvalia_health_events"
        const val ANDROID_KEYSTORE = "AndroidKeyStore"
        const val TRANSFORMATION = "AES/GCM/NoPadding"
        const val KEY_CIPHERTEXT = "ciphertext"
        const val KEY_IV = "iv"
        const val GCM_TAG_BITS = 128
        const val MAX_FILE_BYTES = 8 * 1_024 * 1_024
        const val MAX_OWNER_LENGTH = 512
        val OWNED_FILE_PATTERN =
            Regex("^[a-f0-9]{64}\\.bin(?:\\.bak|\\.new)?$")
    }
}
