/*
 * Collects one day's check-in answers (sleep, energy, soreness, mood and an optional note) across
 * three pages held in a single string state: "entry" for choosing answers, "review" for a
 * read-only summary with a confirm button, and "saved" once the caller's onSave reports success.
 * All answers live in saveable state keyed by the day, and they are seeded from the caller's entry
 * only when that entry is for the same day. Validation and save failures set saveError and bump a
 * counter, which makes an effect scroll to the message. On-screen back and system back share one
 * handler.
 */
package com.torvalia.app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.torvalia.app.data.AppLanguage
import com.torvalia.app.model.DailyHealthCheckIn
import com.torvalia.app.model.DailyMood
import java.time.LocalDate

/**
 * Draws the check-in flow for the day given by epochDay, which defaults to today's epoch day in
 * the device's default time zone. onSave must return true when the entry was stored and false
 * otherwise, because that result alone decides whether the page moves on. enabled gates the
 * review, save and correct buttons. storageError, when set, is shown as its own item above any
 * save error.
 */
@Composable
fun DailyHealthCheckInScreen(
    existing: DailyHealthCheckIn?,
    onBack: () -> Unit,
    onSave: (DailyHealthCheckIn) -> Boolean,
    epochDay: Long = LocalDate.now().toEpochDay(),
    enabled: Boolean = true,
    storageError: String? = null,
) {
    // An entry for another day is ignored. For example, a stored check-in for yesterday leaves
    // every answer blank and mood at neutral, instead of pre-filling today's form.
    val todayEntry = existing?.takeIf { it.dateEpochDay == epochDay }
    val language = LocalAppLanguage.current
    // Each saveable below is keyed by epochDay. When the caller passes a different day, the page,
    // the answers and any error start over from that day's entry rather than carrying the old
    // draft; within one day they survive configuration changes.
    var page by rememberSaveable(epochDay) { mutableStateOf("entry") }
    var sleep by rememberSaveable(epochDay) { mutableStateOf(todayEntry?.sleepQuality.orEmpty()) }
    var energy by rememberSaveable(epochDay) { mutableStateOf(todayEntry?.energy.orEmpty()) }
    var soreness by rememberSaveable(epochDay) { mutableStateOf(todayEntry?.soreness.orEmpty()) }
    // Mood starts at the neutral stable id rather than blank, so on a fresh form only sleep,
    // energy and soreness still need a choice before review.
    var mood by rememberSaveable(epochDay) { mutableStateOf(todayEntry?.mood ?: DailyMood.NEUTRAL.stableId) }
    var note by rememberSaveable(epochDay) { mutableStateOf(todayEntry?.note.orEmpty()) }
    // Holds the validation or save-failure message. Answer changes and most page moves below clear
    // it, so a stale message does not sit beside new input.
    var saveError by rememberSaveable(epochDay) { mutableStateOf<String?>(null) }
    // A counter, not a flag: each increment changes the key of the reveal effect below, so the
    // list scrolls to the error even when the same message is raised twice in a row. 0 means no
    // reveal was requested yet.
    var errorRevealRequest by rememberSaveable(epochDay) { mutableStateOf(0) }
    // True while the unsaved-draft dialog is shown. Only handleBack sets it, and every dialog
    // button and dismissal clears it.
    var discardDialog by rememberSaveable(epochDay) { mutableStateOf(false) }
    // The list and both effects share this state, so the effects can scroll to the top or to the
    // error item.
    val listState = rememberLazyListState()
    val focusManager = LocalFocusManager.current
    // Resolves a back action by page. Review returns to entry, and saved leaves. Entry leaves
    // directly only when every answer still equals its starting value; otherwise it opens the
    // discard dialog. For example, with no entry for today the starting values are blank answers,
    // neutral mood and an empty note, so picking sleep "good" and pressing back shows the dialog.
    fun handleBack() {
        when {
            // Stepping back from review keeps the draft answers and drops any save error, so the
            // entry page shows the same choices without the old message.
            page == "review" -> {
                page = "entry"
                saveError = null
            }
            page == "saved" -> onBack()
            // This comparison repeats the seeding rules above, including the neutral mood default;
            // if those defaults change, this check must change with them, or untouched forms will
            // ask to discard. The note is compared before any trim, so added trailing spaces alone
            // count as a change.
            sleep == todayEntry?.sleepQuality.orEmpty() &&
                energy == todayEntry?.energy.orEmpty() &&
                soreness == todayEntry?.soreness.orEmpty() &&
                mood == (todayEntry?.mood ?: DailyMood.NEUTRAL.stableId) &&
                note == todayEntry?.note.orEmpty() -> onBack()
            else -> discardDialog = true
        }
    }
    // Runs on first composition and on every page switch, dropping keyboard focus and scrolling to
    // item 0 so each page opens at its heading.
    LaunchedEffect(page) {
        focusManager.clearFocus()
        listState.scrollToItem(0)
    }
    LaunchedEffect(errorRevealRequest) {
        // Skips the initial run while the counter is still 0, and any run after the error has been
        // cleared again.
        if (errorRevealRequest > 0 && saveError != null) {
            // force = true clears focus even when the focused node would keep it, so the note
            // field lets go before the list scrolls.
            focusManager.clearFocus(force = true)
            // The error item follows the header, the notice and the optional storage error.
            listState.scrollToItem(if (storageError == null) 2 else 3)
        }
    }
    // System back goes through the same handler as the on-screen back button, so both follow the
    // same discard rules.
    BackHandler { handleBack() }
    // Item order matters: the reveal effect's index counts the header item, the notice item and
    // the optional storage error. Adding or removing an item before the save error means updating
    // that index.
    LazyColumn(
        modifier = Modifier.fillMaxSize().statusBarsPadding().testTag("daily-check-in-screen"),
        state = listState,
        contentPadding = PaddingValues(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // Header item at index 0 holds the back button, a title chosen by page and the day's date
        // label.
        item {
            TextButton(::handleBack, modifier = Modifier.testTag("check-in-back")) {
                Text(
                    checkInCopy(
                    language,
                    "\u0628\u0627\u0632\u06af\u0634\u062a",
                    "Back",
                    "Zur\u00fcck",
                    "\u0631\u062c\u0648\u0639",
                ))
            }
            Text(
                when (page) {
                    "review" -> checkInCopy(
                        language,
                        "\u0628\u0631\u0631\u0633\u06cc \u062d\u0627\u0644 \u0627\u0645\u0631\u0648\u0632",
                        "Review your check-in",
                        "Tagescheck pr\u00fcfen",
                        "\u0645\u0631\u0627\u062c\u0639\u0629 \u0627\u0644\u062d\u0627\u0644\u0629 \u0627\u0644\u064a\u0648\u0645\u064a\u0629",
                    )
                    "saved" -> checkInCopy(
                        language,
                        "\u062d\u0627\u0644 \u0627\u0645\u0631\u0648\u0632 \u062b\u0628\u062a \u0634\u062f",
                        "Check-in saved",
                        "Tagescheck gespeichert",
                        "\u062a\u0645 \u062d\u0641\u0638 \u0627\u0644\u062d\u0627\u0644\u0629 \u0627\u0644\u064a\u0648\u0645\u064a\u0629",
                    )
                    else -> checkInCopy(
                        language,
                        "\u062d\u0627\u0644 \u0627\u0645\u0631\u0648\u0632 \u0645\u0646",
                        "My daily check-in",
                        "Mein Tagescheck",
                        "\u062d\u0627\u0644\u062a\u064a \u0627\u0644\u064a\u0648\u0645\u064a\u0629",
                    )
                },
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.headlineMedium,
            )
            Text(healthDateLabel(epochDay, language), style = MaterialTheme.typography.titleMedium)
        }
        item {
            // Index 1, shown on every page whatever the state.
            HealthRecordNotice(
                checkInCopy(
                    language,
                    "\u0627\u06cc\u0646 \u06cc\u0627\u062f\u062f\u0627\u0634\u062a \u0634\u062e\u0635\u06cc \u0628\u0631\u0627\u06cc \u062d\u0633\u0627\u0628 \u0641\u0639\u0644\u06cc\u060c \u0641\u0642\u0637 \u0631\u0648\u06cc \u0627\u06cc\u0646 \u062f\u0633\u062a\u06af\u0627\u0647 \u0630\u062e\u06cc\u0631\u0647 \u0645\u06cc\u200c\u0634\u0648\u062f. \u067e\u0627\u0633\u062e\u200c\u0647\u0627 \u0627\u0645\u062a\u06cc\u0627\u0632 \u067e\u0632\u0634\u06a9\u06cc \u06cc\u0627 \u0645\u062c\u0648\u0632 \u062a\u0645\u0631\u06cc\u0646 \u0646\u06cc\u0633\u062a\u0646\u062f \u0648 \u062f\u0627\u062f\u0647 \u062e\u0648\u0627\u0628 \u0648\u0627\u0631\u062f\u0634\u062f\u0647 \u0631\u0627 \u062a\u063a\u06cc\u06cc\u0631 \u0646\u0645\u06cc\u200c\u062f\u0647\u0646\u062f.",
                    "This personal check-in stays on this device for the current account. Your answers are not a medical score or exercise clearance and do not change imported sleep data.",
                    "Dieser pers\u00f6nliche Tagescheck bleibt auf diesem Ger\u00e4t f\u00fcr das aktuelle Konto. Die Antworten sind keine medizinische Bewertung oder Trainingsfreigabe und \u00e4ndern keine importierten Schlafdaten.",
                    "\u062a\u064f\u062d\u0641\u0638 \u0647\u0630\u0647 \u0627\u0644\u0645\u0644\u0627\u062d\u0638\u0627\u062a \u0627\u0644\u0634\u062e\u0635\u064a\u0629 \u0639\u0644\u0649 \u0647\u0630\u0627 \u0627\u0644\u062c\u0647\u0627\u0632 \u0644\u0644\u062d\u0633\u0627\u0628 \u0627\u0644\u062d\u0627\u0644\u064a. \u0627\u0644\u0625\u062c\u0627\u0628\u0627\u062a \u0644\u064a\u0633\u062a \u062a\u0642\u064a\u064a\u0645\u064b\u0627 \u0637\u0628\u064a\u064b\u0627 \u0623\u0648 \u062a\u0635\u0631\u064a\u062d\u064b\u0627 \u0644\u0644\u062a\u0645\u0631\u064a\u0646 \u0648\u0644\u0627 \u062a\u063a\u064a\u0631 \u0628\u064a\u0627\u0646\u0627\u062a \u0627\u0644\u0646\u0648\u0645 \u0627\u0644\u0645\u0633\u062a\u0648\u0631\u062f\u0629.",
                ),
            )
        }
        // Optional items shift later indices: with a storage error the save error sits at index 3,
        // without one at index 2.
        if (storageError != null) item { HealthRecordError(storageError) }
        if (saveError != null) item { HealthRecordError(saveError.orEmpty()) }
        // Only the entry page shows editable choices; review and saved share one summary card and
        // differ only in their buttons.
        if (page == "entry") {
            // String keys give each choice card a fixed identity, so it keeps its place when the
            // error item above appears or disappears.
            item("check-in-sleep") {
                CheckInChoice(
                    checkInCopy(
                        language,
                        "\u06a9\u06cc\u0641\u06cc\u062a \u062e\u0648\u0627\u0628",
                        "Sleep quality",
                        "Schlafqualit\u00e4t",
                        "\u062c\u0648\u062f\u0629 \u0627\u0644\u0646\u0648\u0645",
                    ),
                    "sleep",
                    listOf("good", "mixed", "poor"),
                    sleep,
                    {
                        sleep = it
                        // Any answer change drops the current error, since the message may no
                        // longer apply to the new input.
                        saveError = null
                    },
                    language,
                )
            }
            item("check-in-energy") {
                CheckInChoice(
                    checkInCopy(
                        language,
                        "\u0627\u0646\u0631\u0698\u06cc \u0627\u0645\u0631\u0648\u0632",
                        "Energy today",
                        "Energie heute",
                        "\u0627\u0644\u0637\u0627\u0642\u0629 \u0627\u0644\u064a\u0648\u0645",
                    ),
                    "energy",
                    listOf("high", "okay", "low"),
                    energy,
                    {
                        energy = it
                        saveError = null
                    },
                    language,
                )
            }
            item("check-in-soreness") {
                CheckInChoice(
                    checkInCopy(
                        language,
                        "\u06a9\u0648\u0641\u062a\u06af\u06cc \u0639\u0636\u0644\u0627\u062a",
                        "Muscle soreness",
                        "Muskelkater",
                        "\u0648\u062c\u0639 \u0627\u0644\u0639\u0636\u0644\u0627\u062a",
                    ),
                    "soreness",
                    listOf("none", "mild", "strong"),
                    soreness,
                    {
                        soreness = it
                        saveError = null
                    },
                    language,
                )
            }
            // Mood options come from DailyMood's entries in declaration order. Each stable id
            // serves as both the stored value and part of the chip's test tag.
            item("check-in-mood") {
                CheckInChoice(
                    checkInCopy(
                        language,
                        "\u062d\u0627\u0644 \u0648 \u0627\u062d\u0633\u0627\u0633 \u0627\u0645\u0631\u0648\u0632",
                        "Mood today",
                        "Stimmung heute",
                        "\u0645\u0632\u0627\u062c \u0627\u0644\u064a\u0648\u0645",
                    ),
                    "mood",
                    DailyMood.entries.map { it.stableId },
                    mood,
                    {
                        mood = it
                        saveError = null
                    },
                    language,
                )
            }
            item("check-in-note") {
                HealthEntryField(
                    note,
                    {
                        // Input longer than 2000 characters is cut to its first 2000, so pasting
                        // 2500 characters keeps only the first 2000. The note is the one answer
                        // that may stay blank.
                        note = it.take(2000)
                        saveError = null
                    },
                    checkInCopy(
                        language,
                        "\u06cc\u0627\u062f\u062f\u0627\u0634\u062a (\u0627\u062e\u062a\u06cc\u0627\u0631\u06cc)",
                        "Note (optional)",
                        "Notiz (optional)",
                        "\u0645\u0644\u0627\u062d\u0638\u0629 (\u0627\u062e\u062a\u064a\u0627\u0631\u064a)",
                    ),
                    "check-in-note",
                    false,
                )
            }
            item {
                // Review opens only when sleep, energy, soreness and mood are all non-blank; the
                // note is never checked here.
                Button(
                    onClick = {
                        if (sleep.isBlank() || energy.isBlank() || soreness.isBlank() || mood.isBlank()) {
                            saveError = checkInCopy(
                                language,
                                "\u0628\u0631\u0627\u06cc \u062e\u0648\u0627\u0628\u060c \u0627\u0646\u0631\u0698\u06cc\u060c \u06a9\u0648\u0641\u062a\u06af\u06cc \u0648 \u062d\u0627\u0644 \u0627\u0645\u0631\u0648\u0632 \u06cc\u06a9 \u067e\u0627\u0633\u062e \u0627\u0646\u062a\u062e\u0627\u0628 \u06a9\u0646\u06cc\u062f.",
                                "Choose an answer for sleep, energy, soreness, and mood.",
                                "W\u00e4hlen Sie eine Antwort f\u00fcr Schlaf, Energie, Muskelkater und Stimmung.",
                                "\u0627\u062e\u062a\u0631 \u0625\u062c\u0627\u0628\u0629 \u0644\u0644\u0646\u0648\u0645 \u0648\u0627\u0644\u0637\u0627\u0642\u0629 \u0648\u0648\u062c\u0639 \u0627\u0644\u0639\u0636\u0644\u0627\u062a \u0648\u0627\u0644\u062d\u0627\u0644\u0629 \u0627\u0644\u0645\u0632\u0627\u062c\u064a\u0629.",
                            )
                            // Bumping the counter re-runs the reveal effect, which scrolls the
                            // list to this message.
                            errorRevealRequest += 1
                        } else {
                            saveError = null
                            // The page change also triggers the page effect, so review opens
                            // scrolled to the top.
                            page = "review"
                        }
                    },
                    modifier = Modifier.fillMaxWidth().testTag("check-in-review"),
                    enabled = enabled,
                ) {
                    Text(
                        checkInCopy(
                            language,
                            "\u0628\u0631\u0631\u0633\u06cc \u0627\u0637\u0644\u0627\u0639\u0627\u062a",
                            "Review check-in",
                            "Tagescheck pr\u00fcfen",
                            "\u0645\u0631\u0627\u062c\u0639\u0629 \u0627\u0644\u062d\u0627\u0644\u0629",
                        ),
                    )
                }
            }
        } else {
            // Review and saved both show this read-only summary, built from the current draft
            // state rather than from the caller's stored entry.
            item {
                Card {
                    Column(
                        modifier = Modifier.fillMaxWidth().padding(16.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // Each line pairs a translated field title with checkInValueLabel's text
                        // for the chosen value.
                        Text(
                            "${checkInCopy(
                                language,
                                "\u06a9\u06cc\u0641\u06cc\u062a \u062e\u0648\u0627\u0628",
                                "Sleep quality",
                                "Schlafqualit\u00e4t",
                                "\u062c\u0648\u062f\u0629 \u0627\u0644\u0646\u0648\u0645",
                            )}: ${checkInValueLabel("sleep", sleep, language)}")
                        Text(
                            "${checkInCopy(
                                language,
                                "\u0627\u0646\u0631\u0698\u06cc \u0627\u0645\u0631\u0648\u0632",
                                "Energy today",
                                "Energie heute",
                                "\u0627\u0644\u0637\u0627\u0642\u0629 \u0627\u0644\u064a\u0648\u0645",
                            )}: ${checkInValueLabel("energy", energy, language)}",
                        )
                        Text(
                            "${checkInCopy(
                                language,
                                "\u06a9\u0648\u0641\u062a\u06af\u06cc \u0639\u0636\u0644\u0627\u062a",
                                "Muscle soreness",
                                "Muskelkater",
                                "\u0648\u062c\u0639 \u0627\u0644\u0639\u0636\u0644\u0627\u062a",
                            )}: ${checkInValueLabel("soreness", soreness, language)}",
                        )
                        Text(
                            "${checkInCopy(
                                language,
                                "\u062d\u0627\u0644 \u0648 \u0627\u062d\u0633\u0627\u0633 \u0627\u0645\u0631\u0648\u0632",
                                "Mood today",
                                "Stimmung heute",
                                "\u0645\u0632\u0627\u062c \u0627\u0644\u064a\u0648\u0645",
                            )}: ${checkInValueLabel("mood", mood, language)}",
                        )
                        // The note line is left out when blank. It is shown as typed, before the
                        // trim that saving applies.
                        if (note.isNotBlank()) Text(note)
                    }
                }
            }
            if (page == "review") {
                // This update notice appears only when an entry for this same day was passed in.
                if (todayEntry != null) item {
                    Text(
                        checkInCopy(
                            language,
                            "\u0628\u0627 \u062a\u0623\u06cc\u06cc\u062f\u060c \u062b\u0628\u062a \u0647\u0645\u06cc\u0646 \u0631\u0648\u0632 \u0628\u0647\u200c\u0631\u0648\u0632\u0631\u0633\u0627\u0646\u06cc \u0645\u06cc\u200c\u0634\u0648\u062f \u0648 \u062b\u0628\u062a \u062a\u06a9\u0631\u0627\u0631\u06cc \u0633\u0627\u062e\u062a\u0647 \u0646\u0645\u06cc\u200c\u0634\u0648\u062f.",
                            "Confirming updates this day's check-in without adding a duplicate.",
                            "Die Best\u00e4tigung aktualisiert diesen Tagescheck ohne Duplikat.",
                            "\u0627\u0644\u062a\u0623\u0643\u064a\u062f \u064a\u064f\u062d\u062f\u0651\u062b \u0633\u062c\u0644 \u0647\u0630\u0627 \u0627\u0644\u064a\u0648\u0645 \u062f\u0648\u0646 \u0625\u0646\u0634\u0627\u0621 \u0633\u062c\u0644 \u0645\u0643\u0631\u0631.",
                        ),
                    )
                }
                item {
                    Button({
                        // Builds the entry from the current draft with the note trimmed. The
                        // constructor arguments are positional, so their order must match
                        // DailyHealthCheckIn's parameters. Only onSave's Boolean result decides
                        // which branch runs.
                        if (onSave(DailyHealthCheckIn(epochDay, sleep, energy, soreness, note.trim(), mood))) {
                            saveError = null
                            // On success the saved page takes over. The draft state is kept, so
                            // the summary shows what was just handed to onSave.
                            page = "saved"
                        } else {
                            // On failure the page stays on review with every answer intact, and
                            // the message asks for a retry.
                            saveError = checkInCopy(
                                language,
                                "\u0630\u062e\u06cc\u0631\u0647 \u0646\u0634\u062f. \u067e\u0627\u0633\u062e\u200c\u0647\u0627\u06cc \u0634\u0645\u0627 \u062d\u0641\u0638 \u0634\u062f\u0647 \u0627\u0633\u062a\u061b \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f.",
                                "Could not save. Your answers are still here; please retry.",
                                "Speichern fehlgeschlagen. Ihre Antworten bleiben erhalten; bitte erneut versuchen.",
                                "\u062a\u0639\u0630\u0631 \u0627\u0644\u062d\u0641\u0638. \u0644\u0645 \u062a\u064f\u0641\u0642\u062f \u0625\u062c\u0627\u0628\u0627\u062a\u0643\u061b \u062d\u0627\u0648\u0644 \u0645\u062c\u062f\u062f\u064b\u0627.",
                            )
                            errorRevealRequest += 1
                        }
                    }, Modifier.fillMaxWidth().testTag("check-in-save"), enabled = enabled) {
                        Text(
                            checkInCopy(
                                language,
                                "\u062a\u0623\u06cc\u06cc\u062f \u0648 \u0630\u062e\u06cc\u0631\u0647",
                                "Confirm and save",
                                "Best\u00e4tigen und speichern",
                                "\u062a\u0623\u0643\u064a\u062f \u0648\u062d\u0641\u0638",
                            ),
                        )
                    }
                    // Unlike the save button, this is not gated by enabled. It only returns to the
                    // entry page and clears the error.
                    OutlinedButton(
                        onClick = {
                            saveError = null
                            page = "entry"
                        },
                        modifier = Modifier.fillMaxWidth().testTag("check-in-edit"),
                    ) {
                        Text(
                            checkInCopy(
                                language,
                                "\u0648\u06cc\u0631\u0627\u06cc\u0634 \u067e\u0627\u0633\u062e\u200c\u0647\u0627",
                                "Edit answers",
                                "Antworten bearbeiten",
                                "\u062a\u0639\u062f\u064a\u0644 \u0627\u0644\u0625\u062c\u0627\u0628\u0627\u062a",
                            ),
                        )
                    }
                }
            } else {
                item {
                    // Done leaves the screen directly through onBack and is not gated by enabled.
                    Button(onBack, modifier = Modifier.fillMaxWidth().testTag("check-in-done")) {
                        Text(
                            checkInCopy(
                                language,
                                "\u062a\u0645\u0627\u0645",
                                "Done",
                                "Fertig",
                                "\u062a\u0645",
                            ),
                        )
                    }
                    // Reopens the entry page with the just-saved answers still in state. On a
                    // later back, they are compared against whatever existing the caller passes at
                    // that time.
                    OutlinedButton(
                        { page = "entry" },
                        modifier = Modifier.fillMaxWidth().testTag("check-in-edit"),
                        enabled = enabled,
                    ) {
                        Text(
                            checkInCopy(
                                language,
                                "\u0627\u0635\u0644\u0627\u062d \u062b\u0628\u062a \u0627\u0645\u0631\u0648\u0632",
                                "Correct today's check-in",
                                "Heutigen Eintrag korrigieren",
                                "\u062a\u0635\u062d\u064a\u062d \u0633\u062c\u0644 \u0627\u0644\u064a\u0648\u0645",
                            ),
                        )
                    }
                }
            }
        }
    }
    // The dialog is placed outside the list, so it overlays whichever page is showing.
    if (discardDialog) {
        // Tapping outside or pressing back on the dialog only closes it and keeps the draft; only
        // the confirm button leaves without saving.
        AlertDialog(
            { discardDialog = false },
            { TextButton({
                    discardDialog = false
                    // The dialog flag is cleared before onBack, so it is already false if this
                    // screen stays in composition.
                    onBack()
                }, Modifier.testTag("check-in-discard")) { Text(checkInCopy(language, "\u06a9\u0646\u0627\u0631 \u06af\u0630\u0627\u0634\u062a\u0646", "Discard", "Verwerfen", "\u062a\u062c\u0627\u0647\u0644")) } },
            dismissButton = { TextButton({ discardDialog = false }, Modifier.testTag("check-in-keep-editing")) { Text(checkInCopy(language, "\u0627\u062f\u0627\u0645\u0647 \u0648\u06cc\u0631\u0627\u06cc\u0634", "Keep editing", "Weiter bearbeiten", "\u0645\u062a\u0627\u0628\u0639\u0629 \u0627\u0644\u062a\u0639\u062f\u064a\u0644")) } },
            title = { Text(checkInCopy(language, "\u067e\u06cc\u0634\u200c\u0646\u0648\u06cc\u0633 \u0630\u062e\u06cc\u0631\u0647 \u0646\u0634\u062f\u0647", "Unsaved draft", "Ungespeicherter Entwurf", "\u0645\u0633\u0648\u062f\u0629 \u063a\u064a\u0631 \u0645\u062d\u0641\u0648\u0638\u0629")) },
            text = { Text(checkInCopy(language, "\u0628\u0627 \u062e\u0631\u0648\u062c\u060c \u067e\u0627\u0633\u062e\u200c\u0647\u0627\u06cc \u0630\u062e\u06cc\u0631\u0647\u200c\u0646\u0634\u062f\u0647 \u06a9\u0646\u0627\u0631 \u06af\u0630\u0627\u0634\u062a\u0647 \u0645\u06cc\u200c\u0634\u0648\u062f.", "Leaving discards your unsaved answers.", "Beim Verlassen werden ungespeicherte Antworten verworfen.", "\u0627\u0644\u0645\u063a\u0627\u062f\u0631\u0629 \u062a\u0644\u063a\u064a \u0627\u0644\u0625\u062c\u0627\u0628\u0627\u062a \u063a\u064a\u0631 \u0627\u0644\u0645\u062d\u0641\u0648\u0638\u0629.")) },
        )
    }
}

/**
 * Argument order is Farsi, English, German, Arabic. Every string on this screen passes through
 * here into healthHubCopy.
 */
private fun checkInCopy(
    language: AppLanguage,
    farsi: String,
    english: String,
    german: String,
    arabic: String,
): String = healthHubCopy(language, farsi, english, german, arabic)

/**
 * Renders one question as a card of filter chips, one per option, each labeled by
 * checkInValueLabel with the given group. A chip shows as selected when its option equals
 * selected. Tapping any chip, including the selected one, reports that option, so an answer can be
 * changed but never cleared. Test tags combine group and option, for example
 * "check-in-sleep-good".
 */
@Composable
private fun CheckInChoice(
    title: String,
    group: String,
    options: List<String>,
    selected: String,
    onChange: (String) -> Unit,
    language: AppLanguage,
) {
    Card {
        Column(
            Modifier.fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Text(title, style = MaterialTheme.typography.titleMedium)
            options.forEach { option ->
                FilterChip(
                    selected = selected == option,
                    onClick = { onChange(option) },
                    label = { Text(checkInValueLabel(group, option, language)) },
                    modifier = Modifier.testTag("check-in-$group-$option"),
                )
            }
        }
    }
}

/**
 * Maps a question group and a stored value to display text by matching the pair, so a value gets a
 * label only within its own group. ("soreness", "mild") yields the Mild label, while ("energy",
 * "mild") falls through. Any unmatched pair, such as a mood id with no branch here, returns the
 * value itself unchanged.
 */
private fun checkInValueLabel(
    group: String,
    value: String,
    language: AppLanguage,
): String = when (group to value) {
    "sleep" to "good" -> healthHubCopy(language, "\u062e\u0648\u0628", "Good", "Gut", "\u062c\u064a\u062f\u0629")
    "sleep" to "mixed" -> healthHubCopy(language, "\u0645\u062a\u0648\u0633\u0637", "Mixed", "Mittelm\u00e4\u00dfig", "\u0645\u062a\u0648\u0633\u0637\u0629")
    "sleep" to "poor" -> healthHubCopy(language, "\u0636\u0639\u06cc\u0641", "Poor", "Schlecht", "\u0636\u0639\u064a\u0641\u0629")
    "energy" to "high" -> healthHubCopy(language, "\u0632\u06cc\u0627\u062f", "High", "Hoch", "\u0645\u0631\u062a\u0641\u0639\u0629")
    "energy" to "okay" -> healthHubCopy(language, "\u0645\u062a\u0648\u0633\u0637", "Okay", "Mittel", "\u0645\u062a\u0648\u0633\u0637\u0629")
    "energy" to "low" -> healthHubCopy(language, "\u06a9\u0645", "Low", "Niedrig", "\u0645\u0646\u062e\u0641\u0636\u0629")
    "soreness" to "none" -> healthHubCopy(language, "\u0646\u062f\u0627\u0631\u0645", "None", "Keiner", "\u0644\u0627 \u064a\u0648\u062c\u062f")
    "soreness" to "mild" -> healthHubCopy(language, "\u062e\u0641\u06cc\u0641", "Mild", "Leicht", "\u062e\u0641\u064a\u0641")
    "soreness" to "strong" -> healthHubCopy(language, "\u0632\u06cc\u0627\u062f", "Strong", "Stark", "\u0634\u062f\u064a\u062f")
    "mood" to "energetic" -> healthHubCopy(language, "\u067e\u0631\u0627\u0646\u0631\u0698\u06cc", "Energetic", "Energiegeladen", "\u0645\u0641\u0639\u0645 \u0628\u0627\u0644\u062d\u064a\u0648\u064a\u0629")
    "mood" to "motivated" -> healthHubCopy(language, "\u0628\u0627\u0627\u0646\u06af\u06cc\u0632\u0647", "Motivated", "Motiviert", "\u0645\u062a\u062d\u0641\u0632")
    "mood" to "calm" -> healthHubCopy(language, "\u0622\u0631\u0627\u0645", "Calm", "Ruhig", "\u0647\u0627\u062f\u0626")
    "mood" to "neutral" -> healthHubCopy(language, "\u0645\u0639\u0645\u0648\u0644\u06cc", "Neutral", "Neutral", "\u0639\u0627\u062f\u064a")
    "mood" to "tired" -> healthHubCopy(language, "\u062e\u0633\u062a\u0647", "Tired", "M\u00fcde", "\u0645\u062a\u0639\u0628")
    "mood" to "stressed" -> healthHubCopy(language, "\u067e\u0631\u0627\u0633\u062a\u0631\u0633", "Stressed", "Gestresst", "\u0645\u062a\u0648\u062a\u0631")
    "mood" to "angry" -> healthHubCopy(language, "\u0639\u0635\u0628\u0627\u0646\u06cc", "Angry", "W\u00fctend", "\u063a\u0627\u0636\u0628")
    "mood" to "sad" -> healthHubCopy(language, "\u0646\u0627\u0631\u0627\u062d\u062a", "Sad", "Traurig", "\u062d\u0632\u064a\u0646")
    else -> value
}
