package com.torvalia.app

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
import com.torvalia.app.data.AppLanguage
import com.torvalia.app.data.AppThemeMode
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

/** The settings screen of MainActivity, reached from the More menu. */
@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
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

    private fun layoutDirectionOf(text: String): LayoutDirection =
        compose.onAllNodes(hasText(text)).onFirst().fetchSemanticsNode().layoutInfo.layoutDirection

    /** Registers in English, then opens Settings from the More menu. */
    private fun openSettingsFromMore(): GymViewModel {
        tap("English")
        tap("Continue")
        lateinit var viewModel: GymViewModel
        scenario.onActivity { viewModel = ViewModelProvider(it)[GymViewModel::class.java] }
        tap("ساخت حساب")
        assertTrue(screen.type("نام نمایشی", "Sara"))
        assertTrue(screen.type("شماره موبایل", "09120000001"))
        assertTrue(screen.type("رمز عبور", "correct-horse-1"))
        tap("ساخت حساب")
        assertTrue(screen.waitFor("ساخت پروفایل به صورت دستی"))
        scenario.onActivity { viewModel.openPrimaryScreen(AppScreen.TODAY) }
        tap("More")
        tap("تنظیمات")
        assertEquals(AppScreen.SETTINGS, viewModel.uiState.value.screen)
        return viewModel
    }

    @Test
    fun languageAndThemeChoicesApply() {
        val viewModel = openSettingsFromMore()
        assertEquals(LayoutDirection.Ltr, layoutDirectionOf("یادآوری تمرین"))

        tap("فارسی")
        assertEquals(AppLanguage.PERSIAN, viewModel.uiState.value.settings.language)
        assertEquals(LayoutDirection.Rtl, layoutDirectionOf("یادآوری تمرین"))

        tap("تیره")
        assertEquals(AppThemeMode.DARK, viewModel.uiState.value.settings.themeMode)
    }

    @Test
    fun workoutRemindersTurnOn() {
        val viewModel = openSettingsFromMore()
        assertFalse(viewModel.uiState.value.settings.workoutRemindersEnabled)

        tap("یادآوری تمرین")

        assertTrue(viewModel.uiState.value.settings.workoutRemindersEnabled)
        assertFalse(viewModel.uiState.value.settings.restDayRemindersEnabled)
    }
}
