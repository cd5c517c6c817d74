/*
 * Receives the daily alarms set by MedicationReminderScheduler and posts the dose notification.
 * Tapping it opens MainActivity. The medicine id and time come from the intent extras.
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

/**
 * Keeps no fields. Each delivery reads everything it needs from the intent and from stores opened
 * for that call.
 */
class MedicationReminderReceiver : BroadcastReceiver() {
    override fun onReceive(
        context: Context,
        intent: Intent,
    ) {
        // Without notification permission the alarm is dropped and nothing is kept for later.
        if (!WorkoutReminderScheduler.notificationPermissionGranted(context)) return
        // An intent without a medicine id posts nothing. A missing time becomes empty and simply
        // drops out of the text.
        val medicineId = intent.getStringExtra(MedicationReminderScheduler.EXTRA_MEDICINE_ID) ?: return
        val time = intent.getStringExtra(MedicationReminderScheduler.EXTRA_TIME).orEmpty()
        val appContext = context.applicationContext
        // The name is read from the signed-in account's health log; without it the title stays
        // generic.
        val medicine = runCatching {
            // runCatching swallows any failure while loading the session or the health log. The
            // reminder is still posted, with the generic title.
            TorvaLiaAccountClient(appContext).getSavedSession()?.account?.id?.let { accountId ->
                PersonalHealthStore(appContext).load(accountId).medicines.firstOrNull { it.id == medicineId }
            }
        }.getOrNull()
        val manager = context.getSystemService(NotificationManager::class.java)
        // Creating an existing channel id again does not reset the user's settings for that
        // channel.
        manager.createNotificationChannel(
            NotificationChannel(
                MedicationReminderScheduler.CHANNEL_ID,
                "WellO medicine reminders",
                NotificationManager.IMPORTANCE_DEFAULT,
            ).apply {
                description = "Local medicine dose reminders"
            },
        )
        // A found medicine appends its name after a space. Otherwise the title is only the generic
        // phrase.
        val title = "یادآوری دارو${medicine?.let { " ${it.name}" }.orEmpty()}"
        // With a dose of "1 tablet" and a time of "08:00" the text is "1 tablet · 08:00". With
        // neither, the fallback sentence is shown.
        val text = listOfNotNull(
            medicine?.dose?.takeIf(String::isNotBlank),
            time.takeIf(String::isNotBlank),
        ).joinToString(" · ").ifBlank { "زمان مصرف دارو رسیده است." }
        // Masking clears the sign bit, so the code is never negative. The same id and time always
        // give the same value, which also serves as the notification id.
        val requestCode = "$medicineId:$time".hashCode() and Int.MAX_VALUE
        // The tap intent carries no medicine id. It only brings MainActivity forward, clearing
        // activities above it.
        val pendingIntent =
            PendingIntent.getActivity(
                context,
                requestCode,
                Intent(context, MainActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )
        // setAutoCancel removes the notification once it is tapped.
        val notification =
            Notification.Builder(context, MedicationReminderScheduler.CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(Notification.BigTextStyle().bigText(text))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build()
        // One notification per medicine and time; the next day's reminder replaces it.
        manager.notify(requestCode, notification)
    }
}
