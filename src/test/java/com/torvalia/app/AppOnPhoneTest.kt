package com.torvalia.app

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.speech.RecognizerIntent

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.LayoutDirection
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.close
import com.torvalia.app.data.TORVALIA_BACKEND_URL_PROPERTY
import com.torvalia.app.ui.AppScreen
import com.torvalia.app.ui.GymViewModel
import com.torvalia.stubs.backend.BackendStub
import com.torvalia.stubs.keystore.AndroidKeyStoreStandIn
import com.torvalia.stubs.phone.PhoneScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.robolectric.Shadows.shadowOf

/** MainActivity as a fresh install, with the backend stand-in, walked through its screens by the test classes. */
abstract class AppOnPhoneTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    protected lateinit var backend: BackendStub
    protected lateinit var scenario: ActivityScenario<MainActivity>
    protected lateinit var screen: PhoneScreen

    /** How far the backend stand-in's clock runs ahead of the phone's (for waits the server times). */
    protected var serverClockAheadMs = 0L

    @Before
    fun startApp() {
        // Lifecycle keeps its AndroidViewModelFactory, and with it the application it was made with,
        // in a static; here each test is a new application in the same class loader.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
        // FileProvider, likewise, keeps the roots it read from the first test's data directory.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        AndroidKeyStoreStandIn.install()
        // A WorkManager of this test's application (WorkManager.initialize would keep the first test's,
        // which watches that test's network).
        WorkManagerImpl.setDelegate(WorkManagerImpl(ApplicationProvider.getApplicationContext(), Configuration.Builder().build()))
        backend = BackendStub.start { System.currentTimeMillis() + serverClockAheadMs }
        System.setProperty(TORVALIA_BACKEND_URL_PROPERTY, backend.baseUrl)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        screen = PhoneScreen(compose, scenario)
        // A fresh install is offered the store's automatic updates first.
        tap("فعلاً نه")
    }

    @After
    fun stopApp() {
        scenario.close()
        System.clearProperty(TORVALIA_BACKEND_URL_PROPERTY)
        backend.stop()
        WorkManagerImpl.getInstance(ApplicationProvider.getApplicationContext()).close()
        WorkManagerImpl.setDelegate(null)
    }

    protected fun viewModel(): GymViewModel {
        lateinit var viewModel: GymViewModel
        scenario.onActivity { viewModel = ViewModelProvider(it)[GymViewModel::class.java] }
        return viewModel
    }

    protected fun tap(text: String) = assertTrue("$text not in ${screen.texts()}", screen.tap(text))

    protected fun see(text: String) = assertTrue("$text not in ${screen.texts()}", screen.waitFor(text))

    /** Taps the clickable node whose whole text is [text] (chips and buttons with short labels). */
    protected fun tapExactly(text: String) {
        assertTrue(screen.waitFor(text))
        screen.scrollTo(compose.onAllNodes(hasText(text) and hasClickAction()).onFirst()).performClick()
        screen.settle()
    }

    protected fun layoutDirectionOf(text: String): LayoutDirection =
        compose.onAllNodes(hasText(text)).onFirst().fetchSemanticsNode().layoutInfo.layoutDirection

    /** Chooses English on the welcome screen and registers through the account access screen. */
    protected fun registerInEnglish(): GymViewModel {
        tap("English")
        tap("Continue")
        val viewModel = viewModel()
        assertEquals(AppScreen.ACCOUNT_ACCESS, viewModel.uiState.value.screen)
        tap("ساخت حساب")
        assertTrue(screen.type("نام نمایشی", "Sara"))
        assertTrue(screen.type("شماره موبایل", "09120000001"))
        assertTrue(screen.type("رمز عبور", "correct-horse-1"))
        tap("ساخت حساب")
        // The interview comes next; without its service it offers the manual profile.
        see("ساخت پروفایل به صورت دستی")
        return viewModel
    }

    /** Grants the registered account credit on the backend, as a payment would, and waits until the app has it. */
    protected fun creditAccount(viewModel: GymViewModel, rials: Long = 2_000_000L) {
        backend.grantCredit("09120000001", rials)
        scenario.onActivity { viewModel.refreshAccountStatus() }
        repeat(50) { if (!viewModel.uiState.value.accountAuth.hasPositiveCredit) screen.settle(200) }
    }

    /** Answers the activity that the screen started last for a result, as a picker or recogniser would. */
    protected fun answer(action: String, result: Intent) = scenario.onActivity { activity ->
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(action, request.intent.action)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result)
    }

    /** From the interview's offer, fills the manual profile and takes the free workout plan up to the food plan offer. */
    protected fun walkManualProfileToTheFoodPlans() {
        tap("ساخت پروفایل به صورت دستی")
        assertTrue(screen.type("نام", "Sara"))
        assertTrue(screen.type("سن", "30"))
        assertTrue(screen.type("قد (cm)", "170"))
        assertTrue(screen.type("وزن (kg)", "65"))
        tap("ساخت برنامه تمرینی")
        tap("انتخاب برنامه")
        tap("انتخاب این برنامه رایگان")
        tap("انتخاب برنامه")
    }

    /** Gives the phone a speech recogniser and the app the microphone permission. */
    protected fun installSpeechRecogniser() {
        scenario.onActivity { activity ->
            shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
            val recogniser = ComponentName("com.example.speech", "com.example.speech.Recogniser")
            shadowOf(activity.packageManager).apply {
                addActivityIfNotPresent(recogniser)
                addIntentFilterForActivity(recogniser, IntentFilter(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply { addCategory(Intent.CATEGORY_DEFAULT) })
            }
        }
    }

    /** Opens the More menu from the menu of the main tabs' header (Sara's avatar shows "S"). */
    protected fun tapMore() {
        tapExactly("S")
        tap("More features")
    }

    /** Registers, goes to Today and opens [entry] of the More menu. */
    protected fun openFromMore(entry: String): GymViewModel {
        val viewModel = registerInEnglish()
        scenario.onActivity { viewModel.openPrimaryScreen(AppScreen.TODAY) }
        tapMore()
        tap(entry)
        return viewModel
    }
}
