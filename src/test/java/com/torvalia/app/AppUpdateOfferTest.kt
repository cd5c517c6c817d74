/*
 * Checks when the app offers the store's automatic updates and newer versions, and which store
 * pages it opens. Unlike the AppOnPhoneTest subclasses, each test launches MainActivity itself,
 * sometimes twice, so that what the first launch stored decides what the second one does. The
 * latest version is set through a system property before a launch. storeRequests drains the
 * activities started since its last call and keeps those aimed at the store's package.
 */
package com.torvalia.app

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.torvalia.app.data.TORVALIA_BACKEND_URL_PROPERTY
import com.torvalia.stubs.backend.BackendStub
import com.torvalia.stubs.keystore.AndroidKeyStoreStandIn
import com.torvalia.stubs.phone.PhoneScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** MainActivity's offers of the store's updates, with the Cafe Bazaar stand-in as the store. */
@RunWith(RobolectricTestRunner::class)
class AppUpdateOfferTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val application: Application = ApplicationProvider.getApplicationContext()
    private lateinit var backend: BackendStub
    private var scenario: ActivityScenario<MainActivity>? = null
    private lateinit var screen: PhoneScreen

    @Before
    fun setUp() {
        // Clears the view model factory's static instance so this test's application gets a new
        // one.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
        AndroidKeyStoreStandIn.install()
        WorkManager.initialize(application, Configuration.Builder().build())
        backend = BackendStub.start()
        System.setProperty(TORVALIA_BACKEND_URL_PROPERTY, backend.baseUrl)
        // Notification permission is granted up front so a newer-version notification can be
        // posted.
        shadowOf(application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    @After
    fun tearDown() {
        scenario?.close()
        System.clearProperty(TORVALIA_BACKEND_URL_PROPERTY)
        // Clearing the latest-version property keeps a newer version set by one test from reaching
        // the next.
        System.clearProperty(LATEST_VERSION_PROPERTY)
        backend.stop()
        WorkManagerImpl.setDelegate(null)
    }

    private fun launch(intent: Intent = Intent(application, MainActivity::class.java)) {
        // Closing the previous scenario first lets a test launch the activity again, as a later
        // opening of the same install.
        scenario?.close()
        scenario = ActivityScenario.launch<MainActivity>(intent).also { screen = PhoneScreen(compose, it) }
        screen.settle()
    }

    /**
     * Reads the installed longVersionCode and adds one, so a code of 5 gives 6.
     */
    private fun newerVersion(): Long =
        application.packageManager.getPackageInfo(application.packageName, 0).longVersionCode + 1

    /** The store pages the app opened since the last call. */
    private fun storeRequests(): List<String> =
        generateSequence { shadowOf(application).nextStartedActivity }
            .filter { it.`package` == "com.farsitel.bazaar" }.map { it.dataString.orEmpty() }.toList()

    private fun notifications() = shadowOf(application.getSystemService(NotificationManager::class.java)).allNotifications

    private fun tap(text: String) = assertTrue("$text not in ${screen.texts()}", screen.tap(text))

    @Test
    fun withoutANewerVersionOnlyTheAutoUpdateOfferShowsAndOnlyOnce() {
        launch()
        assertTrue(screen.shows("به‌روزرسانی خودکار بازار"))
        tap("فعلاً نه")
        assertFalse(screen.shows("نسخهٔ جدید WellO"))
        assertTrue(notifications().isEmpty())

        // The second launch goes straight to the language chooser: the automatic-update offer was
        // answered and does not come back, and nothing was sent to the store.
        launch()
        assertTrue(screen.shows("زبان برنامه را انتخاب کنید"))
        assertFalse(screen.shows("به‌روزرسانی خودکار بازار"))
        assertEquals(emptyList<String>(), storeRequests())
    }

    @Test
    fun enablingAutoUpdateAsksTheStore() {
        launch()
        // Drains the activities started during launch so the later assertion sees only the request
        // from the tap.
        storeRequests()
        tap("فعال‌سازی در بازار")

        assertFalse(screen.shows("به‌روزرسانی خودکار بازار"))
        assertEquals(listOf("bazaar://auto-update?id=com.torvalia.app"), storeRequests())
    }

    @Test
    fun aNewerVersionIsOfferedAndNotifiedAndUpdateAsksTheStore() {
        val latest = newerVersion()
        System.setProperty(LATEST_VERSION_PROPERTY, latest.toString())
        launch()
        storeRequests()
        assertTrue(screen.shows("نسخهٔ $latest آماده است."))
        tap("به‌روزرسانی")
        assertEquals(listOf("bazaar://details?id=com.torvalia.app"), storeRequests())
        assertFalse(screen.shows("نسخهٔ $latest آماده است."))

        // Exactly one notification is posted, and its tap intent opens MainActivity with
        // EXTRA_OPEN_UPDATE set to true.
        val notification = notifications().single()
        val tapped = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tapped.component?.className)
        assertTrue(tapped.getBooleanExtra(MainActivity.EXTRA_OPEN_UPDATE, false))
        // Opened again within the day, the offer comes from the notification's intent alone.
        launch(tapped)
        assertTrue(screen.shows("نسخهٔ $latest آماده است."))
    }

    @Test
    fun aCheckWithinADayOfTheLastIsSkipped() {
        // The first launch makes the check while no newer version is set. The second launch comes
        // right after and must skip the check, even though a newer version is now set.
        launch()
        System.setProperty(LATEST_VERSION_PROPERTY, newerVersion().toString())
        launch()

        assertFalse(screen.shows("نسخهٔ جدید WellO"))
        assertTrue(notifications().isEmpty())
    }

    private companion object {
        /**
         * Name of the system property the tests set to make the store report a latest version
         * code.
         */
        const val LATEST_VERSION_PROPERTY = "torvalia.store.latestVersionCode"
    }
}
