package com.torvalia.app.data

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.AtomicFile
import android.util.Base64

import java.io.File
import java.security.KeyStore

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

import org.json.JSONObject
import org.json.JSONArray

/**
 * The session is kept AES-GCM encrypted under an Android Keystore key, in noBackupFilesDir.
 */
class UserSessionStore(context: Context) {

    private val appContext = context.applicationContext
    private val sessionFile = File(appContext.noBackupFilesDir, FILE_NAME)

    init {
        // Remove the file and key left over from the former API key storage.
        File(appContext.noBackupFilesDir, LEGACY_OPENAI_FILE_NAME).delete()
        runCatching {
            KeyStore.getInstance(ANDROID_KEYSTORE).apply {
                load(null)
                deleteEntry(LEGACY_OPENAI_KEY_ALIAS)
            }
        }
    }

    /**
     * Any failure returns false, including a token not starting with "pg_" or longer than 128
     * characters.
     */
    fun save(session: TorvaLiaUserSession): Boolean = runCatching {
        require(session.token.startsWith("pg_") && session.token.length <= 128)
        val plaintext = JSONObject()
            .put("token", session.token)
            .put("expiresAt", session.expiresAt)
            .put("account", session.account.toJson())
            .toString()
            .toByteArray(Charsets.UTF_8)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // No IV is passed here. Randomized encryption is required, so the cipher picks a fresh IV,
        // which is stored next to the ciphertext.
        cipher.init(Cipher.ENCRYPT_MODE, secretKey())
        val ciphertext = cipher.doFinal(plaintext)
        val atomicFile = AtomicFile(sessionFile)
        val output = atomicFile.startWrite()
        try {
            output.write(
                JSONObject()
                    .put("ciphertext", Base64.encodeToString(ciphertext, Base64.NO_WRAP))
                    .put("iv", Base64.encodeToString(cipher.iv, Base64.NO_WRAP))
                    .toString().toByteArray(Charsets.UTF_8)
            )
            atomicFile.finishWrite(output)
        } catch (error: Throwable) {
            // The partial write is discarded, and the previously saved session file stays intact.
            atomicFile.failWrite(output)
            throw error
        }
        true
    }.getOrDefault(false)

    fun read(): TorvaLiaUserSession? {
        // A missing or empty file just means no session, so nothing is cleared.
        if (!sessionFile.isFile || sessionFile.length() == 0L) return null
        // Bad JSON, a lost key, a failed tag check or an expired session all return null. They
        // also clear the file and key, so the next save makes a fresh key.
        return runCatching {
            val json = JSONObject(sessionFile.readText(Charsets.UTF_8))
            val ciphertext = Base64.decode(json.getString("ciphertext"), Base64.NO_WRAP)
            val iv = Base64.decode(json.getString("iv"), Base64.NO_WRAP)
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.DECRYPT_MODE, secretKey(), GCMParameterSpec(GCM_TAG_BITS, iv))
            val payload = JSONObject(cipher.doFinal(ciphertext).toString(Charsets.UTF_8))
            TorvaLiaUserSession(
                token = payload.getString("token"),
                account = payload.getJSONObject("account").toAccount(),
                expiresAt = payload.getLong("expiresAt")
            ).takeIf { it.expiresAt > System.currentTimeMillis() }
        }.getOrNull().also { if (it == null) clear() }
    }

    /**
     * Deleting the key makes any leftover ciphertext unreadable. secretKey() creates a new key on
     * the next save.
     */
    fun clear() {
        sessionFile.delete()
        runCatching {
            KeyStore.getInstance(ANDROID_KEYSTORE).apply {
                load(null)
                deleteEntry(KEY_ALIAS)
            }
        }
    }

    /**
     * The key is created lazily on first use and reused under the same alias after that.
     */
    private fun secretKey(): SecretKey {
        val keyStore = KeyStore.getInstance(ANDROID_KEYSTORE).apply { load(null) }
        (keyStore.getKey(KEY_ALIAS, null) as? SecretKey)?.let { return it }
        val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEYSTORE)
        generator.init(
            KeyGenParameterSpec.Builder(
                KEY_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
            )
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setRandomizedEncryptionRequired(true)
                .build()
        )
        return generator.generateKey()
    }

    private companion object {
        const val ANDROID_KEYSTORE = "AndroidKeyStore"
        const val KEY_ALIAS = "torvalia_user_session"
        const val TRANSFORMATION = "AES/GCM/NoPadding"
        const val GCM_TAG_BITS = 128
        const val FILE_NAME = "torvalia_user_session.bin"
        const val LEGACY_OPENAI_KEY_ALIAS = "torvalia_openai_api_key"
        const val LEGACY_OPENAI_FILE_NAME = "torvalia_openai_key.bin"
    }
}

/*
 * Converts a TorvaLiaAccount to a JSONObject and back. Nullable fields are written as
 * JSONObject.NULL. Reading restores them only when the key is present, non-null and usable. Every
 * optional field falls back to a fixed default when it is absent, so older or partial JSON still
 * produces an account.
 */
/**
 * The nullable fields are written as JSONObject.NULL instead of null, because org.json's put
 * removes the key when given a Kotlin null. The features are nested as a separate object, which
 * toAccount reads back with optJSONObject.
 */
private fun TorvaLiaAccount.toJson(): JSONObject =
    JSONObject()
        .put("id", id)
        .put("phone", phone)
        .put("displayName", displayName)
        .put("createdAt", createdAt)
        .put("accountStatus", accountStatus)
        .put("role", role)
        .put("coachCode", coachCode ?: JSONObject.NULL)
        .put("commissionRatePercent", commissionRatePercent ?: JSONObject.NULL)
        .put("introducedByCoachId", introducedByCoachId ?: JSONObject.NULL)
        .put("coachIds", JSONArray(coachIds))
        .put("creditBalanceRials", creditBalanceRials)
        .put(
            "features",
            JSONObject()
                .put("adsEnabled", features.adsEnabled)
                .put("aiText", features.aiText)
                .put("aiImages", features.aiImages)
                .put("aiVideo", features.aiVideo)
                .put("modelTier", features.modelTier),
        )

/**
 * id, phone, displayName and createdAt are read with getString and getLong, which throw
 * JSONException when the key is missing. The other fields have defaults: status "active", role
 * "athlete", credit 0, no coach IDs, and all features off with tier "none" when the features
 * object is absent.
 */
fun JSONObject.toAccount(): TorvaLiaAccount =
    TorvaLiaAccount(
        id = getString("id"),
        phone = getString("phone"),
        displayName = getString("displayName"),
        createdAt = getLong("createdAt"),
        accountStatus = optString("accountStatus", "active"),
        role = optString("role", "athlete"),
        coachCode = optString("coachCode").takeIf { has("coachCode") && !isNull("coachCode") && it.isNotBlank() },
        commissionRatePercent =
            optDouble("commissionRatePercent").takeIf {
                // optDouble returns NaN for a missing or non-numeric value, so the isFinite check
                // also drops NaN and infinities. For example, "commissionRatePercent": null or
                // "abc" both yield null.
                has("commissionRatePercent") && !isNull("commissionRatePercent") && it.isFinite()
            },
        introducedByCoachId =
            optString("introducedByCoachId").takeIf {
                // A blank string is treated the same as a missing or null key and becomes null.
                // The same rule applies to coachCode.
                has("introducedByCoachId") && !isNull("introducedByCoachId") && it.isNotBlank()
            },
        coachIds =
            optJSONArray("coachIds")?.let { array ->
                buildList {
                    // Each element is taken in its string form, in order. Blanks and duplicates
                    // are kept as they are.
                    for (index in 0 until array.length()) add(array.optString(index))
                }
            }.orEmpty(),
        creditBalanceRials = optLong("creditBalanceRials", 0L),
        features =
            optJSONObject("features")?.let { item ->
                TorvaLiaEntitlementFeatures(
                    adsEnabled = item.optBoolean("adsEnabled", false),
                    aiText = item.optBoolean("aiText", false),
                    aiImages = item.optBoolean("aiImages", false),
                    aiVideo = item.optBoolean("aiVideo", false),
                    modelTier = item.optString("modelTier", "none"),
                )
            } ?: TorvaLiaEntitlementFeatures(),
    )
