package com.torvalia.app.ui

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.torvalia.app.data.AppLanguage
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainTabHeaderTest {
    private val compose = createComposeRule()

    @get:Rule
    val rules = withComposeActivity(compose)

    @Test
    fun menuItemClosesTheMenuAndOpensItsScreen() {
        val opened = mutableListOf<String>()
        compose.setContent {
            MainTabHeader(
                profileName = "Sara",
                photo = null,
                language = AppLanguage.ENGLISH,
                onOpenFitnessProfile = { opened += "profile" },
                onOpenAccount = { opened += "account" },
                onOpenMessaging = { opened += "messaging" },
                onOpenPublicProfile = { opened += "public" },
                onOpenHelp = { opened += "help" },
                onOpenSettings = { opened += "settings" },
                onOpenAbout = { opened += "about" },
                onOpenMore = { opened += "more" },
            )
        }
        compose.onNodeWithText("S").performClick()
        compose.onNodeWithText("More features").performClick()

        assertEquals(listOf("more"), opened)
        compose.onAllNodesWithText("Settings").assertCountEquals(0)
    }
}
