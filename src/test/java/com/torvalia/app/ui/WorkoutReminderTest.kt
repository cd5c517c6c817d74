/*
 * Turns on workout and rest-day reminders through GymViewModel's settings. Robolectric's shadows
 * are used to check the repeating alarms that are set, the notifications their broadcasts post and
 * what a tap on a notification opens. The alarm and notification getters re-read the shadows on
 * each use, so they always reflect the current state. Sending an alarm's PendingIntent and idling
 * the main looper delivers its broadcast. The last part cancels all alarms and sends boot and
 * time-zone broadcasts, then checks that the stored program and settings set them again.
 */
package com.torvalia.app.ui

import android.Manifest
import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.close
import com.torvalia.app.MainActivity
import com.torvalia.app.data.WorkoutReminderScheduler
import com.torvalia.app.domain.FreeWorkoutPlans
import com.torvalia.app.model.WorkoutDay
import com.torvalia.stubs.keystore.AndroidKeyStoreStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm

@RunWith(RobolectricTestRunner::class)
class WorkoutReminderTest {
    private val context: Application = ApplicationProvider.getApplicationContext()
    private val alarms: List<ScheduledAlarm>
        get() = shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms
    private val notifications
        get() = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications

    @Before
    fun setUp() {
        AndroidKeyStoreStandIn.install()
        // A WorkManager of this test's application (WorkManager.initialize would keep the first test's).
        WorkManagerImpl.setDelegate(WorkManagerImpl(context, Configuration.Builder().build()))
        // The notification permission is granted before any reminder is posted.
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    @After
    fun tearDown() {
        // Closing this test's WorkManager and clearing the delegate leaves the next setUp to
        // install a new one.
        WorkManagerImpl.getInstance(context).close()
        WorkManagerImpl.setDelegate(null)
    }

    /**
     * Reads a string extra from the intent saved behind the alarm's PendingIntent.
     */
    private fun ScheduledAlarm.extra(name: String): String = shadowOf(operation!!).savedIntent.getStringExtra(name).orEmpty()

    @Test
    fun remindersTurnedOnInSettingsRingEachWeekdayAndOpenTheCalendar() {
        val viewModel = GymViewModel(context)
        viewModel.applyFreeWorkoutPlan(FreeWorkoutPlans.all.first().id)
        val program = viewModel.uiState.value.program
        val planned = WorkoutDay.entries.filter { program.routineFor(it).isNotEmpty() }.map { it.stableId }
        // A plan on its own sets no alarms; they wait for the settings below.
        assertTrue(alarms.isEmpty())

        viewModel.updateSettings(
            viewModel.uiState.value.settings.copy(workoutRemindersEnabled = true, restDayRemindersEnabled = true)
        )

        // One alarm a weekday: a workout reminder on planned days, a rest-day reminder on the others.
        assertEquals(WorkoutDay.entries.map { it.stableId }.sorted(), alarms.map { it.extra(WorkoutReminderScheduler.EXTRA_DAY_ID) }.sorted())
        val workouts = alarms.filter { it.extra(WorkoutReminderScheduler.EXTRA_KIND) == WorkoutReminderScheduler.KIND_WORKOUT }
        // Workout alarms fall exactly on the days the plan fills; the other weekdays get rest-day
        // alarms.
        assertEquals(planned.sorted(), workouts.map { it.extra(WorkoutReminderScheduler.EXTRA_DAY_ID) }.sorted())
        // 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, so every alarm repeats weekly.
        assertTrue(alarms.all { it.interval == 7L * 24 * 60 * 60 * 1000 })

        // The alarm's broadcast reaches the receiver the manifest declares.
        workouts.first().operation!!.send()
        // Idling the main looper lets the receiver run and post its notification.
        shadowOf(Looper.getMainLooper()).idle()
        val reminder = notifications.single()
        assertTrue(shadowOf(reminder).contentTitle.startsWith("یادآوری تمرین"))
        val tap = shadowOf(reminder.contentIntent)
        assertTrue(tap.isActivity)
        assertEquals(ComponentName(context, MainActivity::class.java), tap.savedIntent.component)
        assertTrue(tap.savedIntent.getBooleanExtra("open_calendar", false))

        alarms.first { it.extra(WorkoutReminderScheduler.EXTRA_KIND) == WorkoutReminderScheduler.KIND_REST }.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        // The check uses any because the workout reminder posted above is still there.
        assertTrue(notifications.any { shadowOf(it).contentTitle == "روز استراحت برنامه‌ریزی‌شده" })

        // After a reboot or a time-zone change the stored program and settings set the alarms again.
        for (action in listOf(Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_TIMEZONE_CHANGED)) {
            // A new scheduler over the same context cancels every alarm; the broadcast must then
            // set all seven again.
            WorkoutReminderScheduler(context).cancelAll()
            assertTrue(alarms.isEmpty())
            context.sendBroadcast(Intent(action))
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(7, alarms.size)
        }
    }
}
