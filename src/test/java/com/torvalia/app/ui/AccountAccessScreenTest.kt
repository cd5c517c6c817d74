/*
 * Drives the account screen with Compose UI tests. Every callback appends a line to calls, so each
 * test can assert which actions reached the caller, in what order and with what arguments. state
 * holds the AccountAuthUiState the screen shows. Because it is a mutableStateOf read inside
 * setContent, assigning it mid-test recomposes the screen the way a view model update would. Nodes
 * are found by their displayed labels, so changing a label's text breaks these lookups.
 */
package com.torvalia.app.ui

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.torvalia.app.data.TorvaLiaAccount
import com.torvalia.app.model.WellnessJournal
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The 3000dp-tall screen qualifier gives the forms room to lay out in full.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w420dp-h3000dp")
class AccountAccessScreenTest {
    private val compose = createComposeRule()

    /**
     * The compose rule is not registered by itself. It runs inside the chain from
     * withComposeActivity, which registers the activity first.
     */
    @get:Rule
    val rules = withComposeActivity(compose)

    /**
     * Ordered log of every callback fired. An empty list means the screen sent nothing.
     */
    private val calls = mutableListOf<String>()
    private val state = mutableStateOf(AccountAuthUiState())

    /**
     * Callbacks the tests don't check, such as onClearError, record nothing.
     */
    private fun showScreen() {
        compose.setContent {
            AccountAccessScreen(
                state = state.value,
                journal = WellnessJournal(),
                backEnabled = false,
                onBack = { calls += "back" },
                onLogin = { phone, password -> calls += "login $phone $password" },
                onRegister = { name, phone, password, role, code -> calls += "register $name $phone $password $role [$code]" },
                onRequestPasswordReset = { calls += "reset $it" },
                onConfirmPasswordReset = { phone, challenge, code, password -> calls += "confirm $phone $challenge $code $password" },
                onClearPasswordReset = { calls += "clear" },
                onClearError = {},
                onLogout = { calls += "logout" },
                onDeleteAccount = { calls += "delete $it" },
                onOpenShop = { calls += "shop" },
                onStartRewardedAd = { calls += "ad" },
                onCompleteRewardedAd = { calls += "claim" },
            )
        }
    }

    @Test
    fun loginSendsOnlyAValidIranianNumber() {
        showScreen()
        // A five-digit number fails validation: the error text appears and calls stays empty, so
        // onLogin is never invoked.
        compose.onNodeWithText("شماره موبایل").performTextInput("12345")
        compose.onNodeWithText("رمز عبور").performTextInput("secretpass1")
        compose.onNodeWithText("ورود").performClick()
        compose.onNodeWithText("شماره موبایل ایرانی معتبر وارد کنید.").assertExists()
        assertEquals(emptyList<String>(), calls)

        // With spaces and a hyphen the number is accepted, and the screen passes it to onLogin
        // exactly as typed.
        compose.onNodeWithText("شماره موبایل").performTextReplacement(" 0912 345-6789")
        compose.onNodeWithText("ورود").performClick()
        assertEquals(listOf("login 0912 345-6789 secretpass1"), calls)
    }

    @Test
    fun coachRegistrationClearsTheInviteCodeAndSendsTheRole() {
        showScreen()
        // The first click on this label switches to the registration form, and the later click on
        // the same label submits it.
        compose.onNodeWithText("ساخت حساب").performClick()
        compose.onNodeWithText("نام نمایشی").performTextInput(" Sara ")
        compose.onNodeWithText("کد معرفی مربی (اختیاری)").performTextInput("ab-12")
        // Choosing the coach role after typing an invite code clears the code, so the register
        // call ends with empty brackets.
        compose.onNodeWithText("مربی").performClick()
        compose.onNodeWithText("شماره موبایل").performTextInput("09123456789")
        // A five-character password is refused and nothing is sent.
        compose.onNodeWithText("رمز عبور").performTextInput("short")
        compose.onNodeWithText("ساخت حساب").performClick()
        assertEquals(emptyList<String>(), calls)

        compose.onNodeWithText("رمز عبور").performTextReplacement("secretpass1")
        compose.onNodeWithText("ساخت حساب").performClick()
        // The display name arrives trimmed, and the role as coach.
        assertEquals(listOf("register Sara 09123456789 secretpass1 coach []"), calls)
    }

    @Test
    fun passwordResetRequestsACodeThenConfirmsWithTheChallenge() {
        showScreen()
        // Opening the reset flow fires onClearPasswordReset, which is why the expected calls start
        // with clear.
        compose.onNodeWithText("فراموشی رمز عبور").performClick()
        compose.onNodeWithText("شماره موبایل").performTextInput("09123456789")
        compose.onNodeWithText("ارسال کد بازیابی").performClick()
        // Assigning state plays the caller's answer to the reset request, giving the screen a
        // challenge id and phone to confirm against.
        state.value = AccountAuthUiState(passwordResetChallengeId = "ch-1", passwordResetPhone = "09123456789")
        compose.onNodeWithText("کد پیامک‌شده").performTextInput("123456")
        compose.onNodeWithText("رمز عبور جدید").performTextInput("newsecret12")
        // The mismatched repeat blocks the first submit. Only the second submit, with matching
        // passwords, sends confirm with phone, challenge id, code and new password.
        compose.onNodeWithText("تکرار رمز عبور جدید").performTextInput("newsecret1")
        compose.onNodeWithText("تغییر رمز عبور").performClick()
        compose.onNodeWithText("تکرار رمز عبور جدید").performTextReplacement("newsecret12")
        compose.onNodeWithText("تغییر رمز عبور").performClick()

        assertEquals(listOf("clear", "reset 09123456789", "confirm 09123456789 ch-1 123456 newsecret12"), calls)
    }

    @Test
    fun deletionNeedsThePasswordAndTheExactConfirmation() {
        // A signed-in account makes the screen show the account view with its delete controls.
        state.value = AccountAuthUiState(account = TorvaLiaAccount(id = "a1", phone = "09123456789", displayName = "Sara", createdAt = 0L))
        showScreen()
        // Matching text plus a click action selects the button rather than another node with the
        // same text.
        val deleteButton = compose.onNode(hasText("حذف دائمی حساب") and hasClickAction())
        compose.onNodeWithText("رمز عبور فعلی").performTextInput("secretpass1")
        // Lower-case delete leaves the button disabled. Only the exact upper-case DELETE enables
        // it, and onDeleteAccount receives the current password.
        compose.onNodeWithText("تایید حذف").performTextInput("delete")
        deleteButton.assertIsNotEnabled()

        compose.onNodeWithText("تایید حذف").performTextReplacement("DELETE")
        deleteButton.performClick()
        assertEquals(listOf("delete secretpass1"), calls)
    }
}
