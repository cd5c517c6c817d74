package com.torvalia.app

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.torvalia.app.data.TORVALIA_BACKEND_URL_PROPERTY
import com.torvalia.app.ui.AppScreen
import com.torvalia.app.ui.GymViewModel
import com.torvalia.stubs.backend.BackendStub
import com.torvalia.stubs.keystore.AndroidKeyStoreStandIn
import com.torvalia.stubs.phone.PhoneScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The help and about screens, opened from the More menu of MainActivity. */
@RunWith(RobolectricTestRunner::class)
class AboutAndHelpScreensTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private lateinit var backend: BackendStub
    private lateinit var scenario: ActivityScenario<MainActivity>
    private lateinit var screen: PhoneScreen

    @Before
    fun setUp() {
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
        AndroidKeyStoreStandIn.install()
        WorkManager.initialize(ApplicationProvider.getApplicationContext(), Configuration.Builder().build())
        backend = BackendStub.start()
        System.setProperty(TORVALIA_BACKEND_URL_PROPERTY, backend.baseUrl)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        screen = PhoneScreen(compose, scenario)
        tap("فعلاً نه")
    }

    @After
    fun tearDown() {
        scenario.close()
        System.clearProperty(TORVALIA_BACKEND_URL_PROPERTY)
        backend.stop()
        WorkManagerImpl.setDelegate(null)
    }

    private fun tap(text: String) = assertTrue("$text not in ${screen.texts()}", screen.tap(text))

    private fun see(text: String) = assertTrue("$text not in ${screen.texts()}", screen.waitFor(text))

    /** Registers as MainActivityStartTest does and opens the More menu from Today. */
    private fun openMore(): GymViewModel {
        tap("English")
        tap("Continue")
        lateinit var viewModel: GymViewModel
        scenario.onActivity { viewModel = ViewModelProvider(it)[GymViewModel::class.java] }
        tap("ساخت حساب")
        assertTrue(screen.type("نام نمایشی", "Sara"))
        assertTrue(screen.type("شماره موبایل", "09120000001"))
        assertTrue(screen.type("رمز عبور", "correct-horse-1"))
        tap("ساخت حساب")
        see("ساخت پروفایل به صورت دستی")
        scenario.onActivity { viewModel.openPrimaryScreen(AppScreen.TODAY) }
        tap("More")
        assertEquals(AppScreen.MORE, viewModel.uiState.value.screen)
        return viewModel
    }

    @Test
    fun helpShowsSupportAndSearchAndBackReturnsToMore() {
        val viewModel = openMore()
        tap("راهنما و پرسش‌های متداول")

        assertEquals(AppScreen.HELP, viewModel.uiState.value.screen)
        see("برای پشتیبانی از بخش حساب من استفاده کنید.")
        assertTrue(screen.type("در راهنما جست‌وجو کنید", "zzz"))
        see("موردی با این جست‌وجو پیدا نشد. عبارت کوتاه‌تری امتحان کنید.")
        screen.back()
        assertEquals(AppScreen.MORE, viewModel.uiState.value.screen)
    }

    @Test
    fun aboutShowsTheProductCardAndWhatTheAppHolds() {
        val viewModel = openMore()
        tap("درباره WellO")

        assertEquals(AppScreen.ABOUT, viewModel.uiState.value.screen)
        see("اطلاعات محصول")
        see("1.1.1")
        see("چه چیزهایی در برنامه هست؟")
    }
}
