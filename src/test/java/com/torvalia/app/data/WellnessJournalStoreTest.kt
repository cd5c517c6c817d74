/*
 * Checks that the wellness journal store writes body weight, body measurement and cardio entries
 * and reads them back equal through a new instance. It also checks that clearing the store leaves
 * a journal equal to the empty default.
 */
package com.torvalia.app.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.torvalia.app.model.BodyMeasurementEntry
import com.torvalia.app.model.BodyMeasurementType
import com.torvalia.app.model.BodyMeasurementValue
import com.torvalia.app.model.BodyWeightEntry
import com.torvalia.app.model.CardioActivity
import com.torvalia.app.model.CardioEntry
import com.torvalia.app.model.WellnessJournal
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WellnessJournalStoreTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * A fixed epoch-millisecond time shared by every entry, so equality never depends on the
     * clock.
     */
    private val now = 1_760_000_000_000L

    @Test
    fun bodyWeightMeasurementsAndCardioAreKept() {
        // One entry of each kind, with a measurement entry holding two values, covers every list
        // the journal keeps.
        val journal = WellnessJournal(
            bodyWeightEntries = listOf(BodyWeightEntry(measuredAtEpochMs = now, weightKg = 82.5, note = "morning")),
            measurementEntries = listOf(
                BodyMeasurementEntry(
                    measuredAtEpochMs = now,
                    values = listOf(
                        BodyMeasurementValue(BodyMeasurementType.WAIST, 85.0),
                        BodyMeasurementValue(BodyMeasurementType.CHEST, 100.0),
                    ),
                ),
            ),
            cardioEntries = listOf(
                CardioEntry(
                    loggedAtEpochMs = now,
                    activity = CardioActivity.OUTDOOR_RUN,
                    durationMinutes = 30,
                    distanceKm = 5.2,
                    caloriesKcal = 320,
                ),
            ),
        )

        WellnessJournalStore(context).save(journal)

        // A separate instance reads the stored data, so the comparison goes through storage and
        // not through memory.
        assertEquals(journal, WellnessJournalStore(context).load())
    }

    @Test
    fun clearRemovesTheJournal() {
        val store = WellnessJournalStore(context)
        store.save(WellnessJournal(bodyWeightEntries = listOf(BodyWeightEntry(measuredAtEpochMs = now, weightKg = 70.0))))

        // Clearing must remove the journal saved just above.
        store.clear()

        // After clearing, load returns the default empty journal rather than null or the old
        // entries.
        assertEquals(WellnessJournal(), store.load())
    }
}
