/*
 * Embeds a TexturedMuscleWebView in Compose and copies this composable's parameters into it both
 * when it is created and on every update. A row of buttons below it calls the view's rotate, zoom,
 * front/back and reset methods. The created view is kept in Compose state so those buttons can
 * reach it. The view is disposed when that state changes and when AndroidView releases it.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.RotateLeft
import androidx.compose.material.icons.filled.RotateRight
import androidx.compose.material.icons.filled.ZoomIn
import androidx.compose.material.icons.filled.ZoomOut
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.viewinterop.AndroidView
import com.torvalia.app.model.MuscleGroup

private const val CHUNK_SIZE = 768 * 1024
private const val MUSCLE_VIEWER_URL = "file:///android_asset/muscle_viewer/index.html"

@Composable
fun MuscleModelViewer(
    modifier: Modifier = Modifier,
    mode: MuscleModelDisplayMode? = MuscleModelDisplayMode.TEXTURED,
    group: MuscleGroup? = null,
    highlightedSourceGroup: String? = null,
    isolatedSourceGroup: String? = null,
    targetSourceWeights: Map<String, Float>? = emptyMap(),
    onMuscleSelected: (String) -> Unit = {},
) {
    // Stays null until the factory runs, and is cleared by onRelease only when the released view
    // is the one held. While it is null, the buttons' safe calls do nothing.
    var webView by remember { mutableStateOf<TexturedMuscleWebView?>(null) }
    // Keyed on the view, so a new or cleared view runs onDispose for the previous one. Capturing
    // current ties disposal to the view that started this effect, not to whatever the state holds
    // later.
    DisposableEffect(webView) {
        val current = webView
        onDispose { current?.dispose() }
    }
    Column(
        modifier
            .semantics { contentDescription = "مدل سه‌بعدی با بافت واقعی عضلات؛ برای چرخاندن بکشید، برای بزرگ‌نمایی از دو انگشت استفاده کنید و برای دیدن اطلاعات روی عضله ضربه بزنید" },
    ) {
        // The factory runs once per view, and update runs after it and on each recomposition. Both
        // set the same fields, so the first frame already carries them.
        AndroidView(
            factory = {
                TexturedMuscleWebView(it).also { view ->
                    view.onMuscleSelected = onMuscleSelected
                    view.highlightedMuscleGroup = group
                    view.highlightedSourceGroup = highlightedSourceGroup
                    view.isolatedSourceGroup = isolatedSourceGroup
                    // Target weights only apply in heat-map mode.
                    view.targetSourceWeights = targetSourceWeights.takeIf { mode == MuscleModelDisplayMode.TARGET_HEAT } ?: emptyMap()
                    // Writing state from the factory causes a recomposition, which re-keys the
                    // effect above and lets the buttons reach the view.
                    webView = view
                }
            },
            modifier = Modifier.fillMaxWidth().weight(1f),
            update = { view ->
                view.onMuscleSelected = onMuscleSelected
                view.highlightedMuscleGroup = group
                view.highlightedSourceGroup = highlightedSourceGroup
                view.isolatedSourceGroup = isolatedSourceGroup
                view.targetSourceWeights = targetSourceWeights.takeIf { mode == MuscleModelDisplayMode.TARGET_HEAT } ?: emptyMap()
            },
            onRelease = { view ->
                if (webView === view) webView = null
                view.dispose()
            },
        )
        // Horizontal scrolling keeps all seven buttons reachable on narrow screens, and
        // SpaceEvenly spreads them out when they fit.
        Row(
            Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.SpaceEvenly,
        ) {
            TextButton(onClick = { webView?.rotateLeft() }) { Icon(Icons.Default.RotateLeft, "چرخش چپ مدل") }
            TextButton(onClick = { webView?.rotateRight() }) { Icon(Icons.Default.RotateRight, "چرخش راست مدل") }
            TextButton(onClick = { webView?.zoomOutViewer() }) { Icon(Icons.Default.ZoomOut, "کوچک‌نمایی مدل") }
            TextButton(onClick = { webView?.zoomInViewer() }) { Icon(Icons.Default.ZoomIn, "بزرگ‌نمایی مدل") }
            // The front, back and reset buttons use text labels instead of icons.
            TextButton(onClick = { webView?.showFront() }) { Text("جلو") }
            TextButton(onClick = { webView?.showBack() }) { Text("عقب") }
            TextButton(onClick = { webView?.resetView() }) { Text("بازنشانی") }
        }
    }
}
