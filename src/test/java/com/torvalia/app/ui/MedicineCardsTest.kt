/*
 * Renders medicine cards from MedicineRecordItemContent, which takes the medicines, the language
 * and four mutable states. It checks that tapping a card selects it, switches the page to its
 * detail and clears both messages.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.torvalia.app.data.AppLanguage
import com.torvalia.app.model.MedicineFrequency
import com.torvalia.app.model.MedicineRecord
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MedicineCardsTest {
    private val compose = createComposeRule()

    @get:Rule
    val rules = withComposeActivity(compose)

    @Test
    fun openingAMedicineSelectsItForDetailAndClearsMessages() {
        // An active medicine with two times, shown with the daily label below; the second record
        // is as-needed and inactive.
        val daily = MedicineRecord(id = "m1", name = "Metformin", strength = "500 mg", dose = "1 tablet", timesOfDay = listOf("08:00", "20:00"))
        val stopped = MedicineRecord(
            id = "m2", name = "Ibuprofen", strength = "200 mg", dose = "1 tablet",
            frequency = MedicineFrequency.AS_NEEDED, active = false,
        )
        val selectedId = mutableStateOf<String?>(null)
        val page = mutableStateOf("list")
        // Both messages start set, so the tap's clearing of them can be seen.
        val error = mutableStateOf<String?>("old error")
        val success = mutableStateOf<String?>("old notice")
        val content = MedicineRecordItemContent(listOf(daily, stopped), AppLanguage.ENGLISH, selectedId, page, error, success)
        compose.setContent {
            // items(2) matches the two records; content is called with the item scope and each
            // index.
            LazyColumn { items(2) { index -> content(this, index) } }
        }
        compose.onNodeWithText("Daily · 08:00, 20:00").assertIsDisplayed()
        compose.onNodeWithText("Inactive · history retained").assertIsDisplayed()

        // Each card's open target is tagged with its medicine id.
        compose.onNodeWithTag("medicine-open-m2").performClick()

        assertEquals("m2", selectedId.value)
        assertEquals("detail", page.value)
        assertNull(error.value)
        assertNull(success.value)
    }
}
