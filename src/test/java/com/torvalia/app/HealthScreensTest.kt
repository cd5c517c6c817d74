/*
 * Drives the health hub's detail screens for an account made by registerInEnglish. It covers
 * medicines with a dose and deactivation, the daily check-in, and measurements typed or spoken as
 * text and parsed into blood pressure. It also covers the recovery view and the connected-health
 * screen. openHealth waits for the hub's medicines entry so every test starts on a rendered hub.
 * Results are read back from the personal health and food-water state of the view model.
 */
package com.torvalia.app

import android.content.Intent
import android.speech.RecognizerIntent
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import com.torvalia.app.data.HealthConnectManager
import com.torvalia.app.model.MedicineDoseStatus
import com.torvalia.app.ui.AppScreen
import com.torvalia.app.ui.GymViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The health hub's detail screens of MainActivity, for a signed-in account. */
@RunWith(RobolectricTestRunner::class)
class HealthScreensTest : AppOnPhoneTest() {
    private fun openHealth(): GymViewModel {
        val viewModel = registerInEnglish()
        scenario.onActivity { viewModel.openPrimaryScreen(AppScreen.HEALTH) }
        // Waiting for this label ensures the hub has rendered before a test taps into it.
        see("Medicines")
        return viewModel
    }

    @Test
    fun metforminIsAddedItsDoseTakenAndItIsDeactivated() {
        val viewModel = openHealth()
        tap("Medicines")
        assertTrue(screen.type("Medicine name", "Metformin"))
        assertTrue(screen.type("Strength", "500 mg"))
        assertTrue(screen.type("Dose", "1 tablet"))
        // The times field takes HH:mm text; the single 08:00 becomes the medicine's one time of
        // day and later the dose's scheduled time.
        assertTrue(screen.type("Daily times (HH:mm)", "08:00"))
        tapExactly("Save medicine")
        val medicine = viewModel.uiState.value.personalHealth.medicines.single()
        assertEquals(listOf("08:00"), medicine.timesOfDay)

        tapExactly("Record dose")
        tapExactly("Save dose")
        val event = viewModel.uiState.value.personalHealth.doseEvents.single()
        assertEquals(MedicineDoseStatus.TAKEN, event.status)
        assertEquals("08:00", event.scheduledTime)

        tapExactly("View and record doses")
        tapExactly("Deactivate")
        // Deactivating keeps the medicine in the list with active false rather than removing it,
        // which the history label then shows.
        assertFalse(viewModel.uiState.value.personalHealth.medicines.single().active)
        tapExactly("Back")
        see("Inactive · history retained")
        // The hub counts active medicines only.
        screen.back()
        see("Add your medicines and instructions")
    }

    @Test
    fun theDailyCheckInIsSaved() {
        val viewModel = openHealth()
        scenario.onActivity { viewModel.openHealthDestination(AppScreen.DAILY_CHECK_IN) }
        // The check-in screen scrolls, so each tagged control is first scrolled into view inside
        // it. The UI is settled after each click so the review and save steps exist before they
        // are tapped.
        listOf("check-in-sleep-good", "check-in-energy-high", "check-in-soreness-none", "check-in-review", "check-in-save").forEach { tag ->
            compose.onNodeWithTag("daily-check-in-screen").performScrollToNode(hasTestTag(tag))
            compose.onNodeWithTag(tag).performClick()
            screen.settle()
        }
        val checkIn = viewModel.uiState.value.personalHealth.checkIns.single()
        assertEquals("good", checkIn.sleepQuality)
    }

    @Test
    fun bloodPressureTypedAsTextBecomesARecordThatIsListedAndDeleted() {
        val viewModel = openHealth()
        tap("Measurements & labs")
        assertTrue(screen.type("Measurement text", "blood pressure 120/80"))
        // Reading the values parses the text into systolic 120 and diastolic 80, which the saved
        // measurement and its 120/80 mmHg label both carry.
        tapExactly("Read values")
        tapExactly("Save measurement")

        val measurement = viewModel.uiState.value.foodWaterLog.healthMeasurements.single()
        assertEquals(120, measurement.systolicMmhg)
        assertEquals(80, measurement.diastolicMmhg)
        see("120/80 mmHg")
        tapExactly("Delete")
        assertTrue(viewModel.uiState.value.foodWaterLog.healthMeasurements.isEmpty())
    }

    @Test
    fun theRecoveryViewShowsEveryMuscleRecoveredWithoutTraining() {
        openHealth()
        tap("Muscle recovery")
        see("No training in the last two weeks")
    }

    @Test
    fun connectedHealthShowsThatHealthConnectIsUnavailableHere() {
        val viewModel = openHealth()
        scenario.onActivity {
            // Turning steps on in settings makes the hub's activity entry open the
            // connected-health screen, which reports Health Connect unavailable because no client
            // is set up in this class.
            viewModel.updateSettings(
                viewModel.uiState.value.settings.copy(
                    healthConnectEnabled = true,
                    healthConnectEnabledFeatures = setOf(HealthConnectManager.FEATURE_STEPS),
                )
            )
        }
        tap("Activity & sleep")
        assertEquals(AppScreen.CONNECTED_HEALTH, viewModel.uiState.value.screen)
        see("Health Connect is unavailable on this device.")
    }

    @Test
    fun aSpokenMeasurementFillsTheTextAndIsRead() {
        val viewModel = openHealth()
        tap("Measurements & labs")
        installSpeechRecogniser()
        tapExactly("Speak")
        // The recogniser's single result fills the measurement text, and reading it gives a
        // systolic value of 130.
        answer(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("blood pressure 130/85")))
        see("blood pressure 130/85")
        tapExactly("Read values")
        tapExactly("Save measurement")
        assertEquals(130, viewModel.uiState.value.foodWaterLog.healthMeasurements.single().systolicMmhg)
    }
}
