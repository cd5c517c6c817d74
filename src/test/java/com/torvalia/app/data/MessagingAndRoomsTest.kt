/*
 * Exercises direct messages and rooms across accounts through the client from the base test class.
 * The signed-in account is switched between steps, so each side is checked from its own view.
 */
package com.torvalia.app.data

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MessagingAndRoomsTest : BackendStandInTest() {
    @Test
    fun directMessageReachesTheOtherAccount() = runBlocking {
        val sara = register("09123330001", "Sara")
        register("09123330002", "Nima")

        // A lowercase fragment of a display name is enough to find exactly one account.
        val found = client.searchMessageUsers("sar").single()
        assertEquals(sara.id, found.id)
        val thread = client.openDirectThread(found.id).thread
        // The body is sent with leading and trailing spaces, and the recipient reads it back
        // trimmed.
        client.sendDirectMessage(thread.id, "  سلام سارا  ")

        signIn("09123330001")
        assertEquals("سلام سارا", client.listDirectThreads().single().lastMessage!!.body)
        assertEquals(listOf("سلام سارا"), client.getDirectThread(thread.id).messages.map { it.body })
    }

    @Test
    fun invitedAthleteAcceptsAndPostsInTheRoom() = runBlocking {
        register("09123330003", "Coach Arya", role = "coach")
        val nima = register("09123330004", "Nima")

        signIn("09123330003")
        val room = client.createRoom("Morning runners", "5 km before work").room
        client.inviteRoomMember(room.id, nima.id)

        signIn("09123330004")
        // Room search matches a lowercase word against the title, and a pending invite shows as
        // one the athlete can accept.
        assertTrue(client.listRooms("morning").single().canAcceptInvite)
        // Until the invite is accepted, posting fails with the client's membership error message.
        assertEquals(
            "برای ارسال پیام باید عضو فعال اتاق باشید.",
            errorOf { client.sendRoomMessage(room.id, "Hi all") }.message,
        )
        // Requesting to join while an invite is pending makes the membership active straight away.
        assertEquals("active", client.requestRoomJoin(room.id).room.membershipStatus)
        client.sendRoomMessage(room.id, "Hi all")

        signIn("09123330003")
        val seen = client.getRoom(room.id)
        // Two members are expected: the coach who created the room and the athlete who accepted.
        assertEquals(2, seen.room.memberCount)
        assertEquals(listOf("Hi all"), seen.messages.map { it.body })
    }
}
