/*
 * Checks that LocalSpeechInput calls speech input unusable until a recognizer activity exists and
 * usable afterwards. It also checks that its probe reads the supported languages from the
 * language-details broadcast. The recognizer package, activity and intent filter are faked through
 * Robolectric's package manager shadow, and a registered receiver supplies the language list.
 * Finally, the recognition intent is checked for its action, language, single result and
 * preference for offline recognition.
 */
package com.torvalia.app.data

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ComponentName
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import android.speech.RecognizerIntent
import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocalSpeechInputTest {
    @Test
    fun recognizerIntentIsStartedWhenARecognizerIsInstalled() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // With no recognizer installed, capability reports that speech input is not usable.
        assertFalse(LocalSpeechInput.capability(activity, "fa-IR").usable)

        val recognizer = ComponentName("com.example.recognizer", "com.example.recognizer.Recognizer")
        // The package, its activity and an ACTION_RECOGNIZE_SPEECH filter are installed. The
        // filter has CATEGORY_DEFAULT because implicit activity intents only resolve to filters
        // with that category.
        shadowOf(activity.packageManager).apply {
            installPackage(PackageInfo().apply {
                packageName = recognizer.packageName
                applicationInfo = ApplicationInfo().apply { packageName = recognizer.packageName }
            })
            addActivityIfNotPresent(recognizer)
            addIntentFilterForActivity(recognizer, IntentFilter(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        }
        // The recognizer answers the language-details broadcast with the languages it supports.
        activity.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Result extras are how a receiver answers an ordered broadcast, and here they
                // list the supported languages.
                setResultExtras(Bundle().apply {
                    putStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES, arrayListOf("en-US", "fa-IR"))
                })
            }
        }, IntentFilter(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS), Context.RECEIVER_EXPORTED)
        assertTrue(LocalSpeechInput.capability(activity, "fa-IR").usable)
        var probed: LocalSpeechCapability? = null
        // Unconfined starts the probe on this thread. Idling the main looper delivers the
        // broadcast, after which probed is set. The probe for "fa" is supported because the list
        // holds "fa-IR".
        CoroutineScope(Dispatchers.Unconfined).launch { probed = LocalSpeechInput.probe(activity, "fa") }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, probed?.languageSupported)

        // The request code 7 is recorded by the activity shadow and read back below.
        activity.startActivityForResult(LocalSpeechInput.intent(activity, "fa-IR", "Say the meal"), 7)

        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(7, started.requestCode)
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, started.intent.action)
        assertEquals("fa-IR", started.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE))
        // The intent asks the recognizer for a single result.
        assertEquals(1, started.intent.getIntExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 0))
        assertTrue(started.intent.getBooleanExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, false))
    }
}
