package com.torvalia.app

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.performClick
import com.torvalia.app.ui.AppScreen
import com.torvalia.app.ui.AssistantChatRole
import com.torvalia.app.ui.GymViewModel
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
    fun aHealthNoteIsTakenUpOnThePhone() {
        val viewModel = openChatFromMore()

        send("امروز ساعت ۳ سردرد داشتم")

        assertEquals(AppScreen.CHAT, viewModel.uiState.value.screen)
        val messages = viewModel.uiState.value.assistantChat.messages
        assertEquals(listOf(AssistantChatRole.USER, AssistantChatRole.ASSISTANT), messages.map { it.role })
        see(messages.last().text.take(20))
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
