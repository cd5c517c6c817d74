package com.torvalia.app.ui

import android.app.Application
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.torvalia.app.data.TORVALIA_BACKEND_URL_PROPERTY
import com.torvalia.stubs.backend.BackendStub
import com.torvalia.stubs.keystore.AndroidKeyStoreStandIn
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf

/**
 * View-model tests with the backend and keystore stand-ins and WorkManager. The view models made
 * are cleared after each test, as the app's own are, so that none of their work runs on into the
 * next test (a leftover one would clear the session key that the next test's session uses).
 */
abstract class ViewModelOnBackendTest {
    protected lateinit var backend: BackendStub
    private val viewModels = ViewModelStore()
    private var made = 0

    @Before
    fun startStandIns() {
        AndroidKeyStoreStandIn.install()
        WorkManager.initialize(ApplicationProvider.getApplicationContext(), Configuration.Builder().build())
        backend = BackendStub.start()
        System.setProperty(TORVALIA_BACKEND_URL_PROPERTY, backend.baseUrl)
    }

    @After
    fun stopStandIns() {
        viewModels.clear()
        System.clearProperty(TORVALIA_BACKEND_URL_PROPERTY)
        backend.stop()
        // Lets the next test initialize WorkManager again (it keeps the first instance it made).
        WorkManagerImpl.setDelegate(null)
    }

    /** A view model as the app makes it on a (re)start, over the same files. */
    protected fun newViewModel(): GymViewModel = ViewModelProvider(
        viewModels,
        ViewModelProvider.AndroidViewModelFactory(ApplicationProvider.getApplicationContext<Application>()),
    )["view model ${made++}", GymViewModel::class.java]

    /** A view model signed in to a new athlete account; with [credit], the account holds 5,000,000 rials. */
    protected fun signedIn(credit: Boolean): GymViewModel {
        val viewModel = newViewModel()
        viewModel.registerAccount("Sara", PHONE, "long-password-1", "athlete", "")
        // The refresh that the registration starts has landed once the usage shows.
        viewModel.awaitState { it.accountAuth.usage != null }
        if (credit) {
            backend.grantCredit(PHONE, 5_000_000L)
            viewModel.refreshAccountSession()
            viewModel.awaitState { it.accountAuth.hasPositiveCredit }
        }
        return viewModel
    }

    /** Runs the main looper until [done] holds; IO work started by the view model gets up to [timeoutMs]. */
    protected fun GymViewModel.awaitState(timeoutMs: Long = 30_000L, done: (GymUiState) -> Boolean): GymUiState {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            val state = uiState.value
            if (done(state) || System.currentTimeMillis() > deadline) return state
            Thread.sleep(20)
        }
    }

    protected companion object {
        const val PHONE = "09121234567"
    }
}
