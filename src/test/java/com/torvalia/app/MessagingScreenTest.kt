/*
 * Tests direct messages and rooms through the UI while other accounts act directly on the backend
 * through backend.register and backend.call. Each test checks the text the UI shows in reply. It
 * then reads the result back from the backend or from uiState.messaging, so both the screen and
 * the stored state are covered. Room tests reach the coach role by registering a coach on the
 * backend and signing in with that account's phone number.
 */
package com.torvalia.app

import com.torvalia.app.ui.AppScreen
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Messages and rooms of MainActivity, with a second account on another phone (the backend stand-in). */
@RunWith(RobolectricTestRunner::class)
class MessagingScreenTest : AccountOnPhoneTest() {
    @Test
    fun aDirectMessageReachesTheOtherAccount() {
        // register returns the account's JSON; its token string later authorises backend calls
        // made as that user.
        val reza = backend.register("Reza", "09120000021")
        val viewModel = openFromMore("پیام‌ها و اتاق‌ها")
        assertEquals(AppScreen.MESSAGING, viewModel.uiState.value.screen)
        see("هنوز گفت‌وگویی ندارید")

        // A lowercase partial name must still find the account registered with a capitalised name.
        screen.type("جست‌وجوی کاربر", "rez")
        tap("Reza")
        see("اولین پیام را بفرستید.")
        screen.type("پیام", "Hi Reza, training at 6?")
        tapButton("ارسال")
        see("Hi Reza, training at 6?")

        // The threads are read as the receiving account, so the partner is the sender and the last
        // message is the typed text.
        val threads = backend.call("GET", "/v1/messages/direct", token = reza.getString("token")).getJSONArray("threads")
        assertEquals(1, threads.length())
        val thread = threads.getJSONObject(0)
        assertEquals("Sara", thread.getJSONObject("partner").getString("displayName"))
        assertEquals("Hi Reza, training at 6?", thread.getJSONObject("lastMessage").getString("body"))
    }

    @Test
    fun aCoachCreatesARoomAndPostsInIt() {
        backend.register("Coach Kian", "09120000031", role = "coach")
        val viewModel = signInInEnglish("09120000031")
        // openMessaging opens messaging directly for the signed-in coach, and the rooms tab starts
        // with its empty-state text.
        scenario.onActivity { viewModel.openMessaging() }
        tap("اتاق‌ها")
        see("اتاقی پیدا نشد")

        tap("اتاق جدید")
        screen.type("نام اتاق", "Morning runners")
        screen.type("توضیح", "5 km before work")
        tapButton("ساخت")
        see("اتاق ساخته شد.")
        see("Morning runners")

        screen.type("پیام اتاق", "First run at 7")
        tapButton("ارسال")
        see("First run at 7")
        // The !! fails the test if creating the room did not select it. The room must then hold
        // exactly one message, and the list exactly one room.
        val room = viewModel.uiState.value.messaging.selectedRoom!!
        assertEquals(listOf("First run at 7"), room.messages.map { it.body })
        assertEquals(listOf("Morning runners"), viewModel.uiState.value.messaging.rooms.map { it.name })
    }

    @Test
    fun aCoachInvitesAMemberWhoAcceptsAndKicksHim() {
        val kian = backend.register("Coach Kian", "09120000031", role = "coach")
        val reza = backend.register("Reza", "09120000021")
        // The room is created on the backend before the coach signs in, so it is already in the
        // room list when the app loads it.
        val roomId = backend.call(
            "POST", "/v1/rooms", JSONObject().put("name", "Morning runners").put("description", ""), kian.getString("token"),
        ).getJSONObject("room").getString("id")
        val viewModel = signInInEnglish("09120000031")
        scenario.onActivity { viewModel.openMessaging() }
        tap("اتاق‌ها")
        tap("Morning runners")

        screen.type("جستجوی کاربر برای دعوت", "rez")
        tapButton("دعوت")
        see("دعوت‌نامه ارسال شد.")
        see("Reza · دعوت\u200cشده")

        // The invited account accepts on the backend. The UI only shows the member status after
        // the refresh button reloads the room.
        backend.call("POST", "/v1/rooms/$roomId/join", token = reza.getString("token"))
        tapButton("تازه‌سازی")
        see("Reza · عضو")
        tapButton("اخراج")
        see("کاربر از اتاق خارج شد.")

        val members = backend.call("GET", "/v1/rooms/$roomId", token = kian.getString("token")).getJSONArray("members")
        // After the kick, the room's member list holds only the coach's own account id.
        assertEquals(listOf(kian.getJSONObject("account").getString("id")), (0 until members.length()).map { members.getJSONObject(it).getString("userId") })
    }

    @Test
    fun anInvitedAthleteAcceptsAndPosts() {
        val kian = backend.register("Coach Kian", "09120000031", role = "coach")
        val token = kian.getString("token")
        val roomId = backend.call("POST", "/v1/rooms", JSONObject().put("name", "Morning runners").put("description", ""), token)
            .getJSONObject("room").getString("id")
        val viewModel = registerInEnglish()
        // The coach's token invites the newly registered account, whose id is read from uiState;
        // the request body is an empty JSON object.
        backend.call("POST", "/v1/rooms/$roomId/invites/${viewModel.uiState.value.accountAuth.account!!.id}", JSONObject(), token)
        scenario.onActivity { viewModel.openMessaging() }
        tap("اتاق‌ها")
        tap("Morning runners")
        see("دعوت\u200cشده")

        tapButton("پذیرش دعوت")
        assertTrue(screen.type("پیام اتاق", "Count me in"))
        tapButton("ارسال")

        val messages = backend.call("GET", "/v1/rooms/$roomId", token = token).getJSONArray("messages")
        // The room's first message is the one the invited account posted after accepting, as seen
        // from the coach's side.
        assertEquals("Count me in", messages.getJSONObject(0).getString("body"))
    }
}
