/*
 * Checks the offline ledger that records credit charges per account until they are settled. A day
 * charge can be claimed only once per account and day. Queued charges come back in append order,
 * even from a fresh store instance, and settled ids are removed.
 */
package com.torvalia.app.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OfflineCreditLedgerStoreTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun dayChargeIsClaimedOnceQueuedAndRemovedWhenSettled() {
        val ledger = OfflineCreditLedgerStore(context)
        val day = PendingCreditCharge(id = "c1", kind = "day", createdAt = 1_760_000_000_000L, amountRials = 500_000L)
        val exercise = PendingCreditCharge(id = "c2", kind = "exercise", createdAt = 1_760_000_100_000L, amountRials = 500L)

        // The first claim for this account and day succeeds, and the repeat returns false, so a
        // day is charged once.
        assertTrue(ledger.claimDayCharge("acc-1", "2026-12-16"))
        assertFalse(ledger.claimDayCharge("acc-1", "2026-12-16"))
        ledger.append("acc-1", day)
        ledger.append("acc-1", exercise)
        // A new store instance reads the same queue, so charges outlive the object. Another
        // account sees an empty list.
        assertEquals(listOf(day, exercise), OfflineCreditLedgerStore(context).pending("acc-1"))
        assertEquals(emptyList<PendingCreditCharge>(), ledger.pending("acc-2"))

        // Only the settled id is removed, and the exercise charge stays queued.
        ledger.remove("acc-1", setOf("c1"))
        assertEquals(listOf(exercise), ledger.pending("acc-1"))
    }

    @Test
    fun clearingAnOlderDayKeepsTheNewerClaim() {
        val ledger = OfflineCreditLedgerStore(context)
        ledger.claimDayCharge("acc-1", "2026-12-15")
        ledger.claimDayCharge("acc-1", "2026-12-16")

        // Clearing the older day's claim must not touch the newer one, so the newer day still
        // cannot be claimed again.
        ledger.clearDayCharge("acc-1", "2026-12-15")

        assertFalse(ledger.claimDayCharge("acc-1", "2026-12-16"))
    }
}
