/*
 * Checks two ways into the calendar screen. A relaunch of MainActivity with the open-calendar
 * extra must land on the week showing the applied free plan's Monday exercise, and back must leave
 * the calendar. The health hub's timeline entry must list water logged on the food screen and hide
 * it once another category filter is chosen.
 */
package com.torvalia.app

import android.content.Intent
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.torvalia.app.domain.FreeWorkoutPlans
import com.torvalia.app.model.WorkoutDay
import com.torvalia.app.ui.AppScreen
import com.torvalia.stubs.phone.PhoneScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The calendar screen of MainActivity, opened by its launch intent (as reminders do). */
@RunWith(RobolectricTestRunner::class)
class CalendarScreenTest : AppOnPhoneTest() {
    @Test
    fun openCalendarIntentShowsTheWeekWithThePlannedExercises() {
        val viewModel = viewModel()
        scenario.onActivity { viewModel.applyFreeWorkoutPlan("starter_3_day") }
        // The first activity is closed and a new one launched with the extra, so the flag is read
        // at launch. The screen helper is rebuilt around the new scenario, and the view model is
        // looked up again from it.
        scenario.close()
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
            .putExtra(MainActivity.EXTRA_OPEN_CALENDAR, true)
        scenario = ActivityScenario.launch(intent)
        screen = PhoneScreen(compose, scenario)

        assertEquals(AppScreen.CALENDAR, viewModel().uiState.value.screen)
        see("روند سلامت")
        see("دوشنبه")
        // The expected title comes from the same free plan's Monday routine, so the check follows
        // the catalogue rather than a fixed string.
        see(FreeWorkoutPlans.find("starter_3_day")!!.program.routineFor(WorkoutDay.MONDAY).first().displayTitle)
        screen.back()
        assertNotEquals(AppScreen.CALENDAR, viewModel().uiState.value.screen)
    }

    @Test
    fun theHealthTimelineListsTheWaterLoggedAndFiltersByCategory() {
        val viewModel = openFromMore("غذا و آب")
        tap("افزودن آب")
        scenario.onActivity { viewModel.openPrimaryScreen(AppScreen.HEALTH) }
        // The timeline entry opens the calendar screen, where the 250 ml glass just logged appears
        // as a row that a different category filter removes.
        tap("Health timeline")

        assertEquals(AppScreen.CALENDAR, viewModel.uiState.value.screen)
        see("آب · 250 ml")
        tap("قند خون")
        assertFalse(screen.shows("آب · 250 ml"))
    }
}
