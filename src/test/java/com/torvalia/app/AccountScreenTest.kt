/*
 * Drives the account screens of the running app against the local backend. Each test registers or
 * signs in, reaches the account screen or the account access screen, and acts through its buttons.
 * It then checks both GymViewModel's uiState and the backend's own replies from call. The backend
 * is changed directly to set up each case, through grantCredit, payForAds and addGym.
 * serverClockAheadMs moves the backend's clock so that a timed ad watch counts as finished without
 * waiting.
 */
package com.torvalia.app

import com.torvalia.app.ui.AppScreen
import com.torvalia.app.ui.GymViewModel
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The account screen of MainActivity, reached from the More menu after registering (phone 09120000001). */
@RunWith(RobolectricTestRunner::class)
class AccountScreenTest : AccountOnPhoneTest() {
    /**
     * Fails at once if the entry opens any screen other than ACCOUNT, so each test starts from a
     * known place.
     */
    private fun openAccountFromMore(): GymViewModel =
        openFromMore("حساب من").also { assertEquals(AppScreen.ACCOUNT, it.uiState.value.screen) }

    @Test
    fun showsStatusAndCreditAndSyncsNow() {
        val viewModel = openAccountFromMore()
        see("وضعیت حساب: فعال")
        see("موجودی اعتبار: 0 ریال")

        // Credit granted on the backend is expected on screen after the refresh button, and the
        // balance is written with a thousands separator: 50000 shows as 50,000.
        backend.grantCredit("09120000001", 50_000)
        tap("تازه‌سازی موجودی")
        see("موجودی اعتبار: 50,000 ریال")

        tap("همگام‌سازی اکنون")
        see("همگام‌سازی انجام شد")
        assertEquals(false, viewModel.uiState.value.accountAuth.isSyncing)
    }

    @Test
    fun logOutGoesBackToAccountAccess() {
        val viewModel = openAccountFromMore()
        // Checked before sign-out, so the later assertFalse shows that signing out turned the
        // assistant off, not that it was never on.
        assertTrue(viewModel.uiState.value.assistantChat.isConfigured)

        tap("خروج از حساب روی این گوشی")

        assertEquals(AppScreen.ACCOUNT_ACCESS, viewModel.uiState.value.screen)
        assertNull(viewModel.uiState.value.accountAuth.account)
        // Signed out, the AI services count as not set up again.
        assertFalse(viewModel.uiState.value.assistantChat.isConfigured)
        see("ورود")
        // The guest's sign-up hint and privacy note.
        see("شماره موبایل شناسه یکتای حساب شماست.")
        see("رمز عبور برای ورود امن به سرور ارسال می‌شود")
    }

    @Test
    fun deletionRefusesAWrongPasswordAndDeletesWithItsOwn() {
        val viewModel = openAccountFromMore()
        // The confirmation word is typed correctly and the password is not, so the refusal and its
        // message can be traced to the password alone.
        screen.type("تایید حذف", "DELETE")
        screen.type("رمز عبور فعلی", "not-my-password")
        tapButton("حذف دائمی حساب")

        see("حذف حساب انجام نشد")
        assertEquals("شماره موبایل یا رمز عبور درست نیست.", viewModel.uiState.value.accountAuth.errorMessage)
        assertNotNull(viewModel.uiState.value.accountAuth.account)

        screen.type("رمز عبور فعلی", "correct-horse-1")
        // Editing the password clears the error.
        assertNull(viewModel.uiState.value.accountAuth.errorMessage)
        tapButton("حذف دائمی حساب")

        assertEquals(AppScreen.WELCOME, viewModel.uiState.value.screen)
        // A login with the old password now fails with invalid_credentials. This shows the account
        // is gone on the backend, not merely signed out on the phone.
        val login = backend.call(
            "POST",
            "/v1/auth/login",
            JSONObject().put("phone", "09120000001").put("password", "correct-horse-1"),
        )
        assertEquals("invalid_credentials", login.getJSONObject("error").getString("code"))
    }

    @Test
    fun deletesTheServerCopyAndKeepsThePhoneCopy() {
        val viewModel = openAccountFromMore()
        // Syncing first puts a copy on the server, so the later not-found reply shows a deletion
        // rather than an account that never had data.
        tap("همگام‌سازی اکنون")
        see("همگام‌سازی انجام شد")
        // A second session, logged in directly on the backend, reads the server copy apart from
        // the phone's own session.
        val token = backend.call(
            "POST",
            "/v1/auth/login",
            JSONObject().put("phone", "09120000001").put("password", "correct-horse-1"),
        ).getString("token")
        assertNotNull(backend.call("GET", "/v1/account/data", token = token).optJSONObject("data"))

        tap("حذف داده‌های سرور")
        see("داده‌های سرور حذف شوند؟")
        tap("حذف از سرور")

        see("از سرور حذف شدند؛ نسخه محلی گوشی باقی است.")
        assertEquals(
            "account_data_not_found",
            backend.call("GET", "/v1/account/data", token = token).getJSONObject("error").getString("code"),
        )
        assertNotNull(viewModel.uiState.value.accountAuth.account)
    }

    @Test
    fun aRewardedAdWatchedOnTheAccountAccessScreenRaisesTheBalance() {
        // The backend is funded for 20,000 rials of ads, which is the amount the offer button and
        // the claim button are expected to name.
        backend.payForAds(20_000)
        val viewModel = registerInEnglish()
        // Back from the interview to the account welcome, which opens the signed-in account access screen.
        screen.back()
        tap("Manage account")
        assertEquals(AppScreen.ACCOUNT_ACCESS, viewModel.uiState.value.screen)

        tap("تماشای تبلیغ: 20,000 ریال اعتبار")
        see("دریافت 20,000 ریال اعتبار")
        // The ad's watch time passes on the server's clock before the claim.
        serverClockAheadMs = viewModel.uiState.value.accountAuth.rewardedAd.offer!!.watchDurationMs
        tap("دریافت 20,000 ریال اعتبار")

        see("20,000 ریال اعتبار اضافه شد.")
        see("موجودی اعتبار: 20,000 ریال")
    }

    @Test
    fun aRewardedAdWatchedOnTheAccountScreenOfTheHeaderRaisesTheBalance() {
        backend.payForAds(20_000)
        val viewModel = registerInEnglish()
        // openPrimaryScreen runs inside onActivity, and the header's avatar button, labelled with
        // the initial S, then opens the account menu.
        scenario.onActivity { viewModel.openPrimaryScreen(AppScreen.TODAY) }
        tapExactly("S")
        tap("Account and privacy")
        assertEquals(AppScreen.ACCOUNT, viewModel.uiState.value.screen)

        tap("تماشای تبلیغ: 20,000 ریال اعتبار")
        see("دریافت 20,000 ریال اعتبار")
        serverClockAheadMs = viewModel.uiState.value.accountAuth.rewardedAd.offer!!.watchDurationMs
        tap("دریافت 20,000 ریال اعتبار")

        see("20,000 ریال اعتبار اضافه شد.")
        see("موجودی اعتبار: 20,000 ریال")
    }

    @Test
    fun aGymAccountCreatesAnAthlete() {
        // The gym account is created on the backend only, and signing in as it gives the account
        // screen its athlete-creation form.
        backend.addGym("Gym Arya", "09120000041", "another-pass-1")
        val viewModel = signInInEnglish("09120000041")
        scenario.onActivity { viewModel.openAccount() }
        see("ساخت حساب ورزشکار")

        screen.type("شماره موبایل ورزشکار", "09120000042")
        screen.type("نام نمایشی", "Nima")
        tapButton("ساخت حساب")

        see("حساب 09120000042 ساخته شد. ورزشکار باید از فراموشی رمز برای ساخت رمز استفاده کند.")
        // Registering the athlete's number again returns phone_in_use, which shows the gym's
        // request created that account on the backend.
        val again = backend.register("Nima", "09120000042")
        assertEquals("phone_in_use", again.getJSONObject("error").getString("code"))
    }
}
