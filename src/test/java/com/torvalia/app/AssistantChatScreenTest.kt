/*
 * Tests the assistant chat opened from the More menu. Some questions get a reply on the phone:
 * food calories, health notes and run durations. Others need the server, which depends on credit
 * and a network. send types into the message field and taps the send icon, and assertions then
 * read the chat messages in GymViewModel's uiState and the texts on screen. withCreditOnline has
 * to run before a server question is sent; without credit, such a question opens the shop.
 * Attachments come from answer, which returns a result to the picker or camera activity the screen
 * started.
 */
package com.torvalia.app

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.torvalia.app.data.AppSettingsStore
import com.torvalia.app.data.ExerciseVideoStore
import com.torvalia.app.data.HealthEventStore
import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.HealthEventType
import com.torvalia.app.model.WorkoutDay
import com.torvalia.app.ui.AppScreen
import com.torvalia.app.ui.AssistantChatRole
import com.torvalia.app.ui.GymViewModel
import com.torvalia.app.ui.LocalHealthActionStatus
import com.torvalia.stubs.phone.Phone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.io.File

/** The assistant chat of MainActivity, opened from the More menu by an account with no credit (unless a test grants it). */
@RunWith(RobolectricTestRunner::class)
class AssistantChatScreenTest : AccountOnPhoneTest() {
    private fun openChatFromMore(): GymViewModel =
        openFromMore("مربی هوشمند").also { assertEquals(AppScreen.CHAT, it.uiState.value.screen) }

    /** The backend operator grants the account credit, and the phone goes online. */
    private fun withCreditOnline(viewModel: GymViewModel) {
        // Going online comes first, since creditAccount asks the app to refresh its account status
        // from the backend.
        scenario.onActivity(Phone::online)
        creditAccount(viewModel)
    }

    private fun send(text: String) {
        screen.type("پیام شما", text)
        // The send button has no text, so it is found by its content description.
        compose.onNode(hasContentDescription("ارسال پیام")).performClick()
        screen.settle()
    }

    @Test
    fun aFoodsCaloriesAreAnsweredFromTheCatalogueOnThePhone() {
        val viewModel = openChatFromMore()

        // Sent with no credit and before any call to Phone::online, the calorie question still
        // gets one user message and one assistant reply, so the answer is worked out on the phone.
        send("کالری یک تخم‌مرغ کامل")

        assertEquals(AppScreen.CHAT, viewModel.uiState.value.screen)
        val messages = viewModel.uiState.value.assistantChat.messages
        assertEquals(listOf(AssistantChatRole.USER, AssistantChatRole.ASSISTANT), messages.map { it.role })
        assertEquals(
            "برای ۱ عدد تخم‌مرغ کامل: حدود ۷۲ کیلوکالری، پروتئین 6.3 گرم، کربوهیدرات 0.4 گرم و چربی 4.8 گرم است.",
            messages.last().text,
        )
        see(messages.last().text)
    }

    @Test
    fun aHealthNoteIsReviewedAndSavedToTheTimelineOnThePhone() {
        val viewModel = openChatFromMore()

        send("امروز ساعت ۳ سردرد داشتم")

        assertEquals(AppScreen.CHAT, viewModel.uiState.value.screen)
        assertEquals(
            listOf(AssistantChatRole.USER, AssistantChatRole.ASSISTANT),
            viewModel.uiState.value.assistantChat.messages.map { it.role },
        )
        // The reply carries a pending health action, and the confirmation button below has to turn
        // it SAVED.
        assertEquals(LocalHealthActionStatus.REVIEW, viewModel.uiState.value.assistantChat.messages.last().localHealthAction?.status)
        // The card shows the row to be saved.
        see("symptom headache")
        tap("بررسی و تأیید ذخیره")
        screen.settle()

        assertEquals(LocalHealthActionStatus.SAVED, viewModel.uiState.value.assistantChat.messages.last().localHealthAction?.status)
        see(viewModel.uiState.value.assistantChat.messages.last().text.take(20))
        // The saved event is read back from HealthEventStore under the signed-in account's id, so
        // the test checks what was written and not only what the screen shows.
        val ownerId = viewModel.uiState.value.accountAuth.account!!.id
        val events = HealthEventStore(ApplicationProvider.getApplicationContext<Context>()).load(ownerId)
        assertEquals(listOf(HealthEventType.SYMPTOM), events.map { it.eventType })
        assertEquals("headache", events.single().values.single { it.key == "symptom" }.value)

        // The health hub's timeline (the calendar) shows it, read from the store.
        scenario.onActivity { viewModel.openPrimaryScreen(AppScreen.HEALTH) }
        tap("Health timeline")
        // The timeline entry shows the stored key and value, followed by the original note text.
        see("symptom: headache")
        see("امروز ساعت ۳ سردرد داشتم")
    }

    @Test
    fun aRunsDurationAnsweredInWordsIsAddedUp() {
        openChatFromMore()

        send("دیروز دویدم")
        see("مدت تمرین چند دقیقه بود؟")
        // The duration is given in words, and the card shows 25 min, so the words for twenty and
        // five are added into one number.
        send("بیست و پنج دقیقه")

        see("duration 25 min")
    }

    @Test
    fun aQuestionForTheServerWithoutCreditOpensTheShop() {
        val viewModel = openChatFromMore()
        scenario.onActivity(Phone::online)

        // A request for a four-day strength plan goes to the server; with no credit the app opens
        // the shop and adds no message to the chat.
        send("یک برنامه تمرینی چهار روزه برای افزایش قدرت برایم بنویس")

        assertEquals(viewModel.uiState.value.assistantChat.toString(), AppScreen.SHOP, viewModel.uiState.value.screen)
        see("فروشگاه WellO")
        assertEquals(false, viewModel.uiState.value.accountAuth.hasPositiveCredit)
        assertEquals(emptyList<AssistantChatRole>(), viewModel.uiState.value.assistantChat.messages.map { it.role })
    }

    @Test
    fun aPictureFromAPhotoFileIsSentWithTheQuestion() {
        val viewModel = openChatFromMore()
        withCreditOnline(viewModel)
        lateinit var picture: Uri
        // A 30 by 40 PNG is written to the activity's cache directory, and its file URI is what
        // the picker's answer returns.
        scenario.onActivity { activity ->
            val file = File(activity.cacheDir, "squat.png")
            file.outputStream().use { Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            picture = Uri.fromFile(file)
        }

        compose.onNode(hasContentDescription("پیوست دوربین یا فایل")).performClick()
        tap("فایل عکس")
        answer(Intent.ACTION_GET_CONTENT, Intent().setData(picture))
        // The counter shows one attachment out of three allowed. After sending, it disappears and
        // the user message's imageCount is 1.
        see("1 از ۳ تصویر پیوست شد")
        send("فرم اسکوات من درست است؟")

        val messages = viewModel.uiState.value.assistantChat.messages
        assertEquals(listOf(AssistantChatRole.USER, AssistantChatRole.ASSISTANT), messages.map { it.role })
        assertEquals(1, messages.first().imageCount)
        see("1 تصویر")
        see(messages.last().text.take(20))
        assertFalse(screen.shows("از ۳ تصویر پیوست شد"))
    }

    @Test
    fun aCameraPictureWaitsToBeSent() {
        openChatFromMore()
        // Camera permission is granted first so that tapping the camera option starts the capture
        // intent that answer then replies to.
        scenario.onActivity { shadowOf(it.application).grantPermissions(Manifest.permission.CAMERA) }

        compose.onNode(hasContentDescription("پیوست دوربین یا فایل")).performClick()
        tap("دوربین")
        answer(MediaStore.ACTION_IMAGE_CAPTURE, Intent().putExtra("data", Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888)))

        see("1 از ۳ تصویر پیوست شد")
    }

    @Test
    fun anExerciseVideosFramesAreReviewedInTheChat() {
        val store = ExerciseVideoStore(ApplicationProvider.getApplicationContext())
        // A 64-byte file is saved as a squat set with one rep mark at 1,000 ms.
        store.save(File.createTempFile("set", ".mp4").apply { writeBytes(ByteArray(64)) }, "اسکوات", System.currentTimeMillis(), listOf(1_000L))
        // The phone's decoder has the frame of the first rep.
        ShadowMediaMetadataRetriever.addFrame(ApplicationProvider.getApplicationContext(), Uri.fromFile(store.list().single().file),
            1_000_000L, Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888))
        // The frame time of 1,000,000 is that rep mark in microseconds, so the videos screen can
        // extract one frame to attach.
        val viewModel = openFromMore("ویدئوهای تمرین")
        withCreditOnline(viewModel)

        tap("بررسی و ارسال همین ویدئو")
        tap("بررسی انتخاب‌شده با AI")

        // Sending the selected frames moves to CHAT, where the user message has one image and
        // names the exercise.
        assertEquals(AppScreen.CHAT, viewModel.uiState.value.screen)
        val messages = viewModel.uiState.value.assistantChat.messages
        assertEquals(listOf(AssistantChatRole.USER, AssistantChatRole.ASSISTANT), messages.map { it.role })
        assertEquals(1, messages.first().imageCount)
        assertTrue(messages.first().text.contains("اسکوات"))
    }

    @Test
    fun practiceModeStartsFromTheChatAndLeavingItReturnsThere() {
        val viewModel = openChatFromMore()
        withCreditOnline(viewModel)
        // One exercise is added to Monday so that practice mode has a plan to start.
        scenario.onActivity { viewModel.addExercise(WorkoutDay.MONDAY, ExerciseType.LEG_PRESS) }

        tap("حالت تمرین")
        assertEquals(AppScreen.PRACTICE, viewModel.uiState.value.screen)
        // Going back from practice asks to stop, and choosing Stop and save returns to the chat it
        // came from.
        screen.back()
        tap("Stop and save")
        assertEquals(AppScreen.CHAT, viewModel.uiState.value.screen)
    }

    @Test
    fun practiceModeWithoutAPlanShowsItsErrorUntilClosed() {
        val viewModel = openChatFromMore()

        tap("حالت تمرین")
        // With no exercise in any plan, practice mode does not start and the chat shows this
        // error; closing it clears errorMessage.
        see("برای حالت تمرین، ابتدا یک برنامه با حداقل یک حرکت بسازید.")
        tap("بستن")
        assertEquals(null, viewModel.uiState.value.assistantChat.errorMessage)
        assertFalse(screen.shows("برای حالت تمرین"))
    }

    @Test
    fun theSpecialistsActivityIsSwitchedOnAndKeptInTheSettings() {
        val viewModel = openChatFromMore()

        // The toggle changes both the chat state and the stored settings, so the choice is kept
        // beyond this screen.
        tap("فعالیت متخصصان")

        assertTrue(viewModel.uiState.value.assistantChat.showSpecialistActivity)
        assertTrue(AppSettingsStore(ApplicationProvider.getApplicationContext()).load().showAssistantSpecialistActivity)
    }

    @Test
    fun theFitnessProfileOpensFromTheChat() {
        val viewModel = openChatFromMore()

        tap("پروفایل بدنسازی")
        assertEquals(AppScreen.FITNESS_PROFILE, viewModel.uiState.value.screen)
        screen.back()
        assertEquals(AppScreen.CHAT, viewModel.uiState.value.screen)
    }
}
