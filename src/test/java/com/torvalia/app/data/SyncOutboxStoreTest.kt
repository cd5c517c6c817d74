/*
 * Checks the sync outbox that queues changed records per owner. Entries come back ordered by
 * update time, and acknowledging a time drops everything up to it. A newer change to the same
 * record replaces the queued one, and categories the outbox does not know are never queued.
 */
package com.torvalia.app.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SyncOutboxStoreTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun changesAreQueuedPerOwnerAndAcknowledgedUpToATime() {
        val outbox = SyncOutboxStore(context)
        val weight = SyncOutboxEntry("wellness", "weight-1", deleted = false, updatedAtEpochMs = 100L)
        val workout = SyncOutboxEntry("workouts", "w-1", deleted = false, updatedAtEpochMs = 200L)

        outbox.enqueue("user-1", listOf(workout, weight))
        // Enqueued as workout then weight, but read back by update time, 100 before 200, and
        // through a new instance.
        assertEquals(listOf(weight, workout), SyncOutboxStore(context).pending("user-1"))
        assertEquals(emptyList<SyncOutboxEntry>(), outbox.pending("user-2"))

        // Acknowledging 100 drops the weight entry at 100 and keeps the workout entry at 200.
        outbox.acknowledge("user-1", 100L)
        assertEquals(listOf(workout), outbox.pending("user-1"))
    }

    @Test
    fun aNewerChangeReplacesTheQueuedOneAndUnknownCategoriesAreDropped() {
        val outbox = SyncOutboxStore(context)
        outbox.enqueue("user-1", listOf(SyncOutboxEntry("food_water", "meal-1", deleted = false, updatedAtEpochMs = 100L)))

        val deletion = SyncOutboxEntry("food_water", "meal-1", deleted = true, updatedAtEpochMs = 300L)
        // The deletion at 300 replaces the queued change to meal-1 at 100. The recipes entry is
        // dropped as an unknown category.
        outbox.enqueue("user-1", listOf(deletion, SyncOutboxEntry("recipes", "r-1", deleted = false, updatedAtEpochMs = 200L)))

        // An owner id with surrounding spaces reads the same queue as user-1.
        assertEquals(listOf(deletion), outbox.pending(" user-1 "))
    }
}
