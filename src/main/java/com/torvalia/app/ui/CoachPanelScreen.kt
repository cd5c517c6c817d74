package com.torvalia.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torvalia.app.data.TorvaLiaAccount
import java.util.Locale

/**
 * The coach's panel, shown in place of the assistant chat for a coach account: the referral code,
 * earnings and athletes, and a program sent to an athlete after a confirm step.
 */
@Composable
fun CoachPanelScreen(
    state: CoachPanelUiState,
    account: TorvaLiaAccount?,
    onBack: () -> Unit,
    onRefresh: () -> Unit,
    onOpenAthlete: (String) -> Unit,
    onCloseAthlete: () -> Unit,
    onSendProgram: (String, String) -> Unit,
) {
    val labels = CoachPanelScreenComposables
    val clipboard = LocalClipboardManager.current
    var query by remember { mutableStateOf("") }
    val panel = state.panel
    val coachCode = (panel?.coach ?: account)?.coachCode.orEmpty()
    val normalizedQuery = query.trim().lowercase(Locale.ROOT)
    val athletes = panel?.athletes.orEmpty().filter {
        normalizedQuery.isBlank() || it.displayName.lowercase(Locale.ROOT).contains(normalizedQuery) || it.phone.contains(normalizedQuery)
    }
    val commissions = panel?.earnings?.recentCommissions.orEmpty()
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                Surface(shape = CircleShape, color = Color(0xFFBFE8D8), modifier = Modifier.size(48.dp)) {
                    Box(contentAlignment = Alignment.TopCenter) { labels.coachAvatarLetter() }
                }
                Column(modifier = Modifier.weight(1f)) {
                    Text("پنل مربی", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Black)
                    Text("کد معرفی: $coachCode", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                }
                OutlinedButton(onClick = onBack, content = labels.backLabel)
            }
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(
                    onClick = { clipboard.setText(AnnotatedString(coachCode)) },
                    enabled = coachCode.isNotBlank(),
                    content = labels.copyCodeLabel,
                )
                OutlinedButton(onClick = onRefresh, enabled = !state.isLoading) { Text("تازه‌سازی") }
            }
        }
        if (state.isLoading && panel == null) item(content = labels.panelLoadingCard)
        state.errorMessage?.let { error ->
            item { AppStateCard(appStateKindForError(error), "پنل مربی دریافت نشد", error, actionLabel = "تلاش دوباره", onAction = onRefresh) }
        }
        item(content = labels.financeNoticeItem)
        panel?.let {
            item {
                Text(
                    "ورزشکاران: ${it.athleteCount} · درآمد قطعی: ${formatRials(it.earnings.confirmedIncomeToman)} تومان · در انتظار: ${formatRials(it.earnings.pendingIncomeToman)} تومان",
                    fontSize = 12.sp,
                )
            }
        }
        item {
            OutlinedTextField(query, { query = it }, Modifier.fillMaxWidth(), label = labels.athleteSearchLabel, singleLine = true)
        }
        item { CoachSectionHeader("ورزشکاران", "ورزشکارهایی که با کد شما ثبت‌نام کرده یا شما را انتخاب کرده‌اند") }
        if (athletes.isEmpty()) {
            item { CoachEmptyCard("هنوز ورزشکاری به شما متصل نشده است.") }
        } else {
            items(athletes.size, itemContent = coachAthleteItem8(athletes, onOpenAthlete))
        }
        item(content = labels.recentEarningsHeader)
        if (commissions.isEmpty()) {
            item(content = labels.noEarningsCard)
        } else {
            items(commissions.size, itemContent = coachCommissionItem4(commissions))
        }
    }
    state.selectedAthlete?.let { detail ->
        var title by remember(detail.athlete.id) { mutableStateOf("") }
        var notes by remember(detail.athlete.id) { mutableStateOf("") }
        var confirming by remember(detail.athlete.id) { mutableStateOf(false) }
        AlertDialog(
            onDismissRequest = onCloseAthlete,
            title = { Text(detail.athlete.displayName, fontWeight = FontWeight.Black) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(detail.athlete.phone, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                    detail.routine?.optString("title")?.takeIf { it.isNotBlank() }?.let {
                        Text("برنامه فعلی: $it", fontSize = 12.sp)
                    }
                    OutlinedTextField(title, { title = it }, Modifier.fillMaxWidth(), label = labels.programTitleLabel, singleLine = true)
                    OutlinedTextField(notes, { notes = it }, Modifier.fillMaxWidth(), label = labels.athleteNoteLabel)
                    state.notice?.let { AppSuccessNotice(it) }
                }
            },
            confirmButton = {
                TextButton(onClick = { confirming = true }, enabled = !state.isSending) {
                    Text(if (state.isSending) "در حال ارسال…" else "ارسال برنامه")
                }
            },
            dismissButton = { TextButton(onClick = onCloseAthlete, content = labels.closeLabel) },
        )
        if (confirming) {
            AlertDialog(
                onDismissRequest = { confirming = false },
                title = labels.sendProgramTitle,
                text = labels.sendProgramText,
                confirmButton = {
                    TextButton(onClick = { onSendProgram(title, notes); confirming = false }, content = labels.confirmSendLabel)
                },
                dismissButton = { TextButton(onClick = { confirming = false }, content = labels.cancelLabel) },
            )
        }
    }
}
