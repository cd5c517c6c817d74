/*
 * Keeps one weekly repeating alarm per weekday that delivers to WorkoutReminderReceiver. The alarm
 * is either a workout reminder or a rest-day reminder. reschedule always cancels all fourteen
 * possible alarms before setting new ones. Each alarm is identified by a request code built from
 * its kind and day, so cancel and schedule both rebuild the same PendingIntent to address it.
 */
package com.torvalia.app.data

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import com.torvalia.app.model.WeeklyProgram
import com.torvalia.app.model.WorkoutDay

class WorkoutReminderScheduler(
    context: Context,
) {
    private val appContext = context.applicationContext
    private val alarmManager: AlarmManager = appContext.getSystemService(AlarmManager::class.java)

    /**
     * After the cancel pass, each day gets at most one alarm. A non-empty routine with workout
     * reminders on gets a workout alarm, and an empty routine with rest reminders on gets a rest
     * alarm. A workout day with workout reminders off gets nothing.
     */
    fun reschedule(
        program: WeeklyProgram,
        settings: AppSettings,
        nowEpochMs: Long = System.currentTimeMillis(),
    ) {
        // Both kinds are cancelled for every day first, so a disabled setting or a day whose
        // routine changed loses its old alarm.
        WorkoutDay.entries.forEach { day ->
            cancel(day, KIND_WORKOUT)
            cancel(day, KIND_REST)
        }
        WorkoutDay.entries.forEach { day ->
            val hasWorkout = program.routineFor(day).isNotEmpty()
            if (hasWorkout && settings.workoutRemindersEnabled) {
                schedule(
                    day = day,
                    kind = KIND_WORKOUT,
                    hour = settings.workoutReminderHour,
                    minute = settings.workoutReminderMinute,
                    nowEpochMs = nowEpochMs,
                )
            } else if (!hasWorkout && settings.restDayRemindersEnabled) {
                schedule(
                    day = day,
                    kind = KIND_REST,
                    hour = settings.restDayReminderHour,
                    minute = settings.restDayReminderMinute,
                    nowEpochMs = nowEpochMs,
                )
            }
        }
    }

    /**
     * Clears both kinds for all days without scheduling anything.
     */
    fun cancelAll() {
        WorkoutDay.entries.forEach { day ->
            cancel(day, KIND_WORKOUT)
            cancel(day, KIND_REST)
        }
    }

    private fun schedule(
        day: WorkoutDay,
        kind: String,
        hour: Int,
        minute: Int,
        nowEpochMs: Long,
    ) {
        val triggerAt = nextOccurrence(day, hour, minute, nowEpochMs)
        val operation = pendingIntent(day, kind)
        // The first trigger is the next matching time strictly after now, and it then repeats
        // every week. The alarm is inexact, so the system may shift delivery. RTC_WAKEUP can wake
        // the device.
        alarmManager.setInexactRepeating(
            AlarmManager.RTC_WAKEUP,
            triggerAt,
            WEEKLY_INTERVAL_MS,
            operation,
        )
    }

    private fun cancel(
        day: WorkoutDay,
        kind: String,
    ) {
        // Cancelling works because the rebuilt PendingIntent has the same target and request code
        // as the scheduled one.
        alarmManager.cancel(pendingIntent(day, kind))
    }

    private fun pendingIntent(
        day: WorkoutDay,
        kind: String,
    ): PendingIntent {
        // The receiver reads these two extras to choose the day and the notification text.
        val intent =
            Intent(appContext, WorkoutReminderReceiver::class.java)
                .putExtra(EXTRA_DAY_ID, day.stableId)
                .putExtra(EXTRA_KIND, kind)
        return PendingIntent.getBroadcast(
            appContext,
            requestCode(day, kind),
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
    }

    /**
     * Rest alarms use 4200 plus the ordinal and every other kind uses 4100 plus the ordinal. For
     * example, ordinal 3 gives 4103 for a workout and 4203 for rest, so the ranges cannot collide
     * for seven days.
     */
    private fun requestCode(
        day: WorkoutDay,
        kind: String,
    ): Int = (if (kind == KIND_REST) REST_REQUEST_OFFSET else WORKOUT_REQUEST_OFFSET) + day.ordinal

    private fun nextOccurrence(
        day: WorkoutDay,
        hour: Int,
        minute: Int,
        nowEpochMs: Long,
    ): Long = WorkoutReminderSchedule.nextOccurrence(day, hour, minute, nowEpochMs)

    companion object {
        const val CHANNEL_ID = "torvalia_workout_reminders"
        const val KIND_REST = "rest"
        const val KIND_WORKOUT = "workout"
        const val EXTRA_DAY_ID = "workout_day_id"
        const val EXTRA_KIND = "reminder_kind"

        private const val WORKOUT_REQUEST_OFFSET = 4100
        private const val REST_REQUEST_OFFSET = 4200
        // 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, which is one week.
        private const val WEEKLY_INTERVAL_MS = 7L * 24L * 60L * 60L * 1000L

        // Below API 33 no runtime permission is required, so only the app-level setting is
        // checked. A missing NotificationManager returns false.
        fun notificationPermissionGranted(context: Context): Boolean {
            val runtimeGranted =
                Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                    context.checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
            val manager = context.getSystemService(NotificationManager::class.java) ?: return false
            return runtimeGranted && manager.areNotificationsEnabled()
        }
    }
}
