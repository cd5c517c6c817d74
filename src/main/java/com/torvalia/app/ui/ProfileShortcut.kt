/*
 * Shows a round, clickable avatar for the profile. The photo's bitmap is loaded off the main
 * thread and shown cropped to the circle, and the name's first letter stands in until it arrives
 * or when there is none. Both forms are described by the full profile name.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.torvalia.app.model.ProgressPhoto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Round avatar, described by the name: the profile photo when it loads, else the first letter of the name. */
@Composable
fun ProfileShortcut(profileName: String, photo: ProgressPhoto?, onClick: () -> Unit) {
    val context = LocalContext.current
    // produceState starts at null and reloads whenever the photo id changes;
    // loadAccountPhotoBitmap runs on Dispatchers.IO, and a null result keeps the letter showing.
    val bitmap by produceState<android.graphics.Bitmap?>(null, photo?.id) {
        value = withContext(Dispatchers.IO) { loadAccountPhotoBitmap(photo, context) }
    }
    // clip comes before clickable, so the touch ripple stays inside the circle; the size is the
    // shared touch-target size.
    Surface(
        modifier = Modifier.size(TorvaLiaTokens.touchTarget).clip(CircleShape).clickable(onClick = onClick),
        shape = CircleShape,
        color = MaterialTheme.colorScheme.primaryContainer,
    ) {
        Box(contentAlignment = Alignment.Center) {
            val image = bitmap
            if (image != null) {
                Image(image.asImageBitmap(), contentDescription = profileName, contentScale = ContentScale.Crop, modifier = Modifier.size(TorvaLiaTokens.touchTarget))
            } else {
                // The name is trimmed before its first character is taken and uppercased, for
                // example " runner" shows "R"; a blank name shows no letter.
                Text(
                    profileName.trim().take(1).uppercase(),
                    modifier = Modifier.semantics { contentDescription = profileName },
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.onPrimaryContainer,
                )
            }
        }
    }
}
