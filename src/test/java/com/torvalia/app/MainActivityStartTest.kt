package com.torvalia.app

import androidx.compose.ui.test.isRoot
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
        AndroidKeyStoreStandIn.install()
        WorkManager.initialize(ApplicationProvider.getApplicationContext(), Configuration.Builder().build())
        backend = BackendStub.start()
        System.setProperty(TORVALIA_BACKEND_URL_PROPERTY, backend.baseUrl)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        screen = PhoneScreen(compose, scenario)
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

    private fun layoutDirection(): LayoutDirection =
        compose.onAllNodes(isRoot()).onFirst().fetchSemanticsNode().layoutInfo.layoutDirection

    /** Chooses English on the welcome screen and registers (the account access screen is not built yet). */
    private fun registerInEnglish(): GymViewModel {
        assertTrue(screen.tap("English"))
        assertTrue(screen.tap("Continue"))
        val viewModel = viewModel()
        assertEquals(AppScreen.ACCOUNT_ACCESS, viewModel.uiState.value.screen)
        viewModel.registerAccount("Sara", "09120000001", "correct-horse-1", "athlete", "")
        compose.waitUntil(10_000) { viewModel.uiState.value.accountAuth.account != null }
        return viewModel
    }

    @Test
    fun freshInstallShowsTheWelcomeScreen() {
        assertTrue(screen.shows("WellO"))
        assertTrue(screen.shows("English"))
        assertTrue(screen.shows("زبان برنامه را انتخاب کنید"))
        assertEquals(LayoutDirection.Rtl, layoutDirection())
    }

    @Test
    fun choosingEnglishSwitchesToEnglishLeftToRight() {
        assertTrue(screen.tap("English"))

        assertTrue(screen.shows("Choose the app language"))
        assertFalse(screen.shows("زبان برنامه را انتخاب کنید"))
        assertEquals(LayoutDirection.Ltr, layoutDirection())
    }

    @Test
    fun registeringAndWalkingTheOnboardingReachesToday() {
        registerInEnglish()
        assertTrue(screen.tap("ساخت پروفایل به صورت دستی"))
        assertTrue(screen.type("نام", "Sara"))
        assertTrue(screen.type("سن", "30"))
        assertTrue(screen.type("قد (cm)", "170"))
        assertTrue(screen.type("وزن (kg)", "65"))
        assertTrue(screen.tap("ساخت برنامه تمرینی"))
        println(screen.texts())
        assertTrue(screen.tap("انتخاب برنامه"))
        assertTrue(screen.tap("انتخاب این برنامه رایگان"))
        println(screen.texts())
        assertTrue(screen.tap("بدون برنامه و ورود به برنامه"))
        println(screen.texts())
        assertTrue(screen.tap("Next"))
        assertTrue(screen.tap("Next"))
        assertTrue(screen.tap("Go to Today"))

        assertTrue(screen.waitFor("Start workout"))
        assertTrue(screen.shows("Monday"))
    }

    @Test
    fun bottomNavigationOpensEachPrimaryScreenAndBackReturns() {
        val viewModel = registerInEnglish()
        scenario.onActivity { viewModel.openPrimaryScreen(AppScreen.TODAY) }
        assertTrue(screen.waitFor("Weekly plan"))

        assertTrue(screen.tap("Health"))
        assertEquals(AppScreen.HEALTH, viewModel.uiState.value.screen)
        screen.back()
        assertEquals(AppScreen.TODAY, viewModel.uiState.value.screen)
        assertTrue(screen.shows("Weekly plan"))
    }

    @Test
    fun theMoreMenuListsItsEntries() {
        val viewModel = registerInEnglish()
        scenario.onActivity { viewModel.openPrimaryScreen(AppScreen.TODAY) }
        assertTrue(screen.tap("More"))

        for (entry in listOf("حساب من", "پروفایل بدنسازی", "فروشگاه و اعتبار مصرفی", "پیام‌ها و اتاق‌ها", "روند پیشرفت",
            "تاریخچه تمرین", "دفتر بدن", "غذا و آب", "مربی هوشمند", "ویدئوهای تمرین", "شروع و آماده‌سازی",
            "راهنما و پرسش‌های متداول", "آموزش کامل برنامه", "درباره WellO", "تنظیمات")) {
            assertTrue(entry, screen.waitFor(entry, timeoutMs = 1_000))
        }
    }
}
