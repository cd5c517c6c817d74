/*
 * Registers a new account, opens each information screen from the More menu and checks both the
 * view model's current screen and the texts shown. Each test starts from openFromMore, so
 * registration and the switch to Today come first. The back gesture or the screen's own close
 * button then has to land on MORE again.
 */
package com.torvalia.app

import com.torvalia.app.ui.AppScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The help, about, tutorial and start guide screens, opened from the More menu of MainActivity. */
@RunWith(RobolectricTestRunner::class)
class AboutAndHelpScreensTest : AppOnPhoneTest() {
    @Test
    fun helpShowsSupportAndSearchAndBackReturnsToMore() {
        val viewModel = openFromMore("راهنما و پرسش‌های متداول")

        assertEquals(AppScreen.HELP, viewModel.uiState.value.screen)
        see("برای پشتیبانی از بخش حساب من استفاده کنید.")
        // The assertion fails if typing into the help search field does not succeed, and the query
        // zzz is expected to match no entry, so the no-results hint must follow.
        assertTrue(screen.type("در راهنما جست‌وجو کنید", "zzz"))
        see("موردی با این جست‌وجو پیدا نشد. عبارت کوتاه‌تری امتحان کنید.")
        screen.back()
        assertEquals(AppScreen.MORE, viewModel.uiState.value.screen)
    }

    @Test
    fun aboutShowsTheProductCardAndWhatTheAppHolds() {
        val viewModel = openFromMore("درباره WellO")

        assertEquals(AppScreen.ABOUT, viewModel.uiState.value.screen)
        see("اطلاعات محصول")
        // The product card is expected to show the version text 1.1.1.
        see("1.1.1")
        see("چه چیزهایی در برنامه هست؟")
    }

    @Test
    fun theTutorialAndTheStartGuideOpenFromMoreAndClose() {
        val viewModel = openFromMore("آموزش کامل برنامه")

        assertEquals(AppScreen.TUTORIAL, viewModel.uiState.value.screen)
        see("آموزش کامل WellO")
        see("این آموزش جایگزین مربی حضوری یا ارزیابی پزشکی نیست.")
        tap("بازگشت")
        assertEquals(AppScreen.MORE, viewModel.uiState.value.screen)

        // After the tutorial closes, the start guide entry is tapped on the same More menu without
        // opening it again.
        tap("شروع و آماده‌سازی")
        assertEquals(AppScreen.START_GUIDE, viewModel.uiState.value.screen)
        see("راهنمای شروع")
        for (text in listOf("مرز ایمنی", "مفاهیم اصلی", "RIR", "هشدار فرم", "زاویهٔ دوربین برای حرکت‌ها")) see(text)
        tap("بستن")
        assertEquals(AppScreen.MORE, viewModel.uiState.value.screen)
    }
}
