/*
 * Callers use capability for a quick check that only tests whether a recognizer activity resolves.
 * They use probe to ask that recognizer's package for its language list through an ordered
 * broadcast, suspending until the reply arrives. intent builds the launch request. Both checks
 * produce a LocalSpeechCapability, where a null language answer still counts as usable.
 */
package com.torvalia.app.data

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.speech.RecognizerIntent
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/* Builds speech recognition intents that prefer offline recognition and probes
 * the installed recognizer for the languages it advertises, without asserting
 * that recognition actually happens on the device. */
object LocalSpeechInput {
    fun intent(context: Context, languageTag: String, prompt: String): Intent =
        Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE, languageTag)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, languageTag)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            .putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1)
            .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, false)
            .putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, true)
            .putExtra(RecognizerIntent.EXTRA_PROMPT, prompt)

    /**
     * Makes no language query, so languageSupported stays null, meaning not advertised, and the
     * result is usable whenever a recognizer activity resolves.
     */
    fun capability(context: Context, languageTag: String): LocalSpeechCapability =
        LocalSpeechCapability(
            languageTag = languageTag,
            recognizerAvailable = resolve(context) != null,
            languageSupported = null,
        )

    suspend fun probe(context: Context, languageTag: String): LocalSpeechCapability {
        // With no recognizer there is nothing to ask, so availability and language support are
        // both reported as definitely false.
        val target = resolve(context)
            ?: return LocalSpeechCapability(languageTag, recognizerAvailable = false, languageSupported = false)
        return suspendCancellableCoroutine { continuation ->
            val receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    // Matches on the full tag, or on the part before the first hyphen, ignoring
                    // case. For languageTag "en-GB", a candidate "en-US" matches. If the result
                    // extras or the list are missing, supported stays null.
                    val supported = getResultExtras(false)
                        ?.getStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES)
                        ?.any { candidate ->
                            candidate.equals(languageTag, ignoreCase = true) ||
                                candidate.substringBefore('-').equals(
                                    languageTag.substringBefore('-'),
                                    ignoreCase = true,
                                )
                        }
                    // If the coroutine was cancelled before the broadcast came back, the reply is
                    // dropped rather than resumed.
                    if (continuation.isActive) {
                        continuation.resume(
                            LocalSpeechCapability(
                                languageTag = languageTag,
                                recognizerAvailable = true,
                                languageSupported = supported,
                            ),
                        )
                    }
                }
            }
            // Restricted to the resolved recognizer's package, so only that app is asked for
            // language details.
            val detailsIntent = Intent(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS)
                .setPackage(target.activityInfo.packageName)
            // Ordered broadcast so the recognizer can fill in the result
            // extras that the receiver reads back.
            context.sendOrderedBroadcast(
                detailsIntent,
                null,
                receiver,
                Handler(Looper.getMainLooper()),
                Activity.RESULT_OK,
                null,
                null,
            )
        }
    }

    /**
     * Returns null when no activity handles the recognize-speech action, and both capability and
     * probe depend on that null.
     */
    private fun resolve(context: Context) =
        context.packageManager.resolveActivity(Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0)
}
