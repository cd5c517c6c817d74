/*
 * Runs coach and gym flows against the backend stub through one client, switching the signed-in
 * user with signIn between steps. One test has a gym create an athlete who then sets a password
 * through the reset flow. Another has a coach send a routine encoded by CoachRoutineCodec to a
 * linked athlete. A third has an athlete find, choose and review a coach in the public listing.
 */
package com.torvalia.app.data

import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.RoutineItem
import com.torvalia.app.model.WeeklyProgram
import com.torvalia.app.model.WorkoutDay
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CoachAndMarketplaceTest : BackendStandInTest() {
    @Test
    fun gymAthleteSetsAPasswordThroughResetAndSignsIn() = runBlocking {
        // The gym account is added directly on the backend, then signed into with the shared
        // PASSWORD.
        backend.addGym("Gym Arya", "09122220001", PASSWORD)
        signIn("09122220001")

        val created = client.createAthleteForGym("09122220002", "Nima")
        // A created athlete has no usable password yet, so the test logs the gym out and sets one
        // through the reset flow.
        assertTrue(created.passwordSetupRequired)
        assertEquals("09122220002", created.athlete.phone)

        client.logout()
        val challenge = client.requestPasswordReset("09122220002")
        client.confirmPasswordReset("09122220002", challenge.challengeId, backend.passwordResetCode("09122220002")!!, PASSWORD)
        // The same athlete id shows that the reset gave a password to the created account and did
        // not make a new one.
        assertEquals(created.athlete.id, signIn("09122220002").id)
    }

    @Test
    fun programSentByTheCoachReachesTheAthlete() = runBlocking {
        val coach = register("09122220003", "Coach Arya", role = "coach")
        // The coach's coachCode links the athlete at registration; the coach-role account is
        // expected to have one.
        val athlete = register("09122220004", "Nima", coachCode = coach.coachCode!!)
        val program = WeeklyProgram().withRoutine(
            WorkoutDay.MONDAY,
            listOf(
                RoutineItem(
                    id = UUID.randomUUID().toString(),
                    exercise = ExerciseType.SQUAT,
                    reps = 10,
                    sets = 3,
                    repTargets = listOf(10, 8, 6),
                    weightTargetsKg = listOf(40.0, null, 50.0),
                ),
            ),
        )

        // Registering the athlete left the client signed in as the athlete, so the coach signs in
        // again before opening the panel.
        signIn("09122220003")
        assertEquals(listOf(athlete.id), client.fetchCoachPanel().athletes.map { it.id })
        client.saveCoachRoutine(athlete.id, CoachRoutineCodec.encodeForServer(program, "Strength block", "Rest 2 min"))

        signIn("09122220004")
        // decode returns null when the response holds no routine, hence the !!.
        val assigned = CoachRoutineCodec.decode(client.fetchAssignedCoachRoutine())!!
        // Equality covers the per-set targets, including the null weight in the middle.
        assertEquals(program, assigned.program)
        assertEquals("Strength block", assigned.title)
    }

    @Test
    fun athleteFindsChoosesAndReviewsACoach() = runBlocking {
        val coach = register("09122220005", "Coach Arya", role = "coach")
        register("09122220006", "Nima")

        // single() expects exactly one public coach in this test's fresh backend.
        val found = client.fetchPublicCoaches().single()
        assertEquals(coach.id, found.id)
        assertEquals("Coach Arya", client.fetchPublicCoach(found.id).coach.displayName)
        // A review before choosing the coach is refused with the app's message.
        assertEquals(
            "فقط ورزشکار متصل به این مربی می‌تواند نظر تأییدشده ثبت کند.",
            errorOf { client.submitCoachReview(found.id, 5, "Great", "Clear plans") }.message,
        )

        assertEquals(listOf(coach.id), client.chooseCoach(found.id).coachIds)
        // chooseCoach also updates the account held in the saved session.
        assertEquals(listOf(coach.id), client.getSavedSession()!!.account.coachIds)
        val detail = client.submitCoachReview(found.id, 5, "Great", "Clear plans")
        assertEquals(1, detail.coach.reviewCount)
        assertEquals(5.0, detail.coach.ratingAverage, 0.0)
        // The review counts as verified because the athlete is now linked to the coach.
        assertTrue(detail.reviews.single().verifiedClient)
    }
}
