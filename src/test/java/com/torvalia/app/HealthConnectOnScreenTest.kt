/*
 * Runs the health, progress and settings screens against a FakeHealthConnectClient from the Health
 * Connect testing library, installed through HealthConnectHost. The ClientLookup shadow and the
 * instrumented client package let Robolectric route the app's client lookup to it. One test writes
 * today's steps and a sleep session into the client and checks both summaries after a refresh.
 * Others answer the settings' permission request granted or denied and check the enabled features,
 * and one installs no client at all.
 */
package com.torvalia.app

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import androidx.health.connect.client.records.SleepSessionRecord
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.metadata.Metadata
import androidx.health.connect.client.testing.FakeHealthConnectClient
import androidx.health.connect.client.testing.FakePermissionController
import com.torvalia.app.data.HealthConnectManager
import com.torvalia.app.ui.AppScreen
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The connected-health, progress and settings screens of MainActivity over the stand-in of the Health Connect app. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HealthConnectHost.ClientLookup::class], instrumentedPackages = ["androidx.health.connect.client"])
class HealthConnectOnScreenTest : AppOnPhoneTest() {
    @After
    fun removeHost() {
        // The client is held statically. Without this reset, a client installed by one test would
        // still be found by the next, and the no-client test would not see an unavailable device.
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
        // The sleep session spans midnight to now, so the expected text is that span in whole
        // minutes, for example 630 min at 10:30.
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
            // Health Connect is switched on with the same two features whose permissions the
            // client was installed with.
            viewModel.updateSettings(viewModel.uiState.value.settings.copy(healthConnectEnabled = true, healthConnectEnabledFeatures = features))
            viewModel.openPrimaryScreen(AppScreen.HEALTH)
        }
        tap("Activity & sleep")
        tap("Refresh")
        see("4200")
        see(sleep)
        // The last seven days' chart and sleep below the summary.
        see("Activity chart")
        see("Sleep duration")

        scenario.onActivity { viewModel.openProgress() }
        see("Google Health Connect · Today")
        see("4200")
        see(sleep)
    }

    /**
     * Answers the permission request the settings started, as the phone's permission screen does on
     * Android 14 and later (where Health Connect's permissions are asked through it): every asked
     * permission [granted] or denied, a grant also recorded by [host].
     */
    private fun answerPermissionRequest(host: FakeHealthConnectClient, granted: Boolean) {
        scenario.onActivity { activity ->
            val request = shadowOf(activity).nextStartedActivityForResult.intent
            // The request is the latest activity the settings started for a result, and its
            // permission names drive both the grant and the reply.
            val names = request.getStringArrayExtra(REQUEST_PERMISSIONS_NAMES)!!
            // Granting on the client's controller keeps later permission checks against the client
            // in agreement with the reply.
            if (granted) (host.permissionController as FakePermissionController).grantPermissions(names.toSet())
            // One result per asked name, in the same order, either all granted or all denied.
            val results = IntArray(names.size) { if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
            shadowOf(activity).receiveResult(
                request,
                Activity.RESULT_OK,
                Intent().putExtra(REQUEST_PERMISSIONS_NAMES, names).putExtra(REQUEST_PERMISSIONS_RESULTS, results),
            )
        }
    }

    @Test
    fun withoutHealthConnectSettingsShowItUnavailable() {
        openFromMore("تنظیمات")
        // No client is installed in this test, and settings report Health Connect as unavailable.
        see("Health Connect is unavailable on this device.")
    }

    @Test
    fun aGrantedPermissionTurnsTheTypeOn() {
        val host = HealthConnectHost.install(emptySet())
        val viewModel = openFromMore("تنظیمات")
        tap("Steps")
        answerPermissionRequest(host, granted = true)
        see("Steps access is enabled.")
        // The client starts with no permissions, so only the granted reply to the Steps request
        // leaves steps as the one enabled feature.
        assertEquals(setOf(HealthConnectManager.FEATURE_STEPS), viewModel.uiState.value.settings.healthConnectEnabledFeatures)
    }

    @Test
    fun aDeniedPermissionShowsTheAppsMessage() {
        val host = HealthConnectHost.install(emptySet())
        val viewModel = openFromMore("تنظیمات")
        tap("Sleep")
        answerPermissionRequest(host, granted = false)
        see("That Health Connect access was not granted. The feature stayed off.")
        // A denied reply leaves the enabled set empty.
        assertEquals(emptySet<String>(), viewModel.uiState.value.settings.healthConnectEnabledFeatures)
    }

    private companion object {
        // PackageManager's extras of a permission request and its answer (system API, not in the SDK's stubs).
        const val REQUEST_PERMISSIONS_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"
        const val REQUEST_PERMISSIONS_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS"
    }
}
