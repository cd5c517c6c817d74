/*
 * Renders an onboarding step about the user's account, with all wording taken from
 * OnboardingAccountCopy for the given language. Whether accountAuth.account is null decides three
 * things: whether a signed-in summary card is shown, what the primary button says and does, and
 * whether a secondary manage-account button appears. Back navigation goes to the caller's onBack
 * from both the system back gesture and the top outlined button. The screen holds no state of its
 * own, so every change comes from the caller passing a new AccountAuthUiState.
 */
package com.torvalia.app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torvalia.app.data.AppLanguage

@Composable
fun OnboardingAccountScreen(
    language: AppLanguage,
    accountAuth: AccountAuthUiState,
    onContinue: () -> Unit,
    onOpenAccount: () -> Unit,
    onBack: () -> Unit = {}
) {
    // While this screen is composed, the system back press goes to onBack; with the default empty
    // lambda the press is consumed and nothing happens.
    BackHandler(onBack = onBack)
    // The copy is looked up again on each recomposition, so a new language value changes every
    // string on the next frame.
    val copy = OnboardingAccountCopy.forLanguage(language)
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        contentPadding = PaddingValues(horizontal = 22.dp, vertical = 34.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        item {
            OutlinedButton(
                onClick = onBack,
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(18.dp)
            ) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
            }
        }
        // Title and subtitle share one list item so they scroll as a unit, with an 8.dp gap
        // between them instead of the list's 16.dp spacing.
        item {
            Text(copy.title, style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Black, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
            Spacer(Modifier.height(8.dp))
            Text(copy.subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center, lineHeight = 21.sp, modifier = Modifier.fillMaxWidth())
        }
        // This item exists only when an account is present; when account is null the list goes
        // straight from the subtitle to the explanation card.
        accountAuth.account?.let { account ->
            item {
                Surface(
                    shape = RoundedCornerShape(22.dp),
                    color = MaterialTheme.colorScheme.primaryContainer
                ) {
                    Column(
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 17.dp),
                        verticalArrangement = Arrangement.spacedBy(5.dp)
                    ) {
                        Text(copy.signedIn, fontWeight = FontWeight.Black)
                        Text(account.displayName, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                        Text(account.phone, color = MaterialTheme.colorScheme.onPrimaryContainer, fontSize = 13.sp)
                    }
                }
            }
        }
        // The explanation card appears whether or not the user is signed in.
        item {
            Card(shape = RoundedCornerShape(22.dp)) {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 17.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Text(copy.accountTitle, fontWeight = FontWeight.Black)
                    Text(copy.accountBody, color = MaterialTheme.colorScheme.onSurfaceVariant, lineHeight = 20.sp)
                }
            }
        }
        item {
            // Action and label test the same null check, so they always match: with no account the
            // button calls onOpenAccount and shows signIn, and with an account it calls onContinue
            // and shows continueSignedIn.
            Button(
                onClick = if (accountAuth.account == null) onOpenAccount else onContinue,
                modifier = Modifier.fillMaxWidth().height(56.dp),
                shape = RoundedCornerShape(18.dp)
            ) {
                Text(
                    if (accountAuth.account == null) copy.signIn else copy.continueSignedIn,
                    fontWeight = FontWeight.Bold
                )
            }
            // Once signed in, the primary button no longer opens the account, so this secondary
            // button is the way back to onOpenAccount.
            if (accountAuth.account != null) {
                Spacer(Modifier.height(10.dp))
                OutlinedButton(
                    onClick = onOpenAccount,
                    modifier = Modifier.fillMaxWidth().height(54.dp),
                    shape = RoundedCornerShape(18.dp)
                ) {
                    Text(copy.manageAccount)
                }
            }
        }
    }
}
