/*
 * Draws a full-width header for a main tab, with a profile shortcut at the top end that opens a
 * dropdown of eight localized destinations. The open/closed flag lives only in this composable:
 * tapping the shortcut sets it, and dismissing or choosing an item clears it. Each item clears the
 * flag and then calls its callback, so all navigation is left to the caller.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.torvalia.app.data.AppLanguage
import com.torvalia.app.model.ProgressPhoto

@Composable
fun MainTabHeader(
    profileName: String, photo: ProgressPhoto?, language: AppLanguage,
    onOpenFitnessProfile: () -> Unit,
    onOpenAccount: () -> Unit,
    onOpenMessaging: () -> Unit,
    onOpenPublicProfile: () -> Unit,
    onOpenHelp: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenAbout: () -> Unit,
    onOpenMore: () -> Unit,
) {
    // The menu starts closed, and remember keeps the flag across recompositions only while this
    // header stays in composition.
    var expanded by remember { mutableStateOf(false) }
    // This when is an expression with no else branch, so any new AppLanguage value must get its
    // own branch before the code compiles. The labels are rebuilt on every recomposition rather
    // than remembered.
    val labels = when (language) {
        AppLanguage.PERSIAN -> ProfileMenuLabels("پروفایل سلامت", "حساب و حریم خصوصی", "پیام‌ها و اتاق‌ها", "پروفایل عمومی", "امکانات بیشتر", "راهنما", "تنظیمات", "درباره برنامه")
        AppLanguage.ENGLISH -> ProfileMenuLabels("Health profile", "Account and privacy", "Messages and rooms", "Public profile", "More features", "Help", "Settings", "About")
        AppLanguage.GERMAN -> ProfileMenuLabels("Gesundheitsprofil", "Konto und Datenschutz", "Nachrichten und Räume", "Öffentliches Profil", "Weitere Funktionen", "Hilfe", "Einstellungen", "Über die App")
        AppLanguage.ARABIC -> ProfileMenuLabels("الملف الصحي", "الحساب والخصوصية", "الرسائل والغرف", "الملف العام", "المزيد من الميزات", "المساعدة", "الإعدادات", "حول التطبيق")
    }
    // The status bar inset is applied before the background, so the background colour fills the
    // area below the inset but not behind the status bar. The last padding adds space inside that
    // coloured area. TopEnd follows layout direction, so the shortcut moves to the left edge under
    // a right-to-left layout.
    Box(
        Modifier.fillMaxWidth().statusBarsPadding().background(MaterialTheme.colorScheme.background).padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 4.dp),
        contentAlignment = Alignment.TopEnd,
    ) {
        // Wrapping the shortcut and the menu in their own box anchors the DropdownMenu to the
        // shortcut's bounds rather than to the full-width header.
        Box(contentAlignment = Alignment.TopStart) {
            // The trailing lambda only opens the menu. Closing it is left to the dismiss handler
            // and the item clicks.
            ProfileShortcut(profileName, photo) { expanded = true }
            // A tap outside the menu or the back action comes through onDismissRequest.
            DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                // The flag is cleared before the callback runs, so the menu is already marked
                // closed if the callback navigates away.
                DropdownMenuItem(
                    text = { Text(labels.fitnessProfile) },
                    onClick = {
                        expanded = false
                        onOpenFitnessProfile()
                    },
                )
                DropdownMenuItem(
                    text = { Text(labels.account) },
                    onClick = {
                        expanded = false
                        onOpenAccount()
                    },
                )
                DropdownMenuItem(
                    text = { Text(labels.messaging) },
                    onClick = {
                        expanded = false
                        onOpenMessaging()
                    },
                )
                DropdownMenuItem(
                    text = { Text(labels.publicProfile) },
                    onClick = {
                        expanded = false
                        onOpenPublicProfile()
                    },
                )
                // The menu order differs from the parameter order: "more" sits after the public
                // profile and before help.
                DropdownMenuItem(
                    text = { Text(labels.more) },
                    onClick = {
                        expanded = false
                        onOpenMore()
                    },
                )
                DropdownMenuItem(
                    text = { Text(labels.help) },
                    onClick = {
                        expanded = false
                        onOpenHelp()
                    },
                )
                DropdownMenuItem(
                    text = { Text(labels.settings) },
                    onClick = {
                        expanded = false
                        onOpenSettings()
                    },
                )
                DropdownMenuItem(
                    text = { Text(labels.about) },
                    onClick = {
                        expanded = false
                        onOpenAbout()
                    },
                )
            }
        }
    }
}
