/*
 * Stand-in for the device's AndroidKeyStore, for Robolectric tests and the start harness only:
 * Robolectric has no such keystore. It is a java.security Provider registered under the name
 * "AndroidKeyStore" that keeps AES keys in memory (plain SecretKeySpec, lost when the JVM ends)
 * and answers the KeyStore and KeyGenerator calls the app's stores make. The app never installs
 * it; a test calls AndroidKeyStoreStandIn.install() before using a store.
 */
package com.torvalia.stubs.keystore

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.InvalidAlgorithmParameterException
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

object AndroidKeyStoreStandIn {
    const val PROVIDER_NAME = "AndroidKeyStore"

    private val keys = ConcurrentHashMap<String, SecretKey>()
    private val created = ConcurrentHashMap<String, Date>()

    /** Registers the provider, replacing one left by another class loader. */
    @Synchronized
    fun install() {
        val existing = Security.getProvider(PROVIDER_NAME)
        if (existing is StandInProvider) return
        if (existing != null) Security.removeProvider(PROVIDER_NAME)
        Security.addProvider(StandInProvider())
    }

    /** Forgets every key, as a wiped device would. */
    fun clear() {
        keys.clear()
        created.clear()
    }

    private class StandInProvider : Provider(PROVIDER_NAME, "1.0", "In-memory stand-in for AndroidKeyStore") {
        init {
            putService(
                object : Service(this, "KeyStore", PROVIDER_NAME, StandInKeyStore::class.java.name, null, null) {
                    override fun newInstance(constructorParameter: Any?): Any = StandInKeyStore()
                },
            )
            putService(
                object : Service(this, "KeyGenerator", "AES", StandInAesKeyGenerator::class.java.name, null, null) {
                    override fun newInstance(constructorParameter: Any?): Any = StandInAesKeyGenerator()
                },
            )
        }
    }

    private class StandInAesKeyGenerator : KeyGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null
        private var random: SecureRandom = SecureRandom()

        override fun engineInit(random: SecureRandom?) {
            throw UnsupportedOperationException("AndroidKeyStore needs a KeyGenParameterSpec")
        }

        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            spec = params as? KeyGenParameterSpec
                ?: throw InvalidAlgorithmParameterException("AndroidKeyStore needs a KeyGenParameterSpec")
            random?.let { this.random = it }
        }

        override fun engineInit(keysize: Int, random: SecureRandom?) {
            throw UnsupportedOperationException("AndroidKeyStore needs a KeyGenParameterSpec")
        }

        override fun engineGenerateKey(): SecretKey {
            val spec = checkNotNull(spec) { "KeyGenerator not initialised" }
            // Android's AES default is 128 bits when the spec names no size.
            val bits = spec.keySize.takeIf { it > 0 } ?: 128
            // The key is a plain SecretKeySpec whose raw bytes can be read back with getEncoded,
            // unlike a real AndroidKeyStore key, which never exposes its material and returns null
            // there.
            val key = SecretKeySpec(ByteArray(bits / 8).also(random::nextBytes), "AES")
            // Only the alias and size are taken from the spec. Its purposes, block modes, paddings
            // and user-authentication rules are ignored, whereas the real keystore refuses any use
            // of the key that the spec does not allow.
            keys[spec.keystoreAlias] = key
            created[spec.keystoreAlias] = Date()
            return key
        }
    }

    private class StandInKeyStore : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]

        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null

        override fun engineGetCertificate(alias: String): Certificate? = null

        override fun engineGetCreationDate(alias: String): Date? = created[alias]

        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            keys[alias] = key as? SecretKey ?: throw UnsupportedOperationException("Only secret keys are kept")
            created[alias] = Date()
        }

        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) {
            throw UnsupportedOperationException("Encoded keys are not supported")
        }

        override fun engineSetCertificateEntry(alias: String, cert: Certificate) {
            throw UnsupportedOperationException("Certificates are not supported")
        }

        override fun engineDeleteEntry(alias: String) {
            keys.remove(alias)
            created.remove(alias)
        }

        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())

        override fun engineContainsAlias(alias: String): Boolean = keys.containsKey(alias)

        override fun engineSize(): Int = keys.size

        override fun engineIsKeyEntry(alias: String): Boolean = keys.containsKey(alias)

        override fun engineIsCertificateEntry(alias: String): Boolean = false

        override fun engineGetCertificateAlias(cert: Certificate): String? = null

        override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit

        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
    }
}
