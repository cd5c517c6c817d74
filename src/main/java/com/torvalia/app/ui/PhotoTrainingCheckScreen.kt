/*
 * Lets the user pick up to three photos from the gallery or camera, converts each decoded bitmap
 * with toAssistantJpegBase64, and hands the list to the caller only after a confirmation dialog.
 * The selection, status message and dialog flag live in remembered state inside
 * PhotoTrainingCheckScreen. The check's progress arrives from the caller as a
 * PhotoTrainingCheckState and decides which cards follow the picker. Camera capture checks the
 * permission first, and a denial becomes a retry card that runs the same path again. The private
 * cards render a finished result as a summary header, one card per scored body region and a
 * numbered practice routine.
 */
package com.torvalia.app.ui

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.torvalia.app.domain.PhotoBodyRegionScore
import com.torvalia.app.domain.PhotoTrainingCheck
import com.torvalia.app.domain.PhotoTrainingCheckState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The caller owns the check's state and reacts to onRequestCheck and onClearCheck, while the
 * picked photos stay in local state here. They therefore survive a Failed state and can be resent
 * through the retry action without picking them again.
 */
@Composable
fun PhotoTrainingCheckScreen(
    state: PhotoTrainingCheckState,
    aiAvailable: Boolean,
    onBack: () -> Unit,
    onRequestCheck: (List<String>) -> Unit,
    onClearCheck: () -> Unit
) {
    // A back press goes straight to onBack, the same as the header button, without clearing the
    // selection or the result.
    BackHandler(onBack = onBack)
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // Holds the converted images in the order they were added. It uses remember rather than
    // rememberSaveable, so the list starts empty again whenever this composition is recreated.
    var selectedImages by remember { mutableStateOf(emptyList<String>()) }
    // A single status line shared by the gallery, camera and permission callbacks. Each new event
    // overwrites the previous text, and that text also decides below whether the permission card
    // is shown instead of plain text.
    var message by remember { mutableStateOf<String?>(null) }
    var showConfirmDialog by remember { mutableStateOf(false) }

    // Keeps at most three images in total; extra images are dropped.
    fun addImages(images: List<String>) {
        // take needs a non-negative count, hence the clamp. With two images held and three
        // incoming, 3 - 2 = 1, so only the first new image is kept and the total becomes 3. If the
        // list is already full or every input failed, accepted is empty and the failure message is
        // shown.
        val accepted = images.take((3 - selectedImages.size).coerceAtLeast(0))
        selectedImages = selectedImages + accepted
        message = if (accepted.isEmpty()) {
            "عکس قابل‌استفاده‌ای آماده نشد."
        } else {
            "${selectedImages.size} عکس برای بررسی آماده است."
        }
    }

    // GetMultipleContents returns an empty list when the picker is closed without a choice, which
    // is handled before any coroutine starts.
    val galleryLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetMultipleContents()
    ) { uris ->
        if (uris.isEmpty()) {
            message = "عکسی انتخاب نشد یا انتخاب‌گر گالری بسته شد."
        } else {
            // Decoding and conversion run on Dispatchers.IO inside the screen's coroutine scope.
            // addImages runs after withContext returns, back on the scope's own dispatcher, so the
            // state writes do not happen on the IO thread.
            coroutineScope.launch {
                val encoded = withContext(Dispatchers.IO) {
                    // mapNotNull drops any URI whose stream cannot be opened, whose decode returns
                    // null or throws inside runCatching, or whose conversion returns null. For
                    // example, three URIs with one unreadable file yield two strings.
                    uris.mapNotNull { uri ->
                        runCatching {
                            context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
                        }.getOrNull()?.let { bitmap ->
                            try {
                                bitmap.toAssistantJpegBase64()
                            } finally {
                                // Recycled in finally, so the bitmap's pixels are released even if
                                // conversion throws. Only the converted string is kept afterwards.
                                bitmap.recycle()
                            }
                        }
                    }
                }
                addImages(encoded)
            }
        }
    }
    // A null bitmap means the capture was cancelled, and the current message is left unchanged.
    val cameraLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.TakePicturePreview()
    ) { bitmap ->
        if (bitmap != null) {
            try {
                // Converted directly in the result callback, unlike the gallery path, which moves
                // its work to Dispatchers.IO.
                val encoded = bitmap.toAssistantJpegBase64()
                if (encoded != null) {
                    addImages(listOf(encoded))
                } else message = "آماده‌سازی عکس انجام نشد."
            } finally {
                bitmap.recycle()
            }
        }
    }
    // On a denial, the message written here contains the phrase that the message block below looks
    // for, so plain text is replaced by the permission card.
    val permissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) cameraLauncher.launch(null)
        else message = "برای گرفتن عکس، دسترسی دوربین لازم است."
    }

    // Asks for the permission only when it is not yet granted, so a user who already allowed the
    // camera goes straight to capture. Both the camera button and the permission card's retry
    // action call this.
    fun takePhoto() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            cameraLauncher.launch(null)
        } else {
            permissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    // The header, privacy notice and picker card always appear, and the cards after them depend on
    // state.
    LazyColumn(
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).statusBarsPadding(),
        contentPadding = PaddingValues(18.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text("بررسی تصویری تمرین", style = MaterialTheme.typography.headlineLarge, fontWeight = FontWeight.Black)
                }
                FilledTonalButton(onClick = onBack) {
                    Text("بازگشت")
                }
            }
        }
        item { PhotoCheckPrivacyCard() }
        item {
            ElevatedCard(
                shape = RoundedCornerShape(24.dp),
                colors = CardDefaults.elevatedCardColors(containerColor = MaterialTheme.colorScheme.surface)
            ) {
                Column(
                    modifier = Modifier.padding(18.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    Text(
                        "عکس‌های تمرین",
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.Black
                    )
                    Text(
                        "حداکثر ۳ عکس: روبه‌رو، نیم‌رخ و پشت (اختیاری). لباس ورزشی معمولی و نور کافی کمک می‌کند؛ چهره لازم نیست.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 13.sp
                    )
                    Surface(shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.secondaryContainer) {
                        Text(
                            if (selectedImages.isEmpty()) "هنوز عکسی انتخاب نشده است"
                            else "${selectedImages.size} از 3 عکس آماده است",
                            modifier = Modifier.padding(horizontal = 14.dp, vertical = 11.dp),
                            color = MaterialTheme.colorScheme.onSecondaryContainer,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Both pick buttons are disabled at three images and while a check is
                        // loading. The clamp in addImages still covers a gallery pick that returns
                        // more images than the free slots.
                        OutlinedButton(
                            onClick = { galleryLauncher.launch("image/*") },
                            modifier = Modifier.weight(1f),
                            enabled = selectedImages.size < 3 && state !is PhotoTrainingCheckState.Loading
                        ) {
                            Text("گالری")
                        }
                        OutlinedButton(
                            onClick = ::takePhoto,
                            modifier = Modifier.weight(1f),
                            enabled = selectedImages.size < 3 && state !is PhotoTrainingCheckState.Loading
                        ) {
                            Text("دوربین")
                        }
                    }
                    if (selectedImages.isNotEmpty()) {
                        // Clearing resets only the local selection and message. The caller's
                        // result state is not touched.
                        TextButton(
                            onClick = {
                                selectedImages = emptyList()
                                message = null
                            },
                            enabled = state !is PhotoTrainingCheckState.Loading
                        ) {
                            Text("حذف عکس‌ها")
                        }
                    }
                    message?.let { text ->
                        // Camera permission messages get a retry card instead of plain text.
                        if (text.contains("دسترسی دوربین")) {
                            AppStateCard(
                                kind = AppStateKind.PERMISSION_DENIED,
                                title = "دسترسی دوربین لازم است",
                                message = "برای گرفتن عکس، اجازه دوربین را فعال کنید.",
                                actionLabel = "تلاش دوباره",
                                onAction = ::takePhoto
                            )
                        } else {
                            Text(text, color = MaterialTheme.colorScheme.primary, fontSize = 13.sp)
                        }
                    }
                    // This button only opens the dialog, and the images reach onRequestCheck from
                    // the dialog's confirm button. It needs AI availability, at least one image
                    // and no check in progress.
                    Button(
                        onClick = { showConfirmDialog = true },
                        modifier = Modifier.fillMaxWidth().height(52.dp),
                        enabled = aiAvailable && selectedImages.isNotEmpty() && state !is PhotoTrainingCheckState.Loading
                    ) {
                        Text(
                            if (state is PhotoTrainingCheckState.Loading) "در حال بررسی…"
                            else "تأیید و بررسی با سرویس هوشمند"
                        )
                    }
                    if (!aiAvailable) {
                        Text(
                            "امکانات هوشمند خاموش است یا اعتبار حساب ندارید.",
                            color = MaterialTheme.colorScheme.error,
                            fontSize = 12.sp
                        )
                    }
                }
            }
        }
        // Idle adds nothing and Loading shows progress. Failed offers a retry that reopens the
        // confirm dialog with the kept selection. Ready adds a header, one card per region and the
        // routine.
        when (state) {
            PhotoTrainingCheckState.Idle -> Unit
            PhotoTrainingCheckState.Loading -> item { LoadingCard() }
            PhotoTrainingCheckState.Unavailable -> item {
                Text("سرویس بررسی تصویری در دسترس نیست.", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            is PhotoTrainingCheckState.Failed -> item {
                // The card kind comes from appStateKindForError applied to the state's message,
                // while the visible title and text stay fixed.
                AppStateCard(
                    kind = appStateKindForError(state.message),
                    title = "بررسی عکس‌ها ناموفق بود",
                    message = "عکس‌های انتخابی حذف نشده‌اند؛ دوباره تلاش کنید.",
                    actionLabel = "تلاش دوباره",
                    onAction = { showConfirmDialog = true }
                )
            }
            is PhotoTrainingCheckState.Ready -> {
                item {
                    // Starting a new check clears the caller's result and the local photos and
                    // message together, so the next round begins with an empty picker.
                    PhotoCheckResultHeader(state.check) {
                        onClearCheck()
                        selectedImages = emptyList()
                        message = null
                    }
                }
                // items(count) hands over an index, and each region is read by position. Three
                // regions give indices 0, 1 and 2.
                items(state.check.regions.size) { index -> PhotoRegionCard(state.check.regions[index]) }
                item { PracticeRoutineCard(state.check) }
            }
        }
    }
    // Drawn outside the LazyColumn, so it overlays the list. Confirming closes the dialog before
    // calling onRequestCheck with the current selection, and the dialog text shows that
    // selection's count.
    if (showConfirmDialog) {
        AlertDialog(
            onDismissRequest = { showConfirmDialog = false },
            confirmButton = {
                Button(onClick = {
                    showConfirmDialog = false
                    onRequestCheck(selectedImages)
                }) {
                    Text("ارسال و بررسی")
                }
            },
            dismissButton = { TextButton(onClick = { showConfirmDialog = false }) { Text("لغو") } },
            title = { Text("تأیید ارسال عکس") },
            text = {
                Text(
                    "${selectedImages.size} عکس انتخابی فقط برای این بررسی از مسیر سرویس هوشمند WellO ارسال می‌شود. این برنامه عکس‌ها یا نتیجه را در تاریخچه ذخیره نمی‌کند. این بررسی پزشکی نیست."
                )
            }
        )
    }
}

/**
 * A fixed notice shown above the picker on every visit, whatever the state.
 */
@Composable
internal fun PhotoCheckPrivacyCard() = ElevatedCard(
    shape = RoundedCornerShape(24.dp),
    colors = CardDefaults.elevatedCardColors(MaterialTheme.colorScheme.primaryContainer)
) {
    Column(
        modifier = Modifier.padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text("شفافیت درباره عکس", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        Text("عکس فقط در صورت انتخاب صریح شما به هوش مصنوعی ارسال می‌شود. برنامه هیچ عکسی را ذخیره یا در تاریخچه ثبت نمی‌کند.")
    }
}

/**
 * Stands in for results while the state is Loading.
 */
@Composable
internal fun LoadingCard() = ElevatedCard(shape = RoundedCornerShape(24.dp)) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(18.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        CircularProgressIndicator(strokeWidth = 2.dp)
        Text("در حال بررسی تراز همه عکس‌ها...")
    }
}

/**
 * Uses error container colors when isError is true and secondary container colors otherwise, and
 * pairs each background with its matching on-color for the text.
 */
@Composable
private fun PhotoCheckMessageCard(text: String, isError: Boolean) = Surface(
    shape = RoundedCornerShape(20.dp),
    color = if (isError) MaterialTheme.colorScheme.errorContainer else MaterialTheme.colorScheme.secondaryContainer
) {
    Text(
        text,
        modifier = Modifier.padding(16.dp),
        color = if (isError) MaterialTheme.colorScheme.onErrorContainer else MaterialTheme.colorScheme.onSecondaryContainer
    )
}

@Composable
private fun PhotoCheckResultHeader(check: PhotoTrainingCheck, onClear: () -> Unit) = ElevatedCard(shape = RoundedCornerShape(24.dp)) {
    Column(
        modifier = Modifier.padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("نتیجهٔ بررسی", modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Black)
            TextButton(onClick = onClear) { Text("بررسی جدید") }
        }
        Text(check.summary, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(check.disclaimer, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
    }
}

@Composable
private fun PhotoRegionCard(score: PhotoBodyRegionScore) = ElevatedCard(shape = RoundedCornerShape(22.dp)) {
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(9.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(score.title, fontWeight = FontWeight.Black, style = MaterialTheme.typography.titleMedium)
                Text("امتیاز هم‌راستاییِ قابل مشاهده", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
            }
            // The score appears both as text and as a bar. A score of 72 shows as "72/100", and
            // the bar is filled to 72 / 100f = 0.72.
            Text("${score.alignmentScore}/100", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Black, fontSize = 20.sp)
        }
        LinearProgressIndicator(progress = { score.alignmentScore / 100f }, modifier = Modifier.fillMaxWidth())
        Text(score.observation, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
        Surface(shape = RoundedCornerShape(14.dp), color = MaterialTheme.colorScheme.secondaryContainer) {
            Text("تمرین پیشنهادی: ${score.practiceFocus}", modifier = Modifier.padding(12.dp), fontSize = 13.sp, color = MaterialTheme.colorScheme.onSecondaryContainer)
        }
    }
}

/**
 * Steps are numbered from 1 through index + 1, so the first item starts with "1." followed by its
 * title, sets and reps or duration. An empty routine shows a fallback note instead of a list.
 */
@Composable
private fun PracticeRoutineCard(check: PhotoTrainingCheck) = ElevatedCard(shape = RoundedCornerShape(24.dp)) {
    Column(modifier = Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("روتین تمرینی ملایم", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Black)
        if (check.practiceRoutine.isEmpty()) {
            Text("به‌دلیل کافی نبودن وضوح عکس، روتین اختصاصی تولید نشد.", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
        } else {
            check.practiceRoutine.forEachIndexed { index, item ->
                Surface(shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.surfaceVariant) {
                    Column(
                        modifier = Modifier.padding(13.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        Text("${index + 1}. ${item.title} · ${item.sets} ست · ${item.repsOrDuration}", fontWeight = FontWeight.Bold)
                        Text(item.cue, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
                    }
                }
            }
        }
        // Adds 1dp at the end on top of the column's 12dp spacing after the last item.
        Spacer(Modifier.height(1.dp))
    }
}
