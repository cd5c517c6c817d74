/*
 * Checks that GymViewModel reads today's steps, sleep and weight once Health Connect is switched
 * on in its settings, and that it publishes them in its snapshot. Records are put in
 * HealthConnectHost with the needed permissions before the view model exists. The test then waits
 * for the snapshot's sync time before reading it. The @Config makes HealthConnectHost.ClientLookup
 * a shadow. Instrumenting the androidx.health.connect.client package lets Robolectric apply a
 * shadow to that library.
 */
package com.torvalia.app.ui

import androidx.health.connect.client.records.SleepSessionRecord
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.WeightRecord
import androidx.health.connect.client.records.metadata.Metadata
import androidx.health.connect.client.units.Mass
import com.torvalia.app.data.HealthConnectAvailability
import com.torvalia.app.data.HealthConnectManager
import com.torvalia.app.data.HealthConnectSnapshot
import com.torvalia.stubs.healthconnect.HealthConnectHost
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Health Connect through HealthConnectManager as the app runs it, against the stand-in of the Health Connect app. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HealthConnectHost.ClientLookup::class], instrumentedPackages = ["androidx.health.connect.client"])
class HealthConnectTest : ViewModelOnBackendTest() {
    private val zone = ZoneId.systemDefault()
    private val today = LocalDate.now(zone)

    /**
     * The client is held on HealthConnectHost, outside this test object, so it is cleared and the
     * next test does not find this one's.
     */
    @After
    fun forgetHost() {
        HealthConnectHost.client = null
    }

    private fun GymViewModel.enableHealthConnect(vararg features: String): HealthConnectSnapshot? {
        updateSettings(uiState.value.settings.copy(healthConnectEnabled = true, healthConnectEnabledFeatures = features.toSet()))
        // This waits up to 10 s. On timeout awaitState returns the unsynced state, so the caller's
        // !! or assertions fail.
        return awaitState(10_000L) { it.healthConnectSnapshot?.lastSyncAtEpochMs != null }.healthConnectSnapshot
    }

    @Test
    fun refreshingReadsTodaysStepsSleepAndWeight() {
        val host = HealthConnectHost.install(
            HealthConnectManager.permissionsForFeature(HealthConnectManager.FEATURE_STEPS) +
                HealthConnectManager.permissionsForFeature(HealthConnectManager.FEATURE_SLEEP) +
                HealthConnectManager.permissionsForFeature(HealthConnectManager.FEATURE_WEIGHT)
        )
        // Records lie between midnight and now, so that they are today's and none is in the future.
        val midnight = today.atStartOfDay(zone)
        val now = ZonedDateTime.now(zone)
        // This is halfway between midnight and now: run at 10:00, the records split at 05:00.
        val midway = midnight.plus(Duration.between(midnight, now).dividedBy(2))
        runBlocking {
            host.insertRecords(
                listOf(
                    StepsRecord(midnight.toInstant(), midnight.offset, midway.toInstant(), midway.offset, 3000, Metadata.manualEntry()),
                    StepsRecord(midway.toInstant(), midway.offset, now.toInstant(), now.offset, 1200, Metadata.manualEntry()),
                    SleepSessionRecord(midnight.toInstant(), midnight.offset, now.toInstant(), now.offset, Metadata.manualEntry()),
                    WeightRecord(midway.toInstant(), midway.offset, Mass.kilograms(80.0), Metadata.manualEntry()),
                )
            )
        }
        val viewModel = newViewModel()

        val snapshot = viewModel.enableHealthConnect(
            HealthConnectManager.FEATURE_STEPS, HealthConnectManager.FEATURE_SLEEP, HealthConnectManager.FEATURE_WEIGHT
        )!!

        assertEquals(HealthConnectAvailability.AVAILABLE, snapshot.availability)
        // 3000 + 1200 steps from the two step records.
        assertEquals(4200L, snapshot.todaySteps)
        // The sleep session spans midnight to now; the last entry of dailyActivity is taken as
        // today's.
        assertEquals(Duration.between(midnight, now).toMinutes(), snapshot.dailyActivity.last().sleepMinutes)
        assertEquals(80.0, snapshot.weightHistory.single().weightKg, 0.001)
    }
}
