/*
 * Stand-in for the phone, to start the app by hand (README, "Start"): MainActivity under
 * Robolectric as a fresh install on a phone online over Wi-Fi, with the backend stand-in on
 * 127.0.0.1. It prints the texts of the screen, saves a screenshot to target/phone/start.png,
 * then reads commands from the file given as its argument or else from standard input, printing
 * the screen after each:
 *   tap <text>                  taps the first node showing the text
 *   type <field label> <text>   replaces a field's text (quote a label with spaces: "Phone number")
 *   back                        the system back button
 *   shot <file>                 saves a PNG screenshot
 *   camera <frames>             the camera delivers that many frames, 50 ms apart, to the app's
 *                               pose landmarker (PhoneCamera), from the file -Dtorvalia.pose.frames
 *   quit
 */
package com.torvalia.stubs.phone

import android.app.Activity
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import com.torvalia.app.MainActivity
import com.torvalia.app.data.TORVALIA_BACKEND_URL_PROPERTY
import com.torvalia.stubs.backend.BackendStub
import com.torvalia.stubs.keystore.AndroidKeyStoreStandIn
import java.io.File
import kotlin.system.exitProcess
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Phone {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        AndroidKeyStoreStandIn.install()
        // What the manifest merger adds on a real build (androidx.startup's WorkManager initializer).
        WorkManager.initialize(ApplicationProvider.getApplicationContext(), Configuration.Builder().build())
        val backend = BackendStub.start()
        System.setProperty(TORVALIA_BACKEND_URL_PROPERTY, backend.baseUrl)
        try {
            ActivityScenario.launch(MainActivity::class.java).use { scenario ->
                scenario.onActivity(::online)
                val screen = PhoneScreen(compose, scenario)
                screen.settle()
                show(screen)
                shot(screen, "target/phone/start.png")
                val input = System.getProperty(COMMANDS_PROPERTY)?.let { File(it).bufferedReader() }
                    ?: System.`in`.bufferedReader()
                input.useLines { lines ->
                    for (line in lines) {
                        val words = split(line)
                        if (words.isEmpty()) continue
                        println("> $line")
                        val done = when (words[0]) {
                            "tap" -> screen.tap(words.drop(1).joinToString(" "))
                            "type" -> words.size >= 3 && screen.type(words[1], words.drop(2).joinToString(" "))
                            "back" -> true.also { screen.back() }
                            "shot" -> words.size == 2 && true.also { shot(screen, words[1]) }
                            "camera" -> (words.getOrNull(1)?.toIntOrNull() ?: 0).let { it > 0 && PhoneCamera.deliver(it) > 0 }
                            "quit" -> break
                            else -> false
                        }
                        if (!done) println("(not done: $line)")
                        show(screen)
                    }
                }
            }
        } finally {
            System.clearProperty(TORVALIA_BACKEND_URL_PROPERTY)
            backend.stop()
        }
    }

    private fun show(screen: PhoneScreen) {
        println("---- screen ----")
        screen.texts().forEach(::println)
        println("----------------")
    }

    private fun shot(screen: PhoneScreen, path: String) {
        screen.shot(File(path))
        println("(screenshot: $path)")
    }

    companion object {
        private const val COMMANDS_PROPERTY = "phone.commands"

        /** Words of a command line; "double quotes" keep spaces inside one word. */
        fun split(line: String): List<String> =
            Regex("\"([^\"]*)\"|(\\S+)").findAll(line).map { it.groupValues[1].ifEmpty { it.groupValues[2] } }.toList()

        /** The phone's active network is an unmetered Wi-Fi network that reaches the internet (Robolectric's own is metered). */
        fun online(activity: Activity) {
            val connectivity = activity.getSystemService(ConnectivityManager::class.java)
            shadowOf(connectivity).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
            )
            val capabilities = ShadowNetworkCapabilities.newInstance()
            listOf(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
                .forEach { shadowOf(capabilities).addCapability(it) }
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
            // WorkManager, which already waits for the network, hears of it through its callbacks.
            shadowOf(connectivity).networkCallbacks.forEach { it.onCapabilitiesChanged(connectivity.activeNetwork!!, capabilities) }
        }

        @JvmStatic
        fun main(args: Array<String>) {
            args.firstOrNull()?.let { System.setProperty(COMMANDS_PROPERTY, File(it).absolutePath) }
            val result = JUnitCore.runClasses(Phone::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
