/*
 * Receives the alarm broadcasts set by WorkoutReminderScheduler. It posts either a workout or a
 * rest-day notification, and tapping it opens MainActivity with the calendar flag. The day and
 * kind come from the intent extras the scheduler attached.
 */
package com.torvalia.app.data

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.torvalia.app.MainActivity
import com.torvalia.app.model.WorkoutDay

class WorkoutReminderReceiver : BroadcastReceiver() {
    override fun onReceive(
        context: Context,
        intent: Intent,
    ) {
        // When notification permission is missing or notifications are disabled, the alarm is
        // consumed silently.
        if (!WorkoutReminderScheduler.notificationPermissionGranted(context)) return
        // A missing day extra is passed as an empty id. If no day results, the title has no day
        // suffix and both IDs below fall back to ordinal 0.
        val day = WorkoutDay.fromId(intent.getStringExtra(WorkoutReminderScheduler.EXTRA_DAY_ID) ?: "")
        // A missing kind is treated as a workout reminder.
        val kind = intent.getStringExtra(WorkoutReminderScheduler.EXTRA_KIND) ?: WorkoutReminderScheduler.KIND_WORKOUT
        val manager = context.getSystemService(NotificationManager::class.java)
        val channel =
            NotificationChannel(
                WorkoutReminderScheduler.CHANNEL_ID,
                "WellO reminders",
                NotificationManager.IMPORTANCE_DEFAULT,
            ).apply {
                description = "Local workout and rest-day reminders"
            }
        // The channel is created on every delivery. Creating an existing channel ID again does not
        // duplicate it.
        manager.createNotificationChannel(channel)
        val title =
            when (kind) {
                // Only the rest kind gets the rest title. Every other kind uses the workout title,
                // with a space and the day's title appended when a day is known.
                WorkoutReminderScheduler.KIND_REST -> "روز استراحت برنامه‌ریزی‌شده"
                else -> "یادآوری تمرین${day?.let { " ${it.title}" }.orEmpty()}"
            }
        val text =
            when (kind) {
                WorkoutReminderScheduler.KIND_REST ->
                    "امروز برای ریکاوری، آب کافی و خواب خوب زمان بگذارید."
                else ->
                    "برنامه\u0654 امروز آماده است. اگر یک جلسه را از دست داده‌اید، از تقویم گزینه\u0654 جبران را انتخاب کنید."
            }
        // The request code is 5000 plus the day ordinal, so each day gets its own PendingIntent.
        // For example, ordinal 2 gives 5002. FLAG_UPDATE_CURRENT refreshes the extras on an
        // existing one.
        val pendingIntent =
            PendingIntent.getActivity(
                context,
                (day?.ordinal ?: 0) + 5000,
                Intent(context, MainActivity::class.java)
                    .putExtra("open_calendar", true)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )
        val notification =
            Notification.Builder(context, WorkoutReminderScheduler.CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(Notification.BigTextStyle().bigText(text))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build()
        // The notification ID is 5500 plus the ordinal, so there is one visible notification per
        // day. A later reminder for the same day replaces the earlier one, and a null day shares
        // ID 5500 with ordinal 0.
        manager.notify(5500 + (day?.ordinal ?: 0), notification)
    }
}
