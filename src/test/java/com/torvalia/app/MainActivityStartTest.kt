package com.torvalia.app

import android.content.Intent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.unit.LayoutDirection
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
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** MainActivity as a fresh install, with the backend stand-in, walked through its screens. */
@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private lateinit var backend: BackendStub
    private lateinit var scenario: ActivityScenario<MainActivity>
    private lateinit var screen: PhoneScreen

    @Before
    fun setUp() {
        // Lifecycle keeps its AndroidViewModelFactory, and with it the application it was made with,
        // in a static; here each test is a new application in the same class loader.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
        AndroidKeyStoreStandIn.install()
        WorkManager.initialize(ApplicationProvider.getApplicationContext(), Configuration.Builder().build())
        backend = BackendStub.start()
        System.setProperty(TORVALIA_BACKEND_URL_PROPERTY, backend.baseUrl)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        screen = PhoneScreen(compose, scenario)
        // A fresh install is offered the store's automatic updates first.
        tap("فعلاً نه")
    }

    @After
    fun tearDown() {
        scenario.close()
        System.clearProperty(TORVALIA_BACKEND_URL_PROPERTY)
        backend.stop()
        WorkManagerImpl.setDelegate(null)
    }

    private fun viewModel(): GymViewModel {
        lateinit var viewModel: GymViewModel
        scenario.onActivity { viewModel = ViewModelProvider(it)[GymViewModel::class.java] }
        return viewModel
    }

    private fun tap(text: String) = assertTrue("$text not in ${screen.texts()}", screen.tap(text))

    private fun see(text: String) = assertTrue("$text not in ${screen.texts()}", screen.waitFor(text))

    private fun layoutDirectionOf(text: String): LayoutDirection =
        compose.onAllNodes(hasText(text)).onFirst().fetchSemanticsNode().layoutInfo.layoutDirection

    /** Chooses English on the welcome screen and registers through the account access screen. */
    private fun registerInEnglish(): GymViewModel {
        tap("English")
        tap("Continue")
        val viewModel = viewModel()
        assertEquals(AppScreen.ACCOUNT_ACCESS, viewModel.uiState.value.screen)
        tap("ساخت حساب")
        assertTrue(screen.type("نام نمایشی", "Sara"))
        assertTrue(screen.type("شماره موبایل", "09120000001"))
        assertTrue(screen.type("رمز عبور", "correct-horse-1"))
        tap("ساخت حساب")
        // The interview comes next; without its service it offers the manual profile.
        see("ساخت پروفایل به صورت دستی")
        return viewModel
    }

    @Test
    fun freshInstallShowsTheWelcomeScreen() {
        see("WellO")
        see("English")
        see("زبان برنامه را انتخاب کنید")
        assertEquals(LayoutDirection.Rtl, layoutDirectionOf("WellO"))
    }

    @Test
    fun choosingEnglishSwitchesToEnglishLeftToRight() {
        tap("English")

        see("Choose the app language")
        assertFalse(screen.shows("زبان برنامه را انتخاب کنید"))
        assertEquals(LayoutDirection.Ltr, layoutDirectionOf("WellO"))
    }

    @Test
    fun registeringAndWalkingTheOnboardingReachesToday() {
        registerInEnglish()
        tap("ساخت پروفایل به صورت دستی")
        assertTrue(screen.type("نام", "Sara"))
        assertTrue(screen.type("سن", "30"))
        assertTrue(screen.type("قد (cm)", "170"))
        assertTrue(screen.type("وزن (kg)", "65"))
        tap("ساخت برنامه تمرینی")
        // The plan offers: a workout plan (a free one), then a food plan (none).
        tap("انتخاب برنامه")
        tap("انتخاب این برنامه رایگان")
        tap("انتخاب برنامه")
        tap("بدون برنامه و ورود به برنامه")
        tap("Next")
        tap("Next")
        tap("Go to Today")

        see("Start workout")
        see("Monday")
    }

    @Test
    fun bottomNavigationOpensEachPrimaryScreenAndBackReturns() {
        val viewModel = registerInEnglish()
        scenario.onActivity { viewModel.openPrimaryScreen(AppScreen.TODAY) }
        see("Weekly plan")

        tap("Health")
        assertEquals(AppScreen.HEALTH, viewModel.uiState.value.screen)
        screen.back()
        assertEquals(AppScreen.TODAY, viewModel.uiState.value.screen)
        see("Weekly plan")
    }

    @Test
    fun theMoreMenuListsItsEntries() {
        val viewModel = registerInEnglish()
        scenario.onActivity { viewModel.openPrimaryScreen(AppScreen.TODAY) }
        tap("More")

        for (entry in listOf("حساب من", "پروفایل بدنسازی", "فروشگاه و اعتبار مصرفی", "پیام‌ها و اتاق‌ها", "روند پیشرفت",
            "تاریخچه تمرین", "دفتر بدن", "غذا و آب", "مربی هوشمند", "ویدئوهای تمرین", "شروع و آماده‌سازی",
            "راهنما و پرسش‌های متداول", "آموزش کامل برنامه", "درباره WellO", "تنظیمات")) {
            assertTrue(entry, screen.waitFor(entry, timeoutMs = 1_000))
        }
    }

    @Test
    fun launchIntentsOpenTheCalendarAndTheUpdateOffer() {
        scenario.close()
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
            .putExtra(MainActivity.EXTRA_OPEN_CALENDAR, true)
            .putExtra(MainActivity.EXTRA_OPEN_UPDATE, true)
            .putExtra(MainActivity.EXTRA_UPDATE_VERSION_CODE, 7L)
        scenario = ActivityScenario.launch(intent)
        screen = PhoneScreen(compose, scenario)

        assertEquals(AppScreen.CALENDAR, viewModel().uiState.value.screen)
        assertTrue(screen.waitFor("نسخهٔ 7 آماده است."))
        tap("بعداً")
        assertFalse(screen.shows("نسخهٔ جدید WellO"))
    }
}
