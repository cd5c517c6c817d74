/*
 * Checks the encrypted session store. A saved session is written without its token in plain text
 * and reads back equal. An expired session reads as null and its file is deleted, and a token
 * without the expected prefix is not saved at all.
 */
package com.torvalia.app.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.torvalia.stubs.keystore.AndroidKeyStoreStandIn
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserSessionStoreTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val account = TorvaLiaAccount(
        id = "acc-1",
        phone = "09120000000",
        displayName = "Sara",
        createdAt = 1_700_000_000_000L,
        coachIds = listOf("coach-1"),
        creditBalanceRials = 2_500_000L,
    )

    /**
     * Runs before each test so the store's encryption has a key store to work with.
     */
    @Before
    fun installKeyStore() {
        AndroidKeyStoreStandIn.install()
    }

    @Test
    fun signedInSessionIsSavedEncryptedAndReadBack() {
        val store = UserSessionStore(context)
        val session = TorvaLiaUserSession("pg_token123", account, System.currentTimeMillis() + 60_000L)

        assertTrue(store.save(session))

        // The session is saved in no-backup storage, and the token text must not appear anywhere
        // in the file.
        val file = File(context.noBackupFilesDir, "torvalia_user_session.bin")
        assertFalse(file.readText().contains("pg_token123"))
        assertEquals(session, UserSessionStore(context).read())
    }

    @Test
    fun expiredSessionIsRefusedAndCleared() {
        val store = UserSessionStore(context)
        // Expiry is one millisecond in the past, yet saving still reports success, so the expiry
        // check happens on read.
        assertTrue(store.save(TorvaLiaUserSession("pg_old", account, System.currentTimeMillis() - 1L)))

        assertNull(store.read())
        assertFalse(File(context.noBackupFilesDir, "torvalia_user_session.bin").exists())
    }

    @Test
    fun tokenWithoutPrefixIsNotSaved() {
        val store = UserSessionStore(context)

        // Without the pg_ prefix, save returns false and nothing can be read back.
        assertFalse(store.save(TorvaLiaUserSession("token123", account, System.currentTimeMillis() + 60_000L)))
        assertNull(store.read())
    }
}
