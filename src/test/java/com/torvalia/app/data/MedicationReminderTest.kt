/*
 * Checks that medication reminders go through alarms and notifications. The scheduler turns active
 * medicines into alarms, and the alarm's saved intent, handed to the receiver, produces a
 * notification that names the medicine. Before each test, setup stores a signed-in session and a
 * health log holding that medicine for the same account. The other two tests check that switching
 * reminders off, or deactivating the medicine, leaves no alarm behind.
 */
package com.torvalia.app.data

import android.Manifest
import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.torvalia.app.model.MedicineRecord
import com.torvalia.app.model.PersonalHealthLog
import com.torvalia.stubs.keystore.AndroidKeyStoreStandIn
import java.time.LocalDateTime
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MedicationReminderTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * The medicine has a single daily dose time of 08:00. Every test reuses this one record.
     */
    private val metformin = MedicineRecord(
        name = "Metformin",
        strength = "500 mg",
        dose = "1 tablet",
        timesOfDay = listOf("08:00"),
        createdAtEpochMs = 1_760_000_000_000L,
    )

    /**
     * Runs before each test. It installs the key store class before any session is saved and
     * grants notification posting. It then saves a session valid for one hour and a log whose
     * account id matches the session's account.
     */
    @Before
    fun signIn() {
        AndroidKeyStoreStandIn.install()
        shadowOf(context as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val account = TorvaLiaAccount(id = "acc-1", phone = "09120000000", displayName = "Sara", createdAt = 1L)
        assertTrue(UserSessionStore(context).save(TorvaLiaUserSession("pg_token", account, System.currentTimeMillis() + 3_600_000L)))
        PersonalHealthStore(context).save("acc-1", PersonalHealthLog(medicines = listOf(metformin)))
    }

    @Test
    fun dailyMedicineIsScheduledForItsNextTimeAndPostsTheDoseNotification() {
        val zone = ZoneId.systemDefault()
        // The clock is set to 09:00, an hour after the only dose time of 08:00. Today's dose has
        // therefore passed, and the next one falls at 08:00 the following day.
        val now = LocalDateTime.of(2026, 12, 16, 9, 0).atZone(zone).toInstant().toEpochMilli()

        MedicationReminderScheduler(context).reschedule(listOf(metformin), enabled = true, nowEpochMs = now)

        val alarm = shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms.single()
        assertEquals(LocalDateTime.of(2026, 12, 17, 8, 0).atZone(zone).toInstant().toEpochMilli(), alarm.triggerAtMs)
        // The test does not wait for the alarm to fire. It takes the intent stored in the alarm's
        // pending intent and delivers it to the receiver directly.
        val intent = shadowOf(alarm.operation).savedIntent
        MedicationReminderReceiver().onReceive(context, intent)
        val notification = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertTrue(shadowOf(notification).contentTitle.contains("Metformin"))
    }

    @Test
    fun remindersOffCancelsTheAlarms() {
        val scheduler = MedicationReminderScheduler(context)
        // No time is passed here, so the scheduler falls back on its own default for now.
        scheduler.reschedule(listOf(metformin), enabled = true)

        // Rescheduling with reminders off must cancel the alarm set just above, not merely skip
        // adding new ones.
        scheduler.reschedule(listOf(metformin), enabled = false)

        assertEquals(0, shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms.size)
    }

    @Test
    fun deactivatedMedicineLosesItsAlarm() {
        val scheduler = MedicationReminderScheduler(context)
        scheduler.reschedule(listOf(metformin), enabled = true)

        // The same medicine, now marked inactive, must lose its earlier alarm on the next
        // reschedule even though reminders stay on.
        scheduler.reschedule(listOf(metformin.copy(active = false)), enabled = true)

        assertEquals(0, shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms.size)
    }
}
