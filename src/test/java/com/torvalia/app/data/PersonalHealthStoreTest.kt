/*
 * Checks the per-account store for medicines and dose events. A saved log reads back equal from a
 * new store instance, and an account with nothing saved reads as an empty log. A file that cannot
 * be parsed raises the store's exception on both load and save, and its contents are left exactly
 * as they were.
 */
package com.torvalia.app.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.torvalia.app.model.MedicineDoseEvent
import com.torvalia.app.model.MedicineDoseStatus
import com.torvalia.app.model.MedicineRecord
import com.torvalia.app.model.PersonalHealthLog
import java.io.File
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PersonalHealthStoreTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val metformin = MedicineRecord(
        name = "Metformin",
        strength = "500 mg",
        dose = "1 tablet",
        timesOfDay = listOf("08:00"),
        createdAtEpochMs = 1_760_000_000_000L,
    )
    /**
     * A dose marked taken for the medicine's 08:00 slot. It carries copies of the medicine's name,
     * strength and dose.
     */
    private val taken = MedicineDoseEvent(
        medicineId = metformin.id,
        scheduledDateEpochDay = LocalDate.of(2026, 12, 16).toEpochDay(),
        scheduledTime = "08:00",
        status = MedicineDoseStatus.TAKEN,
        recordedAtEpochMs = 1_760_000_100_000L,
        medicineName = metformin.name,
        medicineStrength = metformin.strength,
        medicineDose = metformin.dose,
    )

    @Test
    fun medicineAndItsDoseLogAreKeptPerAccount() {
        val log = PersonalHealthLog(medicines = listOf(metformin), doseEvents = listOf(taken))

        PersonalHealthStore(context).save("account-a", log)

        assertEquals(log, PersonalHealthStore(context).load("account-a"))
        // An account with nothing saved reads as the default empty log rather than failing.
        assertEquals(PersonalHealthLog(), PersonalHealthStore(context).load("account-b"))
    }

    @Test
    fun unreadableFileIsReportedAndNeverOverwritten() {
        val store = PersonalHealthStore(context)
        store.save("account-a", PersonalHealthLog(medicines = listOf(metformin)))
        // After one save, the store's directory holds exactly one file, the one for this account.
        val file = File(context.noBackupFilesDir, "personal_health_v1").listFiles()!!.single()
        // Replacing that file's contents with malformed JSON makes it unreadable.
        file.writeText("{broken")

        assertThrows(PersonalHealthStorageException::class.java) { store.load("account-a") }
        // Saving over an unreadable file is refused as well, instead of replacing the content with
        // an empty log.
        assertThrows(PersonalHealthStorageException::class.java) { store.save("account-a", PersonalHealthLog()) }
        // The broken content is still there unchanged after both failed calls.
        assertEquals("{broken", file.readText())
    }
}
