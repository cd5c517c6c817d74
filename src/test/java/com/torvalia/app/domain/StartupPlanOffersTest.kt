/*
 * Tests PlanOfferCoordinator, which decides which plan offers appear at startup and records the
 * user's choices in AppSettings. startupDecision reads the saved offer states, whether a workout
 * program, food plan and profile exist, and the kinds already put off during the current run.
 * applyAction and markCompleted return updated settings, which the tests feed into the next
 * decision.
 */
package com.torvalia.app.domain

import com.torvalia.app.data.AppSettings
import com.torvalia.app.data.PlanOfferState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartupPlanOffersTest {
    private val coordinator = PlanOfferCoordinator()

    /**
     * The defaults describe a user with a profile, no plans and nothing put off yet. reminded
     * holds the kinds deferred in the current run.
     */
    private fun offers(
        settings: AppSettings,
        reminded: Set<PlanOfferKind> = emptySet(),
        hasWorkoutProgram: Boolean = false,
        hasFoodPlan: Boolean = false,
        hasProfile: Boolean = true,
    ) = coordinator.startupDecision(settings, hasWorkoutProgram, hasFoodPlan, hasProfile, reminded)

    @Test
    fun remindLaterHidesTheOfferUntilTheNextStartupAndDismissHidesItForGood() {
        val fresh = AppSettings()
        val first = offers(fresh)
        assertTrue(first.shouldShow)
        // Fresh settings offer the workout plan first and the food plan second.
        assertEquals(listOf(PlanOfferKind.WORKOUT, PlanOfferKind.FOOD), first.offers.map { it.kind })

        // Remind later on the workout offer, dismiss the food offer.
        val reminded = coordinator.applyAction(fresh, PlanOfferKind.WORKOUT, PlanOfferAction.REMIND_LATER)
        // Remind-later saves REMIND_NEXT_STARTUP. Passing WORKOUT as reminded hides it for this
        // run, which leaves only food.
        assertEquals(PlanOfferState.REMIND_NEXT_STARTUP, reminded.workoutPlanOfferState)
        assertEquals(listOf(PlanOfferKind.FOOD), offers(reminded, setOf(PlanOfferKind.WORKOUT)).offers.map { it.kind })
        val dismissed = coordinator.applyAction(reminded, PlanOfferKind.FOOD, PlanOfferAction.DISMISS_FOREVER)
        assertEquals(PlanOfferState.DISMISSED_FOREVER, dismissed.foodPlanOfferState)
        // With the workout offer put off for this run and food dismissed, nothing is left to show.
        assertFalse(offers(dismissed, setOf(PlanOfferKind.WORKOUT)).shouldShow)

        // Next startup: the reminded workout offer is back, the dismissed food offer is not.
        val nextStartup = offers(dismissed)
        // A new startup passes no reminded kinds, so the workout offer returns with its
        // REMIND_NEXT_STARTUP state, while food stays dismissed.
        assertEquals(
            listOf(StartupPlanOffer(PlanOfferKind.WORKOUT, PlanOfferState.REMIND_NEXT_STARTUP)),
            nextStartup.offers,
        )
    }

    @Test
    fun remindLaterForAllOffersLeavesNothingForThisRun() {
        val fresh = AppSettings()
        val shown = offers(fresh).offers
        // Applies remind-later to each shown offer in turn, feeding each step's settings into the
        // next.
        val settings = shown.fold(fresh) { value, offer ->
            coordinator.applyAction(value, offer.kind, PlanOfferAction.REMIND_LATER)
        }
        // In this run every offer was put off, so nothing shows. On the next startup, with no
        // reminded kinds, both return.
        assertFalse(offers(settings, shown.map { it.kind }.toSet()).shouldShow)
        assertEquals(2, offers(settings).offers.size)
    }

    @Test
    fun completedOffersAndExistingPlansAreNotOffered() {
        val completed = coordinator.markCompleted(AppSettings(), PlanOfferKind.WORKOUT)
        assertEquals(PlanOfferState.COMPLETED, completed.workoutPlanOfferState)
        assertEquals(listOf(PlanOfferKind.FOOD), offers(completed).offers.map { it.kind })
        // Existing plans suppress both offers even when the offer states are fresh.
        assertFalse(offers(AppSettings(), hasWorkoutProgram = true, hasFoodPlan = true).shouldShow)
        // A started but unfinished choice is offered again.
        val started = coordinator.applyAction(AppSettings(), PlanOfferKind.WORKOUT, PlanOfferAction.DO_IT)
        // DO_IT moves the offer to IN_PROGRESS, which is still offered, unlike the COMPLETED state
        // set by markCompleted.
        assertEquals(PlanOfferState.IN_PROGRESS, started.workoutPlanOfferState)
        assertTrue(offers(started).offers.any { it.kind == PlanOfferKind.WORKOUT })
    }

    @Test
    fun foodOfferNeedsAProfile() {
        // Without a profile only the workout offer is made.
        assertEquals(listOf(PlanOfferKind.WORKOUT), offers(AppSettings(), hasProfile = false).offers.map { it.kind })
    }
}
