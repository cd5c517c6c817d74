package com.torvalia.app.ui

// Another version of AccountAccessScreen (VIP, transfer code, wellness dashboard); its state does not
// exist in this app, so the file is kept out of the build (pom.xml).

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torvalia.app.model.WellnessJournal
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Alignment
import com.torvalia.app.data.TorvaLiaAccount
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Checkbox
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import java.util.Locale

@Composable
fun AccountAccessScreen(
    state: AccountAuthUiState,
    backEnabled: Boolean = false,
    onBack: () -> Unit,
    onLogin: (String, String) -> Unit,
    onRegister: (String, String, String, String, String) -> Unit,
    onEmailChange: (String) -> Unit = {},
    onUpdateProfile: (String, String, String, String) -> Unit = { _, _, _, _ -> },
    onSwitchMode: () -> Unit = {},
    onLogout: () -> Unit,
    onDeleteAccount: (String) -> Unit,
    onClearError: () -> Unit,
    journal: WellnessJournal,
    onOpenShop: () -> Unit,
    onStartRewardedAd: () -> Unit,
    onCompleteRewardedAd: () -> Unit
) {
    // Copying into a local val lets the compiler smart-cast it to non-null in the else branch, and
    // both branches read the same snapshot of the account.
    val account = state.account
    // System back is intercepted only when backEnabled is true; otherwise the press falls through
    // to the default handling outside this screen.
    BackHandler(enabled = backEnabled, onBack = onBack)
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        contentPadding = PaddingValues(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        item {
            if (backEnabled) {
                TextButton(onClick = onBack) {
                    Text("返回")
                }
            }
        }
        item {
            Text(
                "账号",
                color = MaterialTheme.colorScheme.onBackground,
                fontWeight = FontWeight.Medium,
                fontSize = 28.sp,
                modifier = Modifier.widthIn(max = 680.dp)
            )
        }
        item {
            // Cards are capped at 680dp wide so they stay readable on tablets and in landscape.
            NotebookCard(modifier = Modifier.widthIn(max = 680.dp)) {
                Text(
                    if (account == null) "保存你的练习记录" else "台面会在本机持久保存练习内容。",
                    color = MaterialTheme.colorScheme.onBackground,
                    fontWeight = FontWeight.Medium
                )
                Text(
                    "VIP 权益、迁移码或做题备份是可选服务；备份内容由你手动确认才会上传。无论是否登录，Pose Gym 都不会读取做题结果。",
                    color = MaterialTheme.colorScheme.onBackground,
                    fontSize = 12.sp,
                    lineHeight = 18.sp
                )
            }
        }
        // The account alone decides the layout: with no account only the auth panel is shown, and
        // with one the profile, VIP panel and wellness dashboard are shown instead.
        if (account == null) {
            item {
                AuthPanel(
                    mode = state.authMode,
                    isBusy = state.isBusy,
                    errorMessage = state.errorMessage,
                    onLogin = onLogin,
                    onRegister = onRegister,
                    onClearError = onClearError
                )
            }
        } else {
            item {
                NotebookCard(modifier = Modifier.widthIn(max = 680.dp)) {
                    Text(
                        account.profile.nickname,
                        color = MaterialTheme.colorScheme.onBackground,
                        fontWeight = FontWeight.Medium
                    )
                    Text(
                        "VIP 剩余 ${account.membershipDays} 天",
                        color = MaterialTheme.colorScheme.onBackground
                    )
                    // Each of these rows appears only when its value is present, so a missing
                    // value hides the row rather than showing an empty label.
                    if (state.lastSyncedAt != null) {
                        Text(
                            "权益刷新：${formatSyncTime(state.lastSyncedAt)}",
                            color = MaterialTheme.colorScheme.onBackground,
                            fontSize = 12.sp
                        )
                    }
                    // A blank transfer code hides the whole row, including the explanatory text
                    // about how the code works.
                    if (state.transferCode.isNotBlank()) {
                        Text(
                            "迁移码：${state.transferCode}（仅本机会话内可见）。迁移码是临时一对一转移凭证，恢复后服务端会作废。",
                            color = MaterialTheme.colorScheme.onBackground,
                            fontSize = 12.sp,
                            lineHeight = 18.sp
                        )
                    }
                    if (state.transferExpiresAt != null) {
                        Text(
                            "迁移码过期：${formatSyncTime(state.transferExpiresAt)}",
                            color = MaterialTheme.colorScheme.onBackground,
                            fontSize = 12.sp
                        )
                    }
                    Text("服务端与本机模式都会在本地保存原题记录", color = MaterialTheme.colorScheme.onBackground, fontSize = 12.sp)
                    // While isBusy is true, every account action is disabled, so a request cannot
                    // be sent again before the previous one finishes.
                    FilledOutlineButton(
                        text = if (state.isBusy) "刷新中..." else "刷新 VIP 状态",
                        enabled = !state.isBusy,
                        onClick = onSwitchMode,
                        modifier = Modifier.fillMaxWidth()
                    )
                    FilledOutlineButton(text = "退出登录", enabled = !state.isBusy, onClick = onLogout, modifier = Modifier.fillMaxWidth())
                    DestructiveOutlineButton(
                        text = if (state.isBusy) "删除中..." else "删除账号与备份",
                        enabled = !state.isBusy,
                        onClick = { onDeleteAccount("") },
                        modifier = Modifier.fillMaxWidth()
                    )
                    Text(
                        "删除只会移除官方 VIP 账号与可回溯备份；本机冰墩墩成长记录和本地练习记录会继续保留。",
                        color = MaterialTheme.colorScheme.onBackground,
                        fontSize = 12.sp,
                        lineHeight = 18.sp
                    )
                }
            }
            item {
                OfficialVipAssetPanel(
                    state = state,
                    onOpenApplicationStore = onOpenShop,
                    onStartRewardedAd = onStartRewardedAd,
                    onClaimRewardedAdCallback = onCompleteRewardedAd
                )
            }
            item {
                WellnessDashboardCard(journal = journal, modifier = Modifier.widthIn(max = 680.dp))
            }
            // This adds extra room at the end of the list. The last card is followed by 16dp item
            // spacing, 12dp of spacer and 20dp of content padding, 48dp in total.
            item {
                Spacer(modifier = Modifier.height(12.dp))
            }
        }
    }
}
