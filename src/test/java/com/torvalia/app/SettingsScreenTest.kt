package com.torvalia.app

import androidx.compose.ui.unit.LayoutDirection
import com.torvalia.app.data.AppLanguage
import com.torvalia.app.data.AppThemeMode
import com.torvalia.app.ui.AppScreen
import com.torvalia.app.ui.GymViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The settings screen of MainActivity, reached from the More menu. */
@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest : AppOnPhoneTest() {
    /** Registers in English, then opens Settings from the More menu. */
    private fun openSettingsFromMore(): GymViewModel =
        openFromMore("تنظیمات").also { assertEquals(AppScreen.SETTINGS, it.uiState.value.screen) }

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
