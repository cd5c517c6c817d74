/*
 * Keeps one encrypted dialogue state per owner in the app's no-backup storage. Saving encodes the
 * state to JSON and encrypts it with an AES-GCM key from the Android keystore. It then wraps the
 * ciphertext and IV in a JSON envelope and writes it through AtomicFile. Loading reverses that
 * path and checks that the decoded owner matches the requested one. File names are SHA-256 hashes
 * of owner ids, so the ids never appear on disk. Every public method holds one lock shared by all
 * instances, and any read failure is rethrown as a storage exception while the file stays in
 * place.
 */
package com.torvalia.app.data

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.AtomicFile
import android.util.Base64
import com.torvalia.app.domain.HealthAssistantDialogueState
import com.torvalia.app.domain.HealthDialogueStateRepository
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
import kotlin.text.Regex

class HealthAssistantDialogueStore internal constructor(
    private val directory: File,
    private val keyAlias: String = KEY_ALIAS
) : HealthDialogueStateRepository {
    /**
     * Places the files in the no-backup files directory, which Android leaves out of automatic
     * backup, and uses the default key alias.
     */
    constructor(context: Context) : this(File(context.noBackupFilesDir, DIRECTORY_NAME))

    override fun load(ownerId: String): HealthAssistantDialogueState? = synchronized(storageLock) {
        val target = fileFor(ownerId)
        // AtomicFile reads the .bak copy when an interrupted write left one, so a backup alone
        // still counts as saved state.
        if (!(target.exists() || File("${target.path}.bak").exists())) return null
        try {
            val encrypted = AtomicFile(target).openRead().use { stream ->
                val output = ByteArrayOutputStream()
                val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                var read = stream.read(buffer)
                while (read != -1) {
                    // The size is checked before each append, so reading stops once the total
                    // would pass 4 MiB instead of buffering an arbitrarily large file.
                    if (output.size() + read > MAX_FILE_BYTES) {
                        throw IOException("Dialogue state is too large")
                    }
                    output.write(buffer, 0, read)
                    read = stream.read(buffer)
                }
                output.toByteArray()
            }
            // A wrong owner fails the require, and this is wrapped below like a decryption or tag
            // failure.
            HealthAssistantDialogueCodec.decode(JSONObject(String(decrypt(encrypted), Charsets.UTF_8)))
                .also { require(it.ownerId == ownerId) }
        } catch (error: Exception) {
            throw HealthAssistantDialogueStorageException(
                "Saved assistant dialogue could not be read; the original file was preserved",
                error
            )
        }
    }

    override fun save(ownerId: String, state: HealthAssistantDialogueState) {
        synchronized(storageLock) {
            require(ownerId == state.ownerId) { "Dialogue owner mismatch" }
            // Loading first makes save throw when an existing file cannot be read, so an
            // unreadable file is kept rather than overwritten; a missing file just yields null.
            load(ownerId)
            val encrypted = encrypt(HealthAssistantDialogueCodec.encode(state).toString().toByteArray(Charsets.UTF_8))
            require(encrypted.size <= MAX_FILE_BYTES) { "Dialogue state is too large" }
            if (!directory.isDirectory && !directory.mkdirs()) {
                throw HealthAssistantDialogueStorageException("Could not create private dialogue storage")
            }
            val atomic = AtomicFile(fileFor(ownerId))
            val output = atomic.startWrite()
            try {
                output.write(encrypted)
                atomic.finishWrite(output)
            } catch (error: Throwable) {
                // Drops the partial new file and keeps the previous contents, then rethrows the
                // original error.
                runCatching { atomic.failWrite(output) }
                throw error
            }
        }
    }

    @Throws(HealthAssistantDialogueStorageException::class)
    override fun clear(ownerId: String) = synchronized(storageLock) {
        val target = fileFor(ownerId)
        // Also deletes AtomicFile's backup and in-progress files, so no older copy can come back
        // on the next load.
        listOf(target, File("${target.path}.bak"), File("${target.path}.new")).forEach { file ->
            if (file.exists() && !file.delete()) {
                throw HealthAssistantDialogueStorageException("Could not remove dialogue state")
            }
        }
    }

    /** Explicitly removes every encrypted per-owner dialogue file, including crash remnants. */
    @Throws(HealthAssistantDialogueStorageException::class)
    fun clearAll(): Unit = synchronized(storageLock) {
        if (!directory.exists()) return
        val files = directory.listFiles() ?: throw HealthAssistantDialogueStorageException(
            "Could not read dialogue storage"
        )
        // Only names shaped like hashed owner files, with an optional .bak or .new suffix, are
        // deleted, and other files in the directory are left alone.
        files.filter { it.isFile && OWNED_FILE_PATTERN.matches(it.name) }.forEach { file ->
            if (!file.delete()) {
                throw HealthAssistantDialogueStorageException("Could not remove dialogue state")
            }
        }
    }

    private fun encrypt(plaintext: ByteArray): ByteArray {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // No IV is passed, so the keystore picks a fresh random one, which is read back from
        // cipher.iv and stored beside the ciphertext.
        cipher.init(Cipher.ENCRYPT_MODE, secretKey())
        val envelope = JSONObject()
            .put(KEY_CIPHERTEXT, Base64.encodeToString(cipher.doFinal(plaintext), Base64.NO_WRAP))
            .put(KEY_IV, Base64.encodeToString(cipher.iv, Base64.NO_WRAP))
        return envelope.toString().toByteArray(Charsets.UTF_8)
    }

    private fun decrypt(stored: ByteArray): ByteArray {
        val envelope = JSONObject(String(stored, Charsets.UTF_8))
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(
            Cipher.DECRYPT_MODE,
            secretKey(),
            GCMParameterSpec(GCM_TAG_BITS, Base64.decode(envelope.getString(KEY_IV), Base64.NO_WRAP))
        )
        return cipher.doFinal(Base64.decode(envelope.getString(KEY_CIPHERTEXT), Base64.NO_WRAP))
    }

    private fun secretKey(): SecretKey {
        val store = KeyStore.getInstance(ANDROID_KEYSTORE).apply { load(null) }
        (store.getKey(keyAlias, null) as? SecretKey)?.let { return it }
        val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEYSTORE)
        generator.init(
            KeyGenParameterSpec.Builder(
                keyAlias,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
            )
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setRandomizedEncryptionRequired(true)
                .build()
        )
        return generator.generateKey()
    }

    private fun fileFor(ownerId: String): File {
        require(ownerId.isNotBlank() && ownerId.length <= MAX_OWNER_LENGTH)
        val digest = MessageDigest.getInstance("SHA-256").digest(ownerId.toByteArray(Charsets.UTF_8))
        // The 32 digest bytes become 64 lowercase hex characters, which matches
        // OWNED_FILE_PATTERN.
        val key = digest.joinToString(separator = "") { byte -> "%02x".format(byte.toInt() and 0xFF) }
        return File(directory, "$key.bin")
    }

    private companion object {
        const val DIRECTORY_NAME = "health_dialogue_v1"
        const val KEY_ALIAS = "torvalia_health_dialogue"
        const val ANDROID_KEYSTORE = "AndroidKeyStore"
        const val TRANSFORMATION = "AES/GCM/NoPadding"
        const val KEY_CIPHERTEXT = "ciphertext"
        const val KEY_IV = "iv"
        const val GCM_TAG_BITS = 128
        const val MAX_OWNER_LENGTH = 512
        const val MAX_FILE_BYTES = 4_194_304
        val OWNED_FILE_PATTERN = Regex("^[a-f0-9]{64}\\.bin(?:\\.bak|\\.new)?$")
        /**
         * It lives in the companion, so stores using the same directory never interleave their
         * reads and writes.
         */
        val storageLock = Any()
    }
}
