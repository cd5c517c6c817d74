package com.torvalia.app

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.torvalia.app.ui.AppScreen
import com.torvalia.app.ui.GymViewModel
import com.torvalia.stubs.backend.BackendStub
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue

/** A call to the backend stand-in as another phone would make it; the reply's JSON (error replies too). */
internal fun BackendStub.call(method: String, path: String, body: JSONObject? = null, token: String? = null): JSONObject {
    val connection = URL(baseUrl + path).openConnection() as HttpURLConnection
    connection.requestMethod = method
    token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
    if (body != null) {
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(body.toString().toByteArray()) }
    }
    val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
    return JSONObject(stream.bufferedReader().use { it.readText() })
}

/** Registers an account on another phone; its session (token and account). */
internal fun BackendStub.register(name: String, phone: String, role: String = "athlete", coachCode: String = ""): JSONObject =
    call(
        "POST",
        "/v1/auth/register",
        JSONObject().put("displayName", name).put("phone", phone).put("password", "another-pass-1")
            .put("role", role).put("coachCode", coachCode),
    )

/** MainActivity tests that also act as other phones on the backend stand-in. */
abstract class AccountOnPhoneTest : AppOnPhoneTest() {
    /** Taps the first clickable node whose whole text is [text] (where other texts contain it too). */
    protected fun tapButton(text: String) {
        assertTrue("$text not in ${screen.texts()}", screen.waitFor(text))
        compose.onAllNodes(hasText(text) and hasClickAction()).onFirst()
            .also { runCatching { it.performScrollTo() } }.performClick()
        screen.settle()
    }

    /** Chooses English on the welcome screen and signs in on the account access screen. */
    protected fun signInInEnglish(phone: String, password: String = "another-pass-1"): GymViewModel {
        tap("English")
        tap("Continue")
        val viewModel = viewModel()
        assertEquals(AppScreen.ACCOUNT_ACCESS, viewModel.uiState.value.screen)
        assertTrue(screen.type("شماره موبایل", phone))
        assertTrue(screen.type("رمز عبور", password))
        tapButton("ورود")
        return viewModel
    }
}
