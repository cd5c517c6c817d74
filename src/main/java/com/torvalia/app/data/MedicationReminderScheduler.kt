/*
 * Keeps daily medication alarms in AlarmManager in step with the given medicine list, using one
 * inexact repeating broadcast for each medicine and time of day. reschedule first cancels every
 * alarm for the listed medicines. It then schedules new alarms, but only when reminders are
 * enabled and notification permission is granted. Each PendingIntent targets
 * MedicationReminderReceiver with the medicine id and time as extras, and its request code comes
 * from the same pair, so cancel and schedule always refer to the same alarm. nextOccurrence gives
 * each alarm its first trigger time.
 */
package com.torvalia.app.data

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.torvalia.app.model.MedicineFrequency
import com.torvalia.app.model.MedicineRecord
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId

class MedicationReminderScheduler(
    context: Context,
) {
    private val appContext = context.applicationContext
    private val alarmManager = appContext.getSystemService(AlarmManager::class.java)

    fun reschedule(
        medicines: List<MedicineRecord>,
        enabled: Boolean,
        nowEpochMs: Long = System.currentTimeMillis(),
    ) {
        // Cancelling before the enabled and permission checks means that turning reminders off or
        // losing permission clears existing alarms instead of leaving them running.
        medicines.forEach { medicine ->
            medicine.timesOfDay.forEach { time -> cancel(medicine.id, time) }
        }
        if (
            !enabled ||
            !WorkoutReminderScheduler.notificationPermissionGranted(appContext)
        ) {
            return
        }
        // Inactive or non-daily medicines get no new alarm; their earlier alarms were already
        // cancelled above.
        medicines
            .filter { it.active && it.frequency == MedicineFrequency.DAILY }
            .forEach { medicine ->
                medicine.timesOfDay.forEach { time ->
                    alarmManager.setInexactRepeating(
                        AlarmManager.RTC_WAKEUP,
                        nextOccurrence(time, nowEpochMs),
                        DAY_MS,
                        pendingIntent(medicine.id, time),
                    )
                }
            }
    }

    fun cancelAll(medicines: List<MedicineRecord>) {
        medicines.forEach { medicine ->
            medicine.timesOfDay.forEach { time -> cancel(medicine.id, time) }
        }
    }

    private fun cancel(medicineId: String, time: String) {
        alarmManager.cancel(pendingIntent(medicineId, time))
    }

    /**
     * cancel builds the PendingIntent the same way, with the same request code and target, so
     * AlarmManager matches it to the scheduled alarm; FLAG_UPDATE_CURRENT refreshes the extras on
     * an existing one.
     */
    private fun pendingIntent(medicineId: String, time: String): PendingIntent =
        PendingIntent.getBroadcast(
            appContext,
            requestCode(medicineId, time),
            Intent(appContext, MedicationReminderReceiver::class.java)
                .putExtra(EXTRA_MEDICINE_ID, medicineId)
                .putExtra(EXTRA_TIME, time),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )

    // Non-negative request code unique per medicine and time of day.
    private fun requestCode(medicineId: String, time: String): Int =
        "$medicineId:$time".hashCode() and Int.MAX_VALUE

    companion object {
        const val CHANNEL_ID = "torvalia_medication_reminders"
        const val EXTRA_MEDICINE_ID = "medicine_id"
        const val EXTRA_TIME = "medicine_time"
        /**
         * 86,400,000 ms, used as the repeat interval so each alarm fires once a day.
         */
        private const val DAY_MS = 24 * 60 * 60 * 1000L

        // Expects time as "HH:mm"; returns the next moment after now at that time.
        fun nextOccurrence(
            time: String,
            nowEpochMs: Long,
            zoneId: ZoneId = ZoneId.systemDefault(),
        ): Long {
            // Hours and minutes are read from fixed character positions 0–1 and 3–4, so a time
            // such as "8:00" without a leading zero parses wrongly or throws.
            val now = LocalDateTime.ofInstant(Instant.ofEpochMilli(nowEpochMs), zoneId)
            val scheduled = now
                .withHour(time.substring(0, 2).toInt())
                .withMinute(time.substring(3, 5).toInt())
                .withSecond(0)
                .withNano(0)
            // The comparison uses <=, so a time equal to now moves to tomorrow. For example, at
            // 09:30 the time "08:00" gives tomorrow at 08:00, while "10:15" gives today at 10:15.
            val target = if (scheduled.atZone(zoneId).toInstant().toEpochMilli() <= nowEpochMs) {
                scheduled.plusDays(1)
            } else {
                scheduled
            }
            return target.atZone(zoneId).toInstant().toEpochMilli()
        }
    }
}
