package com.torvalia.app.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torvalia.app.data.AiAssistantProposal
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.launch

/**
 * The assistant chat: the conversation, a loading bubble while a reply is prepared, and the
 * input with up to three images from the camera or a photo file. Suggestions, routine drafts and
 * proposals in a reply are saved only after a confirm dialog. Practice mode, the fitness profile
 * and the specialists' activity are reached from the top.
 */
@Composable
fun AssistantChatScreen(
    state: AssistantChatUiState,
    onSend: (String, List<String>) -> Unit,
    onRetry: () -> Unit,
    onClearError: () -> Unit,
    onClear: () -> Unit,
    onSaveSuggestions: (String) -> Unit,
    onApplyRoutineDraft: (String) -> Unit,
    onConfirmProposal: (String, String) -> Unit,
    onConfirmLocalHealthAction: (String) -> Unit,
    onShowSpecialistActivity: (Boolean) -> Unit,
    onOpenFitnessProfile: () -> Unit,
    onStartPractice: () -> Unit,
) {
    val labels = AssistantChatScreenSingletons
    var input by remember { mutableStateOf("") }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Opening the chat clears the view model's pending images, and with them these.
    val pendingImages = remember(state.pendingImages) { mutableStateOf(state.pendingImages) }
    val attachmentNotice = remember { mutableStateOf<String?>(null) }
    var attachMenu by remember { mutableStateOf(false) }
    val galleryLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        if (uris.isNotEmpty()) scope.launch { attachGalleryImages(uris, context, pendingImages, attachmentNotice) }
    }
    val cameraLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { bitmap ->
        bitmap?.let { addImages(pendingImages, attachmentNotice, listOfNotNull(it.toAssistantJpegBase64())) }
    }
    val cameraPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) cameraLauncher.launch(null)
    }
    var pendingSave by remember { mutableStateOf<String?>(null) }
    var pendingRoutine by remember { mutableStateOf<String?>(null) }
    var pendingProposal by remember { mutableStateOf<Pair<String, AiAssistantProposal>?>(null) }
    val listState = rememberLazyListState()
    LaunchedEffect(state.messages.size, state.isSending) { listState.animateChatToBottom() }
    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text("دستیار WellO", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Black)
                Text(state.focus.promptLabel, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
            }
            TextButton(onClick = onClear, enabled = state.messages.isNotEmpty() && !state.isSending, content = labels.deleteButtonLabel)
        }
        Row(
            modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            TextButton(onClick = onStartPractice, enabled = !state.isSending) { Text("حالت تمرین") }
            TextButton(onClick = onOpenFitnessProfile) { Text("پروفایل بدنسازی") }
            Row(
                modifier = Modifier.toggleable(state.showSpecialistActivity, role = Role.Switch, onValueChange = onShowSpecialistActivity)
                    .padding(horizontal = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Switch(checked = state.showSpecialistActivity, onCheckedChange = null)
                Text("فعالیت متخصصان", fontSize = 12.sp, modifier = Modifier.padding(horizontal = 6.dp))
            }
        }
        LazyColumn(
            modifier = Modifier.weight(1f).fillMaxWidth(),
            state = listState,
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            items(state.messages, key = { it.id }) { message ->
                AssistantChatBubble(
                    message = message,
                    showSpecialistActivity = state.showSpecialistActivity,
                    onSaveSuggestions = { pendingSave = message.id },
                    onReviewRoutine = { pendingRoutine = message.id },
                    onReviewProposal = { pendingProposal = message.id to it },
                    onConfirmLocalHealthAction = onConfirmLocalHealthAction,
                )
            }
            if (state.isSending) item(content = labels.surfaceItem)
            state.errorMessage?.let { error ->
                item {
                    Column {
                        AppStateCard(appStateKindForError(error), "پاسخ دریافت نشد", error, actionLabel = "تلاش دوباره", onAction = onRetry)
                        TextButton(onClick = onClearError) { Text("بستن") }
                    }
                }
            }
        }
        if (pendingImages.value.isNotEmpty()) {
            Text("${pendingImages.value.size} از ۳ تصویر پیوست شد", fontSize = 12.sp, modifier = Modifier.padding(horizontal = 16.dp))
        }
        attachmentNotice.value?.let {
            Text(it, color = MaterialTheme.colorScheme.error, fontSize = 12.sp, modifier = Modifier.padding(horizontal = 16.dp))
        }
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box {
                IconButton(
                    onClick = { attachMenu = true },
                    enabled = !state.isSending && pendingImages.value.size < 3,
                    content = labels.attachIcon,
                )
                DropdownMenu(expanded = attachMenu, onDismissRequest = { attachMenu = false }) {
                    DropdownMenuItem(
                        text = labels.dorbinLabel,
                        onClick = { attachMenu = false; takePhoto(context, cameraLauncher, cameraPermissionLauncher) },
                        leadingIcon = labels.cameraIcon,
                    )
                    DropdownMenuItem(
                        text = labels.profilePhotoLabel,
                        onClick = { attachMenu = false; galleryLauncher.launch("image/*") },
                        leadingIcon = labels.imageIcon,
                    )
                }
            }
            OutlinedTextField(
                value = input,
                onValueChange = { input = it },
                modifier = Modifier.weight(1f),
                label = labels.nameLabel,
                placeholder = labels.exampleHint,
                enabled = !state.isSending,
            )
            IconButton(
                onClick = { onSend(input, pendingImages.value); input = ""; pendingImages.value = emptyList() },
                enabled = !state.isSending && (input.isNotBlank() || pendingImages.value.isNotEmpty()),
                content = labels.sendIcon,
            )
        }
    }
    pendingSave?.let { messageId ->
        AlertDialog(
            onDismissRequest = { pendingSave = null },
            title = labels.deleteQuestion,
            confirmButton = { TextButton(onClick = { onSaveSuggestions(messageId); pendingSave = null }, content = labels.editSaveLabel) },
            dismissButton = { TextButton(onClick = { pendingSave = null }, content = labels.cancelEditLabel) },
        )
    }
    pendingRoutine?.let { messageId ->
        AlertDialog(
            onDismissRequest = { pendingRoutine = null },
            title = labels.reviewProgramLabel,
            text = { Text(state.messages.firstOrNull { it.id == messageId }?.routineDraft?.headline.orEmpty()) },
            confirmButton = { TextButton(onClick = { onApplyRoutineDraft(messageId); pendingRoutine = null }, content = labels.reviewSaveInTableLabel) },
            dismissButton = { TextButton(onClick = { pendingRoutine = null }, content = labels.cancelHistoryLabel) },
        )
    }
    pendingProposal?.let { (messageId, proposal) ->
        AlertDialog(
            onDismissRequest = { pendingProposal = null },
            title = { Text(proposal.title) },
            text = { Text(proposal.summary) },
            confirmButton = {
                TextButton(onClick = { onConfirmProposal(messageId, proposal.id); pendingProposal = null }, content = labels.confirmReplaceLabel)
            },
            dismissButton = { TextButton(onClick = { pendingProposal = null }, content = labels.cancelReplaceLabel) },
        )
    }
}

@Composable
private fun AssistantChatBubble(
    message: AssistantChatMessage,
    showSpecialistActivity: Boolean,
    onSaveSuggestions: () -> Unit,
    onReviewRoutine: () -> Unit,
    onReviewProposal: (AiAssistantProposal) -> Unit,
    onConfirmLocalHealthAction: (String) -> Unit,
) {
    val fromUser = message.role == AssistantChatRole.USER
    Surface(
        shape = RoundedCornerShape(18.dp),
        color = if (fromUser) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant,
        modifier = Modifier.fillMaxWidth(),
    ) {
        Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(message.text)
            if (message.imageCount > 0) Text("${message.imageCount} تصویر", fontSize = 12.sp)
            message.warnings.forEach { Text(it, color = MaterialTheme.colorScheme.error, fontSize = 12.sp) }
            message.nextActions.forEach { Text("• $it", fontSize = 12.sp) }
            if (showSpecialistActivity) {
                message.orchestrationTrace?.specialists?.forEach { Text("${it.specialistName} · ${it.status}: ${it.taskSummary}", fontSize = 12.sp) }
            }
            if ((message.suggestedFoods.isNotEmpty() || message.suggestedWaterMilliliters.isNotEmpty()) && !message.savedSuggestions) {
                TextButton(onClick = onSaveSuggestions, content = AssistantChatScreenSingletons.historyLabel)
            }
            if (message.routineDraft != null && !message.appliedRoutineDraft) {
                TextButton(onClick = onReviewRoutine, content = AssistantChatScreenSingletons.reviewProgramButton)
            }
            message.proposals.forEach { proposal ->
                Text(proposal.title, fontWeight = FontWeight.Bold, fontSize = 12.sp)
                TextButton(onClick = { onReviewProposal(proposal) }, content = AssistantChatScreenSingletons.reviewConfirmLabel)
            }
            message.localHealthAction?.let { action ->
                action.question?.let { Text(it, fontSize = 12.sp) }
                action.failureReason?.let { Text(it, color = MaterialTheme.colorScheme.error, fontSize = 12.sp) }
                if (action.status == LocalHealthActionStatus.REVIEW) {
                    // The rows to be saved, for the user to check before confirming.
                    action.review?.rows?.forEach { row ->
                        val time = Instant.ofEpochMilli(row.occurrenceStartEpochMs).atZone(ZoneId.of(row.timeZoneId))
                            .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))
                        val values = row.values.joinToString("، ") { listOfNotNull(it.key, it.value, it.unit).joinToString(" ") }
                        Text("${row.eventType} · $time · $values", fontSize = 12.sp)
                    }
                    TextButton(
                        onClick = { onConfirmLocalHealthAction(action.dialogueId) },
                        content = AssistantChatScreenSingletons.reviewConfirmSaveLabel,
                    )
                }
            }
        }
    }
}
