/*
 * Rebuilds workout, rest-day and medication alarms after a reboot or a change to the clock, date
 * or time zone, using the stored program, settings and saved session.
 */
package com.torvalia.app.data

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class WorkoutReminderBootReceiver : BroadcastReceiver() {
    override fun onReceive(
        context: Context,
        intent: Intent,
    ) {
        val action = intent.action
        // Any other broadcast action returns without touching alarms.
        if (action !in
            setOf(
                Intent.ACTION_BOOT_COMPLETED,
                Intent.ACTION_TIMEZONE_CHANGED,
                Intent.ACTION_TIME_CHANGED,
                Intent.ACTION_DATE_CHANGED,
            )
        ) {
            return
        }
        val appContext = context.applicationContext
        WorkoutReminderScheduler(appContext).reschedule(
            RoutineStore(appContext).loadProgram(),
            AppSettingsStore(appContext).load(),
        )
        val settings = AppSettingsStore(appContext).load()
        val accountId = TorvaLiaAccountClient(appContext).savedSession?.account?.id
        // Medicines are loaded only when a saved session has an account id. Any failure while
        // loading gives an empty list, so the medication reschedule still runs and clears old
        // alarms.
        val medicines =
            accountId?.let {
                runCatching {
                    PersonalHealthStore(appContext).load(it).medicines
                }.getOrDefault(emptyList())
            }.orEmpty()
        MedicationReminderScheduler(appContext).reschedule(
            medicines,
            settings.medicationRemindersEnabled,
        )
    }
}
