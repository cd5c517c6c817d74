/*
 * Drives MainActivity from its first launch: the welcome screen's language choice and layout
 * direction, registration and onboarding up to Today, bottom navigation, the header and More
 * menus, and launch intents. Tests that need an account call registerInEnglish, then move between
 * screens through the view model inside scenario.onActivity, so those calls run on the activity's
 * thread. After each tap or back, the test reads uiState.value.screen to confirm where the app is.
 */
package com.torvalia.app

import android.content.Intent
import androidx.compose.ui.unit.LayoutDirection
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.torvalia.app.ui.AppScreen
import com.torvalia.stubs.phone.PhoneScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** MainActivity as a fresh install, with the backend stand-in, walked through its screens. */
@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest : AppOnPhoneTest() {
    @Test
    fun freshInstallShowsTheWelcomeScreen() {
        see("WellO")
        see("English")
        see("زبان برنامه را انتخاب کنید")
        // The welcome screen starts right-to-left; the next test checks that choosing English
        // turns the same title left-to-right.
        assertEquals(LayoutDirection.Rtl, layoutDirectionOf("WellO"))
    }

    @Test
    fun choosingEnglishSwitchesToEnglishLeftToRight() {
        tap("English")

        see("Choose the app language")
        // The Persian prompt must disappear, not just appear alongside the English one.
        assertFalse(screen.shows("زبان برنامه را انتخاب کنید"))
        assertEquals(LayoutDirection.Ltr, layoutDirectionOf("WellO"))
    }

    @Test
    fun registeringAndWalkingTheOnboardingReachesToday() {
        registerInEnglish()
        // The plan offers: a workout plan (a free one), then a food plan (none).
        walkManualProfileToTheFoodPlans()
        // After the food-plan choice, two Next taps and Go to Today finish onboarding. Today is
        // recognised by its Start workout text and Monday.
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
        // Today is opened through the view model, not the bottom bar, so back from Health has a
        // known screen to return to.
        scenario.onActivity { viewModel.openPrimaryScreen(AppScreen.TODAY) }
        see("Weekly plan")

        tap("Health")
        assertEquals(AppScreen.HEALTH, viewModel.uiState.value.screen)
        screen.back()
        assertEquals(AppScreen.TODAY, viewModel.uiState.value.screen)
        see("Weekly plan")
    }

    @Test
    fun theMainTabsHeaderMenuOpensThePublicProfile() {
        val viewModel = registerInEnglish()
        scenario.onActivity { viewModel.openPrimaryScreen(AppScreen.FOOD_WATER) }

        // tapExactly matches the whole text, so only the single-letter header button is hit, not
        // any text that contains the letter.
        tapExactly("S")
        tap("Public profile")

        assertEquals(AppScreen.PUBLIC_PROFILE, viewModel.uiState.value.screen)
        see("Sara")
        screen.back()
        // Back from the public profile returns to the tab it was opened from, not to Today.
        assertEquals(AppScreen.FOOD_WATER, viewModel.uiState.value.screen)
    }

    @Test
    fun theMoreMenuListsItsEntries() {
        val viewModel = registerInEnglish()
        scenario.onActivity { viewModel.openPrimaryScreen(AppScreen.TODAY) }
        tapMore()

        for (entry in listOf("حساب من", "پروفایل بدنسازی", "فروشگاه و اعتبار مصرفی", "پیام‌ها و اتاق‌ها", "روند پیشرفت",
            "تاریخچه تمرین", "دفتر بدن", "غذا و آب", "مربی هوشمند", "ویدئوهای تمرین", "شروع و آماده‌سازی",
            "راهنما و پرسش‌های متداول", "آموزش کامل برنامه", "درباره WellO", "تنظیمات")) {
            // Each entry gets up to one second to appear, and the entry text is the assertion
            // message, so a failure names the missing entry.
            assertTrue(entry, screen.waitFor(entry, timeoutMs = 1_000))
        }
    }

    @Test
    fun launchIntentsOpenTheCalendarAndTheUpdateOffer() {
        // The running scenario is closed so the launch with extras replaces it, and screen is
        // rebuilt over the new scenario before any check.
        scenario.close()
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
            .putExtra(MainActivity.EXTRA_OPEN_CALENDAR, true)
            .putExtra(MainActivity.EXTRA_OPEN_UPDATE, true)
            .putExtra(MainActivity.EXTRA_UPDATE_VERSION_CODE, 7L)
        scenario = ActivityScenario.launch(intent)
        screen = PhoneScreen(compose, scenario)

        // Both extras take effect together: the calendar becomes the screen, and the update offer
        // shows version code 7 from the long extra. Dismissing the offer removes its title.
        assertEquals(AppScreen.CALENDAR, viewModel().uiState.value.screen)
        assertTrue(screen.waitFor("نسخهٔ 7 آماده است."))
        tap("بعداً")
        assertFalse(screen.shows("نسخهٔ جدید WellO"))
    }
}
