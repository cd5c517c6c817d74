package com.torvalia.app

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.torvalia.app.data.HealthEventStore
import com.torvalia.app.model.HealthEventType
import com.torvalia.app.ui.AppScreen
import com.torvalia.app.ui.AssistantChatRole
import com.torvalia.app.ui.GymViewModel
import com.torvalia.app.ui.LocalHealthActionStatus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The assistant chat of MainActivity, opened from the More menu by an account with no credit. */
@RunWith(RobolectricTestRunner::class)
class AssistantChatScreenTest : AccountOnPhoneTest() {
    private fun openChatFromMore(): GymViewModel =
        openFromMore("مربی هوشمند").also { assertEquals(AppScreen.CHAT, it.uiState.value.screen) }

    private fun send(text: String) {
        screen.type("پیام شما", text)
        compose.onNode(hasContentDescription("ارسال پیام")).performClick()
        screen.settle()
    }

    @Test
    fun aFoodsCaloriesAreAnsweredFromTheCatalogueOnThePhone() {
        val viewModel = openChatFromMore()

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
        assertEquals(LocalHealthActionStatus.REVIEW, viewModel.uiState.value.assistantChat.messages.last().localHealthAction?.status)
        tap("بررسی و تأیید ذخیره")
        screen.settle()

        assertEquals(LocalHealthActionStatus.SAVED, viewModel.uiState.value.assistantChat.messages.last().localHealthAction?.status)
        see(viewModel.uiState.value.assistantChat.messages.last().text.take(20))
        val ownerId = viewModel.uiState.value.accountAuth.account!!.id
        val events = HealthEventStore(ApplicationProvider.getApplicationContext<Context>()).load(ownerId)
        assertEquals(listOf(HealthEventType.SYMPTOM), events.map { it.eventType })
        assertEquals("headache", events.single().values.single { it.key == "symptom" }.value)

        // The health hub's timeline (the calendar) shows it, read from the store.
        scenario.onActivity { viewModel.openPrimaryScreen(AppScreen.HEALTH) }
        tap("Health timeline")
        see("symptom: headache")
        see("امروز ساعت ۳ سردرد داشتم")
    }

    @Test
    fun aQuestionForTheServerWithoutCreditOpensTheShop() {
        val viewModel = openChatFromMore()
        // The phone is online.
        scenario.onActivity { activity ->
            val connectivity = activity.getSystemService(ConnectivityManager::class.java)
            val capabilities = ShadowNetworkCapabilities.newInstance()
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        }

        send("یک برنامه تمرینی چهار روزه برای افزایش قدرت برایم بنویس")

        assertEquals(viewModel.uiState.value.assistantChat.toString(), AppScreen.SHOP, viewModel.uiState.value.screen)
        see("فروشگاه WellO")
        assertEquals(false, viewModel.uiState.value.accountAuth.hasPositiveCredit)
        assertEquals(emptyList<AssistantChatRole>(), viewModel.uiState.value.assistantChat.messages.map { it.role })
    }
}
