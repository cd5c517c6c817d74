package com.torvalia.app.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.torvalia.stubs.backend.BackendStub
import com.torvalia.stubs.keystore.AndroidKeyStoreStandIn
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before

/**
 * Each test gets its own backend stand-in, with the app's backend setting pointed at it and the
 * keystore stand-in installed for the session store. The server's clock runs [clockOffsetMs] ahead.
 */
abstract class BackendStandInTest {
    protected val context: Context = ApplicationProvider.getApplicationContext()
    protected val client by lazy { TorvaLiaAccountClient(context) }
    protected lateinit var backend: BackendStub
    protected var clockOffsetMs = 0L

    @Before
    fun startBackend() {
        AndroidKeyStoreStandIn.install()
        backend = BackendStub.start { System.currentTimeMillis() + clockOffsetMs }
        System.setProperty(TORVALIA_BACKEND_URL_PROPERTY, backend.baseUrl)
    }

    @After
    fun stopBackend() {
        System.clearProperty(TORVALIA_BACKEND_URL_PROPERTY)
        backend.stop()
    }

    /** Registers through the app's client, which leaves the new account signed in. */
    protected fun register(phone: String, name: String, role: String = "athlete", coachCode: String = ""): TorvaLiaAccount =
        runBlocking { client.register(name, phone, PASSWORD, role, coachCode) }.account

    protected fun signIn(phone: String): TorvaLiaAccount = runBlocking { client.login(phone, PASSWORD) }.account

    protected fun errorOf(block: suspend () -> Unit): TorvaLiaAccountException =
        runCatching { runBlocking { block() } }.exceptionOrNull() as? TorvaLiaAccountException
            ?: throw AssertionError("expected a TorvaLiaAccountException")

    companion object {
        const val PASSWORD = "correct-horse-1"
    }
}
