/*
 * Stand-in of the Health Connect app (the host that the client library talks to), which this machine
 * does not have. A test installs it with @Config(shadows = [HealthConnectHost.ClientLookup::class],
 * instrumentedPackages = ["androidx.health.connect.client"]) and sets [HealthConnectHost.client]:
 * the library's getSdkStatus then reports the provider available and getOrCreate hands out that
 * client, Health Connect's own fake from androidx.health.connect:connect-testing. Left unset, the
 * provider is missing. The fake keeps records and permissions; its aggregate is answered here by
 * summing the stored records of the asked range.
 */
package com.torvalia.stubs.healthconnect

import android.content.Context
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.aggregate.AggregateMetric
import androidx.health.connect.client.aggregate.AggregationResult
import androidx.health.connect.client.records.ActiveCaloriesBurnedRecord
import androidx.health.connect.client.records.DistanceRecord
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.SleepSessionRecord
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.request.AggregateRequest
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.testing.AggregationResult as aggregationResultOf
import androidx.health.connect.client.testing.FakeHealthConnectClient
import androidx.health.connect.client.testing.FakePermissionController
import androidx.health.connect.client.testing.stubs.Stub
import androidx.health.connect.client.time.TimeRangeFilter
import androidx.health.connect.client.units.Energy
import androidx.health.connect.client.units.Length
import java.time.Duration
import kotlin.reflect.KClass
import kotlinx.coroutines.runBlocking
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

object HealthConnectHost {
    /** The installed provider's client; null when Health Connect is missing from the phone. */
    var client: FakeHealthConnectClient? = null

    /** Installs a provider that holds no records and has granted [grantedPermissions]. */
    fun install(grantedPermissions: Set<String>): FakeHealthConnectClient {
        val permissions = FakePermissionController(false).apply { grantPermissions(grantedPermissions) }
        return FakeHealthConnectClient(permissionController = permissions).also {
            it.overrides.aggregate = Aggregator(it)
            client = it
        }
    }

    /** Sums the records of each metric's type in the request's time range. */
    private class Aggregator(private val store: FakeHealthConnectClient) : Stub<AggregateRequest, AggregationResult> {
        override fun next(request: AggregateRequest): AggregationResult = runBlocking {
            // The request keeps its range internal to the library.
            val range = AggregateRequest::class.java.getMethod("getTimeRangeFilter\$connect_client_release")
                .invoke(request) as TimeRangeFilter
            suspend fun <T : Record> read(type: KClass<T>) = store.readRecords(ReadRecordsRequest(type, range)).records
            val values = mapOf<AggregateMetric<*>, Any>(
                StepsRecord.COUNT_TOTAL to read(StepsRecord::class).sumOf { it.count },
                DistanceRecord.DISTANCE_TOTAL to Length.meters(read(DistanceRecord::class).sumOf { it.distance.inMeters }),
                ActiveCaloriesBurnedRecord.ACTIVE_CALORIES_TOTAL to
                    Energy.kilocalories(read(ActiveCaloriesBurnedRecord::class).sumOf { it.energy.inKilocalories }),
                ExerciseSessionRecord.EXERCISE_DURATION_TOTAL to
                    read(ExerciseSessionRecord::class).fold(Duration.ZERO) { sum, it -> sum + Duration.between(it.startTime, it.endTime) },
                SleepSessionRecord.SLEEP_DURATION_TOTAL to
                    read(SleepSessionRecord::class).fold(Duration.ZERO) { sum, it -> sum + Duration.between(it.startTime, it.endTime) },
            )
            @Suppress("UNCHECKED_CAST")
            aggregationResultOf(emptySet(), values as Map<AggregateMetric<Any>, Any>)
        }
    }

    /** The library's provider lookup, answered by the installed stand-in. */
    @Implements(HealthConnectClient.Companion::class)
    class ClientLookup {
        @Implementation
        fun getSdkStatus(context: Context, providerPackageName: String): Int =
            if (client != null) HealthConnectClient.SDK_AVAILABLE else HealthConnectClient.SDK_UNAVAILABLE

        @Implementation
        fun getOrCreate(context: Context, providerPackageName: String): HealthConnectClient =
            client ?: throw UnsupportedOperationException("SDK version too low or running in a profile")
    }
}
