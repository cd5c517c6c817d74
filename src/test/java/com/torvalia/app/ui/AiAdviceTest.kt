/*
 * Runs the view model's AI features end to end against the backend from ViewModelOnBackendTest:
 * meal estimates, food and water advice, the weekly review, lab report and body photo checks, the
 * assistant chat and coach speech. Each test signs in with or without credit, starts a job, and
 * waits with awaitState until the matching state leaves Loading. It then casts that state to
 * Ready, so a job that ends any other way throws and fails the test. Saved results are read back
 * through newViewModel() to show they outlive the first view model.
 */
package com.torvalia.app.ui

import android.graphics.Bitmap
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Base64
import androidx.test.core.app.ApplicationProvider
import com.torvalia.app.data.AppSettings
import com.torvalia.app.domain.AiFoodWaterAdviceState
import com.torvalia.app.domain.AiNutritionEstimateState
import com.torvalia.app.domain.AiWeeklyReviewState
import com.torvalia.app.domain.LabReportExtractionState
import com.torvalia.app.domain.PhotoTrainingCheckState
import com.torvalia.app.model.HealthLabResult
import com.torvalia.app.model.LoadEquipment
import com.torvalia.app.model.LoadScope
import com.torvalia.app.model.WorkoutDay
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The AI advice jobs (food, weekly review, health, assistant, speech) against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class AiAdviceTest : ViewModelOnBackendTest() {
    @Test
    fun withoutCreditAnAiJobOpensTheShopAndAsksNothing() {
        // Without credit the estimate becomes Unavailable and the screen switches to SHOP at once,
        // so there is no state to wait for.
        val viewModel = signedIn(credit = false)
        viewModel.openFoodWater()

        viewModel.requestAiNutritionEstimate("2 eggs and rice")

        val state = viewModel.uiState.value
        assertEquals(AiNutritionEstimateState.Unavailable, state.aiNutritionEstimate)
        assertEquals(AppScreen.SHOP, state.screen)
    }

    @Test
    fun mealEstimateFromTextIsSavedToTheFoodLog() {
        val viewModel = signedIn(credit = true)
        viewModel.openFoodWater()

        viewModel.requestAiNutritionEstimate("2 eggs and a bowl of rice")
        val estimate = (viewModel.awaitState { it.aiNutritionEstimate !is AiNutritionEstimateState.Loading }
            .aiNutritionEstimate as AiNutritionEstimateState.Ready).estimate
        // The order of the items is part of the assertion, not just their names and calories.
        assertEquals(listOf("Rice" to 205, "Egg" to 144), estimate.items.map { it.name to it.caloriesKcal })
        viewModel.saveAiNutritionFoods(estimate)

        val entries = newViewModel().uiState.value.foodWaterLog.foodEntries
        // Rice 205 kcal plus Egg 144 kcal gives the 349 kcal total of the saved entries.
        assertEquals(349, entries.sumOf { it.caloriesKcal })
        assertEquals(setOf("Rice", "Egg"), entries.map { it.name }.toSet())
    }

    @Test
    fun foodAndWaterAdviceFollowsTodaysLog() {
        val viewModel = signedIn(credit = true)
        // Water is logged before the request, and the advice must return exactly the single
        // hydration line below.
        viewModel.addWater(500)
        viewModel.openFoodWater()

        viewModel.requestAiFoodWaterAdvice()

        val advice = (viewModel.awaitState { it.aiFoodWaterAdvice !is AiFoodWaterAdviceState.Loading }
            .aiFoodWaterAdvice as AiFoodWaterAdviceState.Ready).advice
        assertEquals(listOf("Drink 2000 ml more today."), advice.hydrationPriorities)
    }

    @Test
    fun theWeeklyReviewOfAWorkoutIsKept() {
        val viewModel = signedIn(credit = true)
        viewModel.addCustomExercise(WorkoutDay.MONDAY, "Farmer walk")
        viewModel.startWorkout(WorkoutDay.MONDAY)
        // Logs, saves and advances sets until a summary appears or the workout ends. Every set is
        // recorded as 20 kg total on dumbbells for 10 reps.
        while (viewModel.uiState.value.summary == null && viewModel.uiState.value.workout != null) {
            viewModel.logCurrentSet()
            viewModel.saveSetLog(20.0, 10, null, LoadEquipment.DUMBBELL, LoadScope.TOTAL)
            viewModel.startNextSet()
        }
        viewModel.finishSummary()

        viewModel.openProgress()
        viewModel.requestAiWeeklyReview()
        val review = (viewModel.awaitState { it.aiWeeklyReview !is AiWeeklyReviewState.Loading }
            .aiWeeklyReview as AiWeeklyReviewState.Ready).review
        // The summary text doubles as the failure message, and must start with the count of the
        // single workout just logged.
        assertTrue(review.progressSummary, review.progressSummary.startsWith("1 workouts"))
        // A restart in the same week shows the same review without asking again.
        val kept = newViewModel().uiState.value.aiWeeklyReview as AiWeeklyReviewState.Ready
        assertEquals(review.progressSummary, kept.review.progressSummary)
    }

    @Test
    fun labReportRowsFromAnImageFileAreSaved() {
        val viewModel = signedIn(credit = true)
        viewModel.openFoodWater()
        // A page that is a quarter printed.
        val page = File(ApplicationProvider.getApplicationContext<android.content.Context>().cacheDir, "report.png")
        // A 40×40 white page with a black 20×20 corner: 400 of 1600 pixels, which is the 25
        // expected below.
        val bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.WHITE)
            for (x in 0 until 20) for (y in 0 until 20) setPixel(x, y, Color.BLACK)
        }
        // The PNG is written to the cache and read back, so the request carries real file bytes,
        // Base64-encoded without line breaks.
        FileOutputStream(page).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        viewModel.requestLabReportExtraction(listOf(Base64.encodeToString(page.readBytes(), Base64.NO_WRAP)))
        val rows = (viewModel.awaitState { it.labReportExtraction !is LabReportExtractionState.Loading }
            .labReportExtraction as LabReportExtractionState.Ready).extraction.rows
        assertEquals(1, rows.size)
        // One row whose value must be 25 within ±2.
        assertEquals(25.0, rows.single().value.toDouble(), 2.0)
        // Each extracted row maps field by field onto a HealthLabResult, with its value converted
        // to Double.
        viewModel.saveLabResults(rows.map {
            HealthLabResult(
                testName = it.testName, value = it.value.toDouble(), unit = it.unit, referenceRange = it.referenceRange,
                testedAtEpochMs = it.testedAtEpochMs, confidencePercent = it.confidencePercent,
            )
        })

        assertEquals(listOf("%"), newViewModel().uiState.value.foodWaterLog.labResults.map { it.unit })
    }

    @Test
    fun bodyCheckScoresEachRegionOfThePhoto() {
        val viewModel = signedIn(credit = true)
        viewModel.openBodyCheck()
        // Even on both sides except the hips band, which is dark on the left only.
        val photo = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.WHITE)
            // Black fills x 0–29 and y 30–39, the left half of one 10-pixel band of the 60-pixel
            // photo.
            for (x in 0 until 30) for (y in 30 until 40) setPixel(x, y, Color.BLACK)
        }
        val jpeg = java.io.ByteArrayOutputStream().also { photo.compress(Bitmap.CompressFormat.JPEG, 95, it) }.toByteArray()

        viewModel.requestPhotoTrainingCheck(listOf(Base64.encodeToString(jpeg, Base64.NO_WRAP)))

        val check = (viewModel.awaitState { it.photoTrainingCheck !is PhotoTrainingCheckState.Loading }
            .photoTrainingCheck as PhotoTrainingCheckState.Ready).check
        // Six regions come back. The hips, the band dark on one side only, score lowest, while
        // head_neck, left plain white, stays above 90.
        val scores = check.regions.associate { it.id to it.alignmentScore }
        assertEquals(6, scores.size)
        assertEquals("hips", scores.minByOrNull { it.value }!!.key)
        assertTrue(scores.getValue("head_neck") > 90)
    }

    @Test
    fun assistantAnswersAQuestionAndAConfirmedMealPlanIsSaved() {
        val viewModel = signedIn(credit = true)
        // The chat asks the server only when the device reports an internet connection.
        val connectivity = ApplicationProvider.getApplicationContext<android.content.Context>()
            .getSystemService(ConnectivityManager::class.java)!!
        val online = ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) }
        // Giving the active network the INTERNET capability makes the shadowed connectivity
        // manager report the device online.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
        viewModel.openAssistantChat()

        viewModel.sendAssistantChatMessage("How should I warm up before squats?", emptyList())
        // Two messages means the question plus its answer. The answer must repeat the question's
        // wording, and no error may be set.
        val chat = viewModel.awaitState { !it.assistantChat.isSending && it.assistantChat.messages.size >= 2 }.assistantChat
        assertNull(chat.errorMessage)
        val answer = chat.messages.last()
        assertTrue(answer.text, answer.text.contains("warm up before squats"))

        viewModel.sendAssistantChatMessage("Make me a meal plan", emptyList())
        // Four messages means the second answer arrived. It carries exactly one proposal,
        // confirmed by message id and proposal id.
        val reply = viewModel.awaitState { !it.assistantChat.isSending && it.assistantChat.messages.size >= 4 }
            .assistantChat.messages.last()
        val proposal = reply.proposals.single()
        viewModel.confirmAssistantProposal(reply.id, proposal.id)

        val meals = viewModel.awaitState { it.foodWaterLog.plannedMeals.isNotEmpty() }.foodWaterLog.plannedMeals
        assertEquals(proposal.plannedMeals.map { it.name }.sorted(), meals.map { it.name }.sorted())
        // Four planned meals are still there for a new view model.
        assertEquals(4, newViewModel().uiState.value.foodWaterLog.plannedMeals.size)
    }

    @Test
    fun coachSpeechCueIsFetchedOnceAndThenPlayedFromTheCache() {
        signedIn(credit = true)
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val settings = AppSettings(wifiOnlyForAiAudio = false)

        assertTrue(runBlocking { SettingsSpeechController(context).playCue("Three more reps", settings) })
        // The first play leaves exactly one .mp3 in filesDir/coach_speech.
        val cached = File(context.filesDir, "coach_speech").listFiles()!!.single()
        assertTrue(cached.name.endsWith(".mp3"))

        // With the server gone, the cue still plays from the cache.
        backend.stop()
        // The cached cue still plays despite its doubled and trailing spaces. A cue that was never
        // fetched fails once the server is stopped.
        assertTrue(runBlocking { SettingsSpeechController(context).playCue("Three  more reps ", settings) })
        assertFalse(runBlocking { SettingsSpeechController(context).playCue("Two more reps", settings) })
    }

    /** A registered account, given credit by the test when [credit], with the view model's account refreshed. */

}
