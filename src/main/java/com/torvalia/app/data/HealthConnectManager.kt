/*
 * Reads and writes the user's Health Connect data and builds the Android intents that route the
 * user to the provider, its permission screen or its settings. Every read or write first confirms
 * that the provider reports itself as available, then obtains a client. snapshot() is the main
 * read path. It checks availability, then permissions, then gathers seven days of per-day
 * aggregates plus recent record lists for each feature that is both enabled by the caller and
 * granted read access. The results are folded into one HealthConnectSnapshot, and a failing metric
 * degrades to null or an empty list instead of failing the whole snapshot.
 */
package com.torvalia.app.data

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContract
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.PermissionController
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.ActiveCaloriesBurnedRecord
import androidx.health.connect.client.records.BloodGlucoseRecord
import androidx.health.connect.client.records.BloodPressureRecord
import androidx.health.connect.client.records.DistanceRecord
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.SleepSessionRecord
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.WeightRecord
import androidx.health.connect.client.records.metadata.Metadata
import androidx.health.connect.client.request.AggregateRequest
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.time.TimeRangeFilter
import androidx.health.connect.client.units.kilograms
import com.torvalia.app.model.BodyWeightEntry
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

class HealthConnectManager(context: Context) {

    /**
     * Holding the application context rather than the passed one keeps this manager from retaining
     * a shorter-lived context such as an Activity.
     */
    private val appContext = context.applicationContext

    /**
     * Only the two recognised SDK statuses get their own value; every other status reported for
     * the provider package collapses to UNAVAILABLE.
     */
    fun availability(): HealthConnectAvailability = when (HealthConnectClient.getSdkStatus(appContext, PROVIDER_PACKAGE_NAME)) {
        HealthConnectClient.SDK_AVAILABLE -> HealthConnectAvailability.AVAILABLE
        HealthConnectClient.SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED -> HealthConnectAvailability.PROVIDER_UPDATE_REQUIRED
        else -> HealthConnectAvailability.UNAVAILABLE
    }

    /**
     * The contract takes the permission strings to request and yields the set the user actually
     * granted, which callers can compare against REQUIRED_PERMISSIONS or permissionsForFeature.
     */
    fun permissionContract(): ActivityResultContract<Set<String>, Set<String>> =
        PermissionController.createRequestPermissionResultContract()

    /**
     * Targets the store app package directly so the provider's listing opens there; callers that
     * cannot resolve this intent can fall back to providerWebIntent.
     */
    fun providerInstallerIntent(): Intent = Intent(Intent.ACTION_VIEW).apply {
        setPackage("com.android.vending")
        data = Uri.parse("market://details?id=$PROVIDER_PACKAGE_NAME&url=healthconnect%3A%2F%2Fonboarding")
        putExtra("overlay", true)
        // The calling app's own package name is passed along with the request.
        putExtra("callerId", appContext.packageName)
    }

    fun providerWebIntent(): Intent = Intent(
        Intent.ACTION_VIEW,
        Uri.parse("https://play.google.com/store/apps/details?id=$PROVIDER_PACKAGE_NAME")
    )

    /**
     * Asks the system permission screen to show access for this app specifically, identified by
     * its package name.
     */
    fun manageAccessIntent(): Intent = Intent(ACTION_MANAGE_HEALTH_PERMISSIONS).apply {
        putExtra(Intent.EXTRA_PACKAGE_NAME, appContext.packageName)
    }

    fun settingsIntent(): Intent = Intent(HealthConnectClient.ACTION_HEALTH_CONNECT_SETTINGS)

    /**
     * Any exception from the permission controller, or a client that cannot be created, yields an
     * empty set, so callers cannot tell "nothing granted" from "query failed".
     */
    suspend fun grantedPermissions(): Set<String> {
        return runCatching { clientOrNull()?.permissionController?.getGrantedPermissions() ?: emptySet() }
            .getOrDefault(emptySet())
    }

    /**
     * Returns progressively fuller snapshots. Unavailable gives availability only; nothing granted
     * gives statuses with zero counts; otherwise it returns data. A failure outside the per-metric
     * guards gives an errorMessage and no data.
     */
    suspend fun snapshot(enabledFeatures: Set<String> = emptySet()): HealthConnectSnapshot {
        val availability = availability()
        if (availability != HealthConnectAvailability.AVAILABLE) {
            return HealthConnectSnapshot(
                availability = availability
            )
        }
        // Worked case for the missing-permission rule: enabledFeatures {"weight", "sleep"} with
        // only the weight write permission granted yields {"sleep"}, because weight needs any one
        // of its two permissions. An enabled id that permissionsForFeature does not know has an
        // empty set and is always reported missing.
        val granted = grantedPermissions()
        // Enabled features for which none of the backing permissions has been granted.
        val missingPermissions = enabledFeatures
            .filter { feature -> permissionsForFeature(feature).none(granted::contains) }
            .toSet()
        // With no permissions at all no reads are attempted, and every feature status reports
        // granted false and a sourceCount of 0.
        if (granted.isEmpty()) {
            return HealthConnectSnapshot(
                availability = availability,
                grantedPermissions = granted,
                featureStatuses = featureStatuses(
                    enabledFeatures = enabledFeatures,
                    granted = granted,
                    exerciseSessions = emptyList(),
                    weights = emptyList(),
                    bloodPressures = emptyList(),
                    bloodGlucose = emptyList(),
                    heartRate = emptyList()
                ),
                revokedFeatures = missingPermissions
            )
        }

        return runCatching {
            // Throwing here is caught by the surrounding runCatching and turned into the
            // errorMessage snapshot below.
            val client = clientOrNull() ?: error("Health Connect client could not be created")
            val zone = ZoneId.systemDefault()
            val today = LocalDate.now(zone)
            // The window is seven local days: today minus six through today inclusive.
            val start = today.minusDays(6)
            // Counting 6 down to 0 produces days oldest first, so the last element is today;
            // todaySteps relies on that order. Each day issues up to five aggregate calls, so at
            // most 35 in total.
            val recentActivity = (6 downTo 0).map { daysAgo ->
                val day = today.minusDays(daysAgo.toLong())
                readDailyActivity(client, day, zone, granted, enabledFeatures)
            }
            // Record lists cover the same seven days: from the first day's local midnight up to,
            // not including, tomorrow's local midnight.
            val rangeStart = start.atStartOfDay(zone).toInstant()
            val rangeEnd = today.plusDays(1).atStartOfDay(zone).toInstant()
            // Each record list is read only when its feature is enabled and its read permission is
            // granted. A failed read becomes an empty list so the other features still populate.
            val exerciseSessions = if (FEATURE_EXERCISE in enabledFeatures && READ_EXERCISE_PERMISSION in granted) {
                runCatching { readExerciseSessions(client, rangeStart, rangeEnd) }.getOrDefault(emptyList())
            } else {
                emptyList()
            }
            val weights = if (FEATURE_WEIGHT in enabledFeatures && READ_WEIGHT_PERMISSION in granted) {
                runCatching { readWeightHistory(client, rangeStart, rangeEnd) }.getOrDefault(emptyList())
            } else {
                emptyList()
            }
            val bloodPressures = if (FEATURE_BLOOD_PRESSURE in enabledFeatures && READ_BLOOD_PRESSURE_PERMISSION in granted) {
                runCatching { readBloodPressureHistory(client, rangeStart, rangeEnd) }.getOrDefault(emptyList())
            } else {
                emptyList()
            }
            val bloodGlucose = if (FEATURE_BLOOD_GLUCOSE in enabledFeatures && READ_BLOOD_GLUCOSE_PERMISSION in granted) {
                runCatching { readBloodGlucoseHistory(client, rangeStart, rangeEnd) }.getOrDefault(emptyList())
            } else {
                emptyList()
            }
            val heartRate = if (FEATURE_HEART_RATE in enabledFeatures && READ_HEART_RATE_PERMISSION in granted) {
                runCatching { readHeartRateHistory(client, rangeStart, rangeEnd) }.getOrDefault(emptyList())
            } else {
                emptyList()
            }
            // lastSyncAtEpochMs is set only on this successful path, not on the unavailable,
            // no-permission or error snapshots.
            HealthConnectSnapshot(
                availability = availability,
                grantedPermissions = granted,
                todaySteps = recentActivity.lastOrNull()?.steps,
                dailyActivity = recentActivity,
                exerciseSessions = exerciseSessions,
                weightHistory = weights,
                bloodPressureHistory = bloodPressures,
                bloodGlucoseHistory = bloodGlucose,
                heartRateHistory = heartRate,
                featureStatuses = featureStatuses(
                    enabledFeatures = enabledFeatures,
                    granted = granted,
                    exerciseSessions = exerciseSessions,
                    weights = weights,
                    bloodPressures = bloodPressures,
                    bloodGlucose = bloodGlucose,
                    heartRate = heartRate
                ),
                revokedFeatures = missingPermissions,
                lastSyncAtEpochMs = System.currentTimeMillis()
            )
        }.getOrElse { error ->
            HealthConnectSnapshot(
                availability = availability,
                grantedPermissions = granted,
                errorMessage = error.message
            )
        }
    }

    /**
     * Unlike snapshot, this does not check the steps permission or enabled features. requireClient
     * and aggregate failures propagate to the caller, and a missing aggregate value returns null.
     */
    suspend fun readTodaySteps(): Long? {
        val client = requireClient()
        val zone = ZoneId.systemDefault()
        val today = LocalDate.now(zone)
        val start = today.atStartOfDay(zone).toInstant()
        val end = today.plusDays(1).atStartOfDay(zone).toInstant()
        val result = client.aggregate(
            AggregateRequest(
                metrics = setOf(StepsRecord.COUNT_TOTAL),
                timeRangeFilter = TimeRangeFilter.between(start, end)
            )
        )
        return result[StepsRecord.COUNT_TOTAL]
    }

    /**
     * Builds one day's totals for the window from local midnight to the next local midnight. Each
     * metric is queried separately so one failing or ungranted metric becomes null while the
     * others are still filled in.
     */
    private suspend fun readDailyActivity(
        client: HealthConnectClient,
        day: LocalDate,
        zone: ZoneId,
        granted: Set<String>,
        enabledFeatures: Set<String>
    ): HealthConnectDailyActivity {
        val start = day.atStartOfDay(zone).toInstant()
        val end = day.plusDays(1).atStartOfDay(zone).toInstant()
        val filter = TimeRangeFilter.between(start, end)
        val steps = if (FEATURE_STEPS in enabledFeatures && READ_STEPS_PERMISSION in granted) {
            runCatching {
                client.aggregate(AggregateRequest(setOf(StepsRecord.COUNT_TOTAL), filter))[StepsRecord.COUNT_TOTAL]
            }.getOrNull()
        } else {
            null
        }
        val distanceMeters = if (FEATURE_DISTANCE in enabledFeatures && READ_DISTANCE_PERMISSION in granted) {
            runCatching {
                // Distance comes back as a Length and is converted to meters; a missing value
                // stays null.
                client.aggregate(AggregateRequest(setOf(DistanceRecord.DISTANCE_TOTAL), filter))[DistanceRecord.DISTANCE_TOTAL]?.inMeters
            }.getOrNull()
        } else {
            null
        }
        val activeCalories = if (FEATURE_ACTIVE_CALORIES in enabledFeatures && READ_ACTIVE_CALORIES_PERMISSION in granted) {
            runCatching {
                client.aggregate(AggregateRequest(setOf(ActiveCaloriesBurnedRecord.ACTIVE_CALORIES_TOTAL), filter))[ActiveCaloriesBurnedRecord.ACTIVE_CALORIES_TOTAL]?.inKilocalories
            }.getOrNull()
        } else {
            null
        }
        val exerciseMinutes = if (FEATURE_EXERCISE in enabledFeatures && READ_EXERCISE_PERMISSION in granted) {
            runCatching {
                // Exercise and sleep totals are Durations truncated to whole minutes, so 59
                // seconds becomes 0.
                client.aggregate(AggregateRequest(setOf(ExerciseSessionRecord.EXERCISE_DURATION_TOTAL), filter))[ExerciseSessionRecord.EXERCISE_DURATION_TOTAL]?.toMinutes()
            }.getOrNull()
        } else {
            null
        }
        val sleepMinutes = if (FEATURE_SLEEP in enabledFeatures && READ_SLEEP_PERMISSION in granted) {
            runCatching {
                client.aggregate(AggregateRequest(setOf(SleepSessionRecord.SLEEP_DURATION_TOTAL), filter))[SleepSessionRecord.SLEEP_DURATION_TOTAL]?.toMinutes()
            }.getOrNull()
        } else {
            null
        }
        return HealthConnectDailyActivity(
            date = day,
            steps = steps,
            distanceMeters = distanceMeters,
            activeCaloriesKcal = activeCalories,
            exerciseMinutes = exerciseMinutes,
            sleepMinutes = sleepMinutes
        )
    }

    /**
     * Unlike the other history readers, this one follows page tokens across several requests
     * before trimming to the newest MAX_READ_RECORDS.
     */
    private suspend fun readExerciseSessions(
        client: HealthConnectClient,
        start: Instant,
        end: Instant
    ): List<HealthConnectExerciseSession> {
        val records = mutableListOf<ExerciseSessionRecord>()
        var pageToken: String? = null
        do {
            val response = client.readRecords(
                ReadRecordsRequest(
                    recordType = ExerciseSessionRecord::class,
                    timeRangeFilter = TimeRangeFilter.between(start, end),
                    pageToken = pageToken
                )
            )
            records += response.records
            // The loop ends when no further token is returned or once 50 or more records are held.
            // The last page can push the count past 50, which the take below trims.
            pageToken = response.pageToken
        } while (!pageToken.isNullOrEmpty() && records.size < MAX_READ_RECORDS)
        // Sorting newest first before take keeps the 50 most recent sessions. The mapped list is
        // then handed to HealthConnectReconciliation.distinctByProviderId with the exercise
        // sourceKey overload.
        return HealthConnectReconciliation.distinctByProviderId(
            records
                .sortedByDescending { it.startTime }
                .take(MAX_READ_RECORDS)
                .map { record ->
                    HealthConnectExerciseSession(
                        title = record.title,
                        exerciseType = record.exerciseType,
                        startTimeEpochMs = record.startTime.toEpochMilli(),
                        endTimeEpochMs = record.endTime.toEpochMilli(),
                        durationMinutes = Duration.between(record.startTime, record.endTime).toMinutes().coerceAtLeast(0L),
                        source = record.metadata.toHealthConnectSource()
                    )
                },
            ::sourceKey
        )
    }

    /**
     * Issues one read request and keeps the 50 newest weights from that response, converted to
     * kilograms, before passing them through distinctByProviderId with the weight key.
     */
    private suspend fun readWeightHistory(
        client: HealthConnectClient,
        start: Instant,
        end: Instant
    ): List<HealthConnectWeightPoint> =
        HealthConnectReconciliation.distinctByProviderId(
            client.readRecords(
                ReadRecordsRequest(
                    recordType = WeightRecord::class,
                    timeRangeFilter = TimeRangeFilter.between(start, end)
                )
            ).records
            .sortedByDescending { it.time }
            .take(MAX_READ_RECORDS)
            .map { record ->
                HealthConnectWeightPoint(
                    measuredAtEpochMs = record.time.toEpochMilli(),
                    weightKg = record.weight.inKilograms,
                    source = record.metadata.toHealthConnectSource()
                )
            },
            ::sourceKey
        )

    /**
     * Same single-request pattern as weight, with systolic and diastolic converted to millimetres
     * of mercury.
     */
    private suspend fun readBloodPressureHistory(
        client: HealthConnectClient,
        start: Instant,
        end: Instant
    ): List<HealthConnectBloodPressurePoint> =
        HealthConnectReconciliation.distinctByProviderId(
            client.readRecords(
                ReadRecordsRequest(
                    recordType = BloodPressureRecord::class,
                    timeRangeFilter = TimeRangeFilter.between(start, end)
                )
            ).records
            .sortedByDescending { it.time }
            .take(MAX_READ_RECORDS)
            .map { record ->
                HealthConnectBloodPressurePoint(
                    measuredAtEpochMs = record.time.toEpochMilli(),
                    systolicMmhg = record.systolic.inMillimetersOfMercury,
                    diastolicMmhg = record.diastolic.inMillimetersOfMercury,
                    source = record.metadata.toHealthConnectSource()
                )
            },
            ::sourceKey
        )

    /**
     * Same single-request pattern, with glucose level expressed in milligrams per decilitre and
     * the record's relationToMeal carried through unchanged.
     */
    private suspend fun readBloodGlucoseHistory(
        client: HealthConnectClient,
        start: Instant,
        end: Instant
    ): List<HealthConnectBloodGlucosePoint> =
        HealthConnectReconciliation.distinctByProviderId(
            client.readRecords(
                ReadRecordsRequest(
                    recordType = BloodGlucoseRecord::class,
                    timeRangeFilter = TimeRangeFilter.between(start, end)
                )
            ).records
            .sortedByDescending { it.time }
            .take(MAX_READ_RECORDS)
            .map { record ->
                HealthConnectBloodGlucosePoint(
                    measuredAtEpochMs = record.time.toEpochMilli(),
                    glucoseMgDl = record.level.inMilligramsPerDeciliter,
                    relationToMeal = record.relationToMeal,
                    source = record.metadata.toHealthConnectSource()
                )
            },
            ::sourceKey
        )

    /**
     * Each record holds many samples, so records are flattened into one point per sample, all
     * sharing the record's source. Points are sorted newest first, and the 50 cap is applied after
     * distinctByProviderId rather than before, unlike the other readers. For example, a single
     * record with 120 samples yields 120 points, of which the 50 newest survive.
     */
    private suspend fun readHeartRateHistory(
        client: HealthConnectClient,
        start: Instant,
        end: Instant
    ): List<HealthConnectHeartRatePoint> =
        HealthConnectReconciliation.distinctByProviderId(
            client.readRecords(
                ReadRecordsRequest(
                    recordType = HeartRateRecord::class,
                    timeRangeFilter = TimeRangeFilter.between(start, end),
                    ascendingOrder = false
                )
            ).records
            .flatMap { record ->
                record.samples.map { sample ->
                    HealthConnectHeartRatePoint(
                        measuredAtEpochMs = sample.time.toEpochMilli(),
                        beatsPerMinute = sample.beatsPerMinute,
                        source = record.metadata.toHealthConnectSource()
                    )
                }
            }
            .sortedByDescending { it.measuredAtEpochMs },
            ::sourceKey
        ).take(MAX_READ_RECORDS)

    /**
     * A last-modified time at or before the epoch is treated as absent and stored as null.
     */
    private fun Metadata.toHealthConnectSource(): HealthConnectRecordSource = HealthConnectRecordSource(
        recordId = id,
        clientRecordId = clientRecordId,
        sourcePackageName = dataOrigin.packageName,
        recordingMethod = recordingMethod,
        lastModifiedAtEpochMs = lastModifiedTime.toEpochMilli().takeIf { it > 0L }
    )

    /**
     * A non-blank record id is used directly as the key. Otherwise the key is composed from the
     * session's own fields, for example "exercise:1000:61000:<type>:<title>", so two id-less
     * sessions collide only if all four fields match.
     */
    private fun sourceKey(session: HealthConnectExerciseSession): String {
        session.source?.recordId
            ?.takeIf { it.isNotBlank() }
            ?.let { return it }
        return buildString {
            append("exercise:")
            append(session.startTimeEpochMs)
            append(':')
            append(session.endTimeEpochMs)
            append(':')
            append(session.exerciseType)
            append(':')
            append(session.title)
        }
    }

    /**
     * Fallback key combines timestamp and value, for example "weight:1000:72.5", so an id-less
     * reading at the same instant with a different weight stays separate.
     */
    private fun sourceKey(point: HealthConnectWeightPoint): String {
        point.source?.recordId
            ?.takeIf { it.isNotBlank() }
            ?.let { return it }
        return buildString {
            append("weight:")
            append(point.measuredAtEpochMs)
            append(':')
            append(point.weightKg)
        }
    }

    /**
     * Fallback key includes both systolic and diastolic, so readings differing in either value
     * remain distinct.
     */
    private fun sourceKey(point: HealthConnectBloodPressurePoint): String {
        point.source?.recordId
            ?.takeIf { it.isNotBlank() }
            ?.let { return it }
        return buildString {
            append("pressure:")
            append(point.measuredAtEpochMs)
            append(':')
            append(point.systolicMmhg)
            append(':')
            append(point.diastolicMmhg)
        }
    }

    /**
     * Fallback key includes relationToMeal, so the same level at the same time with a different
     * meal relation is kept as a separate point.
     */
    private fun sourceKey(point: HealthConnectBloodGlucosePoint): String {
        point.source?.recordId
            ?.takeIf { it.isNotBlank() }
            ?.let { return it }
        return buildString {
            append("glucose:")
            append(point.measuredAtEpochMs)
            append(':')
            append(point.glucoseMgDl)
            append(':')
            append(point.relationToMeal)
        }
    }

    // Samples of one heart rate record share its id, so the sample time is always part of the key.
    private fun sourceKey(point: HealthConnectHeartRatePoint): String {
        // A missing record id contributes an empty prefix, giving keys such as ":1000:72".
        return buildString {
            append(point.source?.recordId.orEmpty())
            append(':')
            append(point.measuredAtEpochMs)
            append(':')
            append(point.beatsPerMinute)
        }
    }

    /**
     * Produces one status per entry in FEATURE_IDS, in that list's order, regardless of which
     * features were enabled.
     */
    private fun featureStatuses(
        enabledFeatures: Set<String>,
        granted: Set<String>,
        exerciseSessions: List<HealthConnectExerciseSession>,
        weights: List<HealthConnectWeightPoint>,
        bloodPressures: List<HealthConnectBloodPressurePoint>,
        bloodGlucose: List<HealthConnectBloodGlucosePoint>,
        heartRate: List<HealthConnectHeartRatePoint>
    ): List<HealthConnectFeatureStatus> = FEATURE_IDS.map { feature ->
        val permission = permissionsForFeature(feature).firstOrNull().orEmpty()
        // Steps, sleep, distance and active calories have no record list here, so their
        // sourceCount is always 0 and their latest timestamp is null. Exercise uses session start
        // times.
        val importedTimestamps = when (feature) {
            FEATURE_EXERCISE -> exerciseSessions.map { it.startTimeEpochMs }
            FEATURE_WEIGHT -> weights.map { it.measuredAtEpochMs }
            FEATURE_BLOOD_PRESSURE -> bloodPressures.map { it.measuredAtEpochMs }
            FEATURE_BLOOD_GLUCOSE -> bloodGlucose.map { it.measuredAtEpochMs }
            FEATURE_HEART_RATE -> heartRate.map { it.measuredAtEpochMs }
            else -> emptyList()
        }
        HealthConnectFeatureStatus(
            featureId = feature,
            permission = permission,
            requested = feature in enabledFeatures,
            granted = permission in granted,
            sourceCount = importedTimestamps.size,
            latestSampleAtEpochMs = importedTimestamps.maxOrNull()
        )
    }

    /**
     * Fails through requireClient when Health Connect is unavailable; insert errors propagate to
     * the caller.
     */
    suspend fun writeWeight(entry: BodyWeightEntry) {
        val client = requireClient()
        val measuredAt = Instant.ofEpochMilli(entry.measuredAtEpochMs)
        // The offset is taken for the measurement instant itself, so an entry from before a
        // daylight-saving change keeps the offset that applied at that time.
        val zoneOffset = ZoneId.systemDefault().rules.getOffset(measuredAt)
        val record = WeightRecord(
            time = measuredAt,
            zoneOffset = zoneOffset,
            weight = entry.weightKg.kilograms,
            metadata = Metadata.manualEntry(
                clientRecordId = "gym4use-weight-${entry.id}",
                clientRecordVersion = 1L
            )
        )
        client.insertRecords(listOf(record))
    }

    /**
     * Throws IllegalStateException when unavailable or when client creation fails, rather than
     * returning null as clientOrNull does.
     */
    private suspend fun requireClient(): HealthConnectClient {
        check(availability() == HealthConnectAvailability.AVAILABLE) {
            "Health Connect is not available on this device"
        }
        return clientOrNull() ?: error("Health Connect client could not be created")
    }

    /**
     * Re-checks availability on every call, and any exception from getOrCreate is swallowed into
     * null.
     */
    private fun clientOrNull(): HealthConnectClient? = runCatching {
        if (availability() == HealthConnectAvailability.AVAILABLE) {
            HealthConnectClient.getOrCreate(appContext, PROVIDER_PACKAGE_NAME)
        } else {
            null
        }
    }.getOrNull()

    companion object {
        const val PROVIDER_PACKAGE_NAME = "com.google.android.apps.healthdata"
        private const val ACTION_MANAGE_HEALTH_PERMISSIONS = "android.health.connect.action.MANAGE_HEALTH_PERMISSIONS"
        // Upper bound on points kept per record list; it also stops the exercise paging loop.
        const val MAX_READ_RECORDS = 50
        const val FEATURE_STEPS = "steps"
        const val FEATURE_EXERCISE = "exercise"
        const val FEATURE_SLEEP = "sleep"
        const val FEATURE_WEIGHT = "weight"
        const val FEATURE_BLOOD_PRESSURE = "blood_pressure"
        const val FEATURE_BLOOD_GLUCOSE = "blood_glucose"
        const val FEATURE_HEART_RATE = "heart_rate"
        const val FEATURE_DISTANCE = "distance"
        const val FEATURE_ACTIVE_CALORIES = "active_calories"
        val READ_STEPS_PERMISSION = HealthPermission.getReadPermission(StepsRecord::class)
        val READ_DISTANCE_PERMISSION = HealthPermission.getReadPermission(DistanceRecord::class)
        val READ_ACTIVE_CALORIES_PERMISSION = HealthPermission.getReadPermission(ActiveCaloriesBurnedRecord::class)
        val READ_EXERCISE_PERMISSION = HealthPermission.getReadPermission(ExerciseSessionRecord::class)
        val READ_SLEEP_PERMISSION = HealthPermission.getReadPermission(SleepSessionRecord::class)
        val READ_WEIGHT_PERMISSION = HealthPermission.getReadPermission(WeightRecord::class)
        val WRITE_WEIGHT_PERMISSION = HealthPermission.getWritePermission(WeightRecord::class)
        val READ_BLOOD_PRESSURE_PERMISSION = HealthPermission.getReadPermission(BloodPressureRecord::class)
        val READ_BLOOD_GLUCOSE_PERMISSION = HealthPermission.getReadPermission(BloodGlucoseRecord::class)
        val READ_HEART_RATE_PERMISSION = HealthPermission.getReadPermission(HeartRateRecord::class)
        // Order here fixes the order of featureStatuses output.
        val FEATURE_IDS = listOf(
            FEATURE_STEPS,
            FEATURE_EXERCISE,
            FEATURE_SLEEP,
            FEATURE_WEIGHT,
            FEATURE_BLOOD_PRESSURE,
            FEATURE_BLOOD_GLUCOSE,
            FEATURE_HEART_RATE,
            FEATURE_DISTANCE,
            FEATURE_ACTIVE_CALORIES
        )
        val ACTIVITY_PERMISSIONS = setOf(
            READ_STEPS_PERMISSION,
            READ_DISTANCE_PERMISSION,
            READ_ACTIVE_CALORIES_PERMISSION,
            READ_EXERCISE_PERMISSION
        )
        val SLEEP_PERMISSIONS = setOf(READ_SLEEP_PERMISSION)
        val BODY_WEIGHT_PERMISSIONS = setOf(READ_WEIGHT_PERMISSION, WRITE_WEIGHT_PERMISSION)
        // Union of all ten permission strings that permissionsForFeature can return, including the
        // weight write permission needed by writeWeight.
        val REQUIRED_PERMISSIONS = ACTIVITY_PERMISSIONS + SLEEP_PERMISSIONS + BODY_WEIGHT_PERMISSIONS + setOf(
            READ_BLOOD_PRESSURE_PERMISSION,
            READ_BLOOD_GLUCOSE_PERMISSION,
            READ_HEART_RATE_PERMISSION
        )

        // Maps a feature id to the permissions that back it; snapshot treats a feature as covered
        // if any one of them is granted. Unknown ids get an empty set.
        fun permissionsForFeature(featureId: String): Set<String> = when (featureId) {
            FEATURE_STEPS -> setOf(READ_STEPS_PERMISSION)
            FEATURE_DISTANCE -> setOf(READ_DISTANCE_PERMISSION)
            FEATURE_ACTIVE_CALORIES -> setOf(READ_ACTIVE_CALORIES_PERMISSION)
            FEATURE_EXERCISE -> setOf(READ_EXERCISE_PERMISSION)
            FEATURE_SLEEP -> setOf(READ_SLEEP_PERMISSION)
            FEATURE_WEIGHT -> setOf(READ_WEIGHT_PERMISSION, WRITE_WEIGHT_PERMISSION)
            FEATURE_BLOOD_PRESSURE -> setOf(READ_BLOOD_PRESSURE_PERMISSION)
            FEATURE_BLOOD_GLUCOSE -> setOf(READ_BLOOD_GLUCOSE_PERMISSION)
            FEATURE_HEART_RATE -> setOf(READ_HEART_RATE_PERMISSION)
            else -> emptySet()
        }
    }
}
