package com.torvalia.app

import androidx.health.connect.client.records.SleepSessionRecord
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.metadata.Metadata
import com.torvalia.app.data.HealthConnectManager
import com.torvalia.app.ui.AppScreen
import com.torvalia.stubs.healthconnect.HealthConnectHost
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The connected-health and progress screens of MainActivity over the stand-in of the Health Connect app. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HealthConnectHost.ClientLookup::class], instrumentedPackages = ["androidx.health.connect.client"])
class HealthConnectOnScreenTest : AppOnPhoneTest() {
    @After
    fun removeHost() {
        HealthConnectHost.client = null
    }

    @Test
    fun todaysStepsAndSleepShowAfterARefresh() {
        val features = setOf(HealthConnectManager.FEATURE_STEPS, HealthConnectManager.FEATURE_SLEEP)
        val host = HealthConnectHost.install(features.flatMap { HealthConnectManager.permissionsForFeature(it) }.toSet())
        val zone = ZoneId.systemDefault()
        // Records lie between midnight and now, so that they are today's and none is in the future.
        val midnight = LocalDate.now(zone).atStartOfDay(zone)
        val now = ZonedDateTime.now(zone)
        val sleep = "${Duration.between(midnight, now).toMinutes()} min"
        runBlocking {
            host.insertRecords(
                listOf(
                    StepsRecord(midnight.toInstant(), midnight.offset, now.toInstant(), now.offset, 4200, Metadata.manualEntry()),
                    SleepSessionRecord(midnight.toInstant(), midnight.offset, now.toInstant(), now.offset, Metadata.manualEntry()),
                )
            )
        }
        val viewModel = registerInEnglish()
        scenario.onActivity {
            viewModel.updateSettings(viewModel.uiState.value.settings.copy(healthConnectEnabled = true, healthConnectEnabledFeatures = features))
            viewModel.openPrimaryScreen(AppScreen.HEALTH)
        }
        tap("Activity & sleep")
        tap("Refresh")
        see("4200")
        see(sleep)

        scenario.onActivity { viewModel.openProgress() }
        see("Google Health Connect · Today")
        see("4200")
        see(sleep)
    }
}
