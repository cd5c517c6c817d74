/*
 * Registers a coach and an athlete on the backend, linked by the coach's referral code, and signs
 * in as the coach. It sends the athlete a titled program with notes through the chat tab's coach
 * panel and its confirmation dialog. It then reads the athlete's coach routine back from the
 * backend using the athlete's own token.
 */
package com.torvalia.app

import com.torvalia.app.ui.AppScreen
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The coach panel, shown in the chat tab of a coach account, with an athlete on another phone. */
@RunWith(RobolectricTestRunner::class)
class CoachPanelScreenTest : AccountOnPhoneTest() {
    @Test
    fun listsTheCoachsAthletesAndSendsOneAProgram() {
        val coach = backend.register("Coach Kian", "09120000031", role = "coach")
        val code = coach.getJSONObject("account").getString("coachCode")
        // Passing the code taken from the coach's registration response is what links this athlete
        // to the coach, so the athlete is listed in the panel.
        val nima = backend.register("Nima", "09120000032", coachCode = code)
        val viewModel = signInInEnglish("09120000031")
        scenario.onActivity { viewModel.openAssistantChat() }
        assertEquals(AppScreen.CHAT, viewModel.uiState.value.screen)
        see("پنل مربی")
        see("کد معرفی: $code")

        tap("Nima")
        screen.type("عنوان برنامه", "Base week")
        screen.type("یادداشت برای ورزشکار", "Easy pace")
        tapButton("ارسال برنامه")
        see("ارسال برنامه برای ورزشکار؟")
        tapButton("تأیید و ارسال")
        see("برنامه برای Nima ارسال و در سابقه ثبت شد.")

        val routine = backend.call("GET", "/v1/account/coach-routine", token = nima.getString("token")).getJSONObject("routine")
        assertEquals("Base week", routine.getString("title"))
        assertEquals("Easy pace", routine.getString("notes"))
    }
}
