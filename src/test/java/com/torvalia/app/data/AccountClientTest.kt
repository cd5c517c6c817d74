/*
 * Runs TorvaLiaAccountClient against the per-test backend stub from BackendStandInTest and checks
 * the account lifecycle from start to finish. It covers registration, refresh, logout, a refused
 * login, password reset, deletion, the billing catalogue, credit settlement, rewarded ads and data
 * sync. Each test that registers uses its own phone number. Session state is checked two ways:
 * through the server's answers and through getSavedSession, which shows what the client kept on
 * the device. Failures are captured with errorOf, so assertions read the
 * TorvaLiaAccountException's httpStatus or its user-facing message.
 */
package com.torvalia.app.data

import com.torvalia.app.model.AvailableEquipment
import com.torvalia.app.model.BodyWeightEntry
import com.torvalia.app.model.FitnessGoal
import com.torvalia.app.model.FitnessProfile
import com.torvalia.app.model.TrainingExperience
import com.torvalia.app.model.WellnessJournal
import com.torvalia.app.model.WorkoutDay
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Robolectric supplies the Android context that the client and the ledger and profile stores need.
 */
@RunWith(RobolectricTestRunner::class)
class AccountClientTest : BackendStandInTest() {
    @Test
    fun newAccountIsSignedInRefreshedAndLoggedOut() = runBlocking {
        // register leaves the account signed in, so the saved session must hold the same account
        // the server returned.
        val account = register("09121110001", "Sara")
        assertEquals(account, client.getSavedSession()!!.account)

        val status = client.refresh()
        assertEquals("Sara", status.account.displayName)
        // A fresh account reports zero rials of credit and 50 remaining uses on its first refresh.
        assertEquals(0L, status.account.creditBalanceRials)
        assertEquals(50, status.usage.remaining)

        client.logout()
        assertNull(client.getSavedSession())
        // Once logged out, refresh must fail with HTTP 401 instead of returning an account.
        assertEquals(401, errorOf { client.refresh() }.httpStatus)
    }

    @Test
    fun wrongPasswordIsRefusedWithTheAppsMessage() {
        register("09121110002", "Sara")
        // Clearing only the local session starts the login from a signed-out device, while the
        // server account stays in place.
        client.clearLocalSession()

        val error = errorOf { client.login("09121110002", "wrong-password-1") }

        // The exact Persian text is compared, so any change to the bad-credentials wording breaks
        // this assertion.
        assertEquals("شماره موبایل یا رمز عبور درست نیست.", error.message)
        assertNull(client.getSavedSession())
    }

    @Test
    fun passwordResetSignsOutOldSessionsAndSetsANewPassword() = runBlocking {
        register("09121110003", "Sara")

        // The reset code is read from the backend stub by phone number, and the challenge id ties
        // the confirmation to this request.
        val challenge = client.requestPasswordReset("09121110003")
        client.confirmPasswordReset("09121110003", challenge.challengeId, backend.passwordResetCode("09121110003")!!, "new-password-22")

        // The server dropped the old session; the first call that finds out clears it on the device.
        assertEquals(401, errorOf { client.refresh() }.httpStatus)
        assertNull(client.getSavedSession())
        assertNotNull(client.login("09121110003", "new-password-22"))
        // The old PASSWORD now gets the same bad-credentials message, which shows the reset
        // replaced the password instead of adding one.
        assertEquals("شماره موبایل یا رمز عبور درست نیست.", errorOf { client.login("09121110003", PASSWORD) }.message)
    }

    @Test
    fun deletedAccountIsSignedOutAndGone() = runBlocking {
        register("09121110004", "Sara")

        client.deleteOwnAccount(PASSWORD)

        // Deleting clears the device session, and a later login with the same phone and password
        // is refused with 401.
        assertNull(client.getSavedSession())
        assertEquals(401, errorOf { signIn("09121110004") }.httpStatus)
    }

    @Test
    fun billingCatalogueMatchesTheBuiltInPacks() = runBlocking {
        val billing = client.fetchPublicBilling()

        // The server catalogue must equal the app's built-in offline pricing and pack list, so the
        // two sources cannot drift apart unnoticed.
        assertEquals(TorvaLiaOfflinePricing(500_000L, 500L), billing.offlinePricing)
        assertEquals(defaultTorvaLiaCreditPacks(), billing.creditPacks)
        // getValue throws if the key is absent, so "assistant_chat" must be in the catalogue and
        // priced at 20,000 rials.
        assertEquals(20_000L, billing.commandPrices.getValue("assistant_chat").chargeRials)
    }

    @Test
    fun offlineDayChargeIsRejectedWithoutCreditAndAcceptedAfterTopUp() = runBlocking {
        val account = register("09121110005", "Sara")
        // The ledger keeps pending charges per account id and persists them through the app
        // context.
        val ledger = OfflineCreditLedgerStore(context)
        // As the workout screen settles the ledger: send what is pending, drop what the server handled.
        suspend fun settle(): TorvaLiaCreditChargeResult {
            val pending = ledger.pending(account.id)
            val result = client.settleCreditCharges(pending.map { TorvaLiaCreditCharge(it.id, it.kind, it.createdAt, it.amountRials) })
            // Both accepted and rejected ids leave the ledger, so a refused charge is not resent.
            // Only charges the server did not answer stay pending.
            ledger.remove(account.id, result.acceptedIds + result.rejectedIds)
            return result
        }

        ledger.append(account.id, PendingCreditCharge("day-1", "day", System.currentTimeMillis(), 500_000L))
        val refused = settle()
        // With a balance of 0, the 500,000-rial day charge is rejected and the balance stays at 0.
        assertEquals(setOf("day-1"), refused.rejectedIds)
        assertEquals(0L, refused.account.creditBalanceRials)

        backend.grantCredit("09121110005", 2_000_000L)
        // day-1 was removed after the first settle, so only day-2 is sent this time.
        ledger.append(account.id, PendingCreditCharge("day-2", "day", System.currentTimeMillis(), 500_000L))
        val settled = settle()
        assertEquals(setOf("day-2"), settled.acceptedIds)
        // 2,000,000 granted minus the 500,000 day charge leaves 1,500,000.
        assertEquals(1_500_000L, settled.account.creditBalanceRials)
        assertEquals(emptyList<PendingCreditCharge>(), ledger.pending(account.id))
    }

    @Test
    fun rewardedAdIsGrantedOnlyAfterItWasWatched() = runBlocking {
        register("09121110006", "Sara")
        val offer = client.startRewardedAd()

        // Completing straight away is refused because the server clock has not yet moved past the
        // watch duration.
        assertEquals("برای دریافت اعتبار، تبلیغ را کامل تماشا کنید.", errorOf { client.completeRewardedAd(offer.rewardId) }.message)
        // The stub's clock adds clockOffsetMs on every read, so moving it by exactly
        // watchDurationMs lets the same reward complete.
        clockOffsetMs = offer.watchDurationMs
        val result = client.completeRewardedAd(offer.rewardId)

        assertEquals(offer.rewardId, result.reward.rewardId)
        // The account started at zero, so after one reward the balance equals the offered amount.
        assertEquals(offer.amountRials, result.account.creditBalanceRials)
    }

    @Test
    fun syncedDataIsReadBack() = runBlocking {
        register("09121110007", "Sara")
        val profile = FitnessProfile(
            goal = FitnessGoal.STRENGTH,
            experience = TrainingExperience.BEGINNER,
            trainingDays = setOf(WorkoutDay.MONDAY, WorkoutDay.THURSDAY),
            equipment = setOf(AvailableEquipment.DUMBBELLS),
        )
        val journal = WellnessJournal(bodyWeightEntries = listOf(BodyWeightEntry(measuredAtEpochMs = 1_760_000_000_000L, weightKg = 71.5)))

        // The payload carries no workouts, one 71.5 kg weight and the profile, so the server
        // should count one weight.
        val sent = client.syncWorkoutData(TorvaLiaDataExporter.createSyncPayload(emptyList(), journal, fitnessProfile = profile))
        assertEquals(1, sent.getInt("weightCount"))

        val data = client.fetchSyncedAccountData().getJSONObject("data")
        // The profile is decoded with the app's own FitnessProfileStore.decodeRemote, which checks
        // the full round trip.
        assertEquals(profile, FitnessProfileStore(context).decodeRemote(data.getJSONObject("fitnessProfile")))
        assertEquals(71.5, data.getJSONObject("wellnessJournal").getJSONArray("bodyWeightEntries").getJSONObject(0).getDouble("weightKg"), 0.0)
    }

    @Test
    fun deletedServerCopyIsOnlyReplacedWhenRestoreIsConfirmed() = runBlocking {
        register("09121110008", "Sara")
        client.syncWorkoutData(TorvaLiaDataExporter.createSyncPayload(emptyList(), WellnessJournal()))

        client.deleteSyncedData()

        // After the remote delete, a fetch gets 404 and an ordinary sync gets 409. Only a sync
        // with restoreAfterRemoteDelete = true writes a new copy.
        assertEquals(404, errorOf { client.fetchSyncedAccountData() }.httpStatus)
        assertEquals(409, errorOf { client.syncWorkoutData(TorvaLiaDataExporter.createSyncPayload(emptyList(), WellnessJournal())) }.httpStatus)
        client.syncWorkoutData(TorvaLiaDataExporter.createSyncPayload(emptyList(), WellnessJournal(), restoreAfterRemoteDelete = true))
        assertNotNull(client.fetchSyncedAccountData().getJSONObject("data"))
    }
}
