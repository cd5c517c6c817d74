package com.torvalia.app

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.torvalia.app.data.TORVALIA_BACKEND_URL_PROPERTY
import com.torvalia.app.domain.FreeWorkoutPlans
import com.torvalia.app.model.WorkoutDay
import com.torvalia.app.ui.AppScreen
import com.torvalia.app.ui.GymViewModel
import com.torvalia.stubs.backend.BackendStub
import com.torvalia.stubs.keystore.AndroidKeyStoreStandIn
import com.torvalia.stubs.phone.PhoneScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The calendar screen of MainActivity, opened by its launch intent (as reminders do). */
@RunWith(RobolectricTestRunner::class)
class CalendarScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private lateinit var backend: BackendStub
    private lateinit var scenario: ActivityScenario<MainActivity>
    private lateinit var screen: PhoneScreen

    @Before
    fun setUp() {
        // Lifecycle keeps its AndroidViewModelFactory, and with it the application it was made with,
        // in a static; here each test is a new application in the same class loader.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
        AndroidKeyStoreStandIn.install()
        WorkManager.initialize(ApplicationProvider.getApplicationContext(), Configuration.Builder().build())
        backend = BackendStub.start()
        System.setProperty(TORVALIA_BACKEND_URL_PROPERTY, backend.baseUrl)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        screen = PhoneScreen(compose, scenario)
        // A fresh install is offered the store's automatic updates first.
        tap("فعلاً نه")
    }

    @After
    fun tearDown() {
        scenario.close()
        System.clearProperty(TORVALIA_BACKEND_URL_PROPERTY)
        backend.stop()
        WorkManagerImpl.setDelegate(null)
    }

    private fun viewModel(): GymViewModel {
        lateinit var viewModel: GymViewModel
        scenario.onActivity { viewModel = ViewModelProvider(it)[GymViewModel::class.java] }
        return viewModel
    }

    private fun tap(text: String) = assertTrue("$text not in ${screen.texts()}", screen.tap(text))

    private fun see(text: String) = assertTrue("$text not in ${screen.texts()}", screen.waitFor(text))

    @Test
    fun openCalendarIntentShowsTheWeekWithThePlannedExercises() {
        val viewModel = viewModel()
        scenario.onActivity { viewModel.applyFreeWorkoutPlan("starter_3_day") }
        scenario.close()
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
            .putExtra(MainActivity.EXTRA_OPEN_CALENDAR, true)
        scenario = ActivityScenario.launch(intent)
        screen = PhoneScreen(compose, scenario)

        assertEquals(AppScreen.CALENDAR, viewModel().uiState.value.screen)
        see("روند سلامت")
        see("دوشنبه")
        see(FreeWorkoutPlans.find("starter_3_day")!!.program.routineFor(WorkoutDay.MONDAY).first().displayTitle)
        screen.back()
        assertNotEquals(AppScreen.CALENDAR, viewModel().uiState.value.screen)
    }
}
