/*
 * The phone's screen for the start harness (Phone) and the tests that walk MainActivity: reads
 * what the screen shows (the texts of its semantics nodes) and taps, types and goes back as a
 * person would, through the Compose test APIs under Robolectric.
 */
package com.torvalia.stubs.phone

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import java.io.File
import org.robolectric.Shadows.shadowOf

class PhoneScreen(private val compose: ComposeTestRule, private val scenario: ActivityScenario<out ComponentActivity>) {

    /** The texts on the screen, in tree order; a text field shows as `label: value`. */
    fun texts(): List<String> {
        compose.waitForIdle()
        val lines = mutableListOf<String>()
        fun visit(node: SemanticsNode) {
            val text = node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text }
            val field = node.config.getOrNull(SemanticsProperties.EditableText)?.text
            when {
                field != null -> lines += "${text.orEmpty()}: $field"
                !text.isNullOrBlank() -> lines += text
            }
            node.children.forEach(::visit)
        }
        compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach(::visit)
        return lines
    }

    fun shows(text: String): Boolean = texts().any { text in it }

    /** Waits up to [timeoutMs] for [text] to be on the screen. */
    fun waitFor(text: String, timeoutMs: Long = 10_000): Boolean {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < deadline) {
            if (find(text) != null) return true
            idle()
        }
        return false
    }

    /** Taps the first node showing [text]; false when none shows up within the wait. */
    fun tap(text: String): Boolean {
        if (!waitFor(text)) return false
        scrollTo(find(text)!!).performClick()
        settle()
        return true
    }

    /** Replaces the text of the field labelled [label]. */
    fun type(label: String, text: String): Boolean {
        val field = hasSetTextAction() and hasText(label, substring = true)
        if (!waitFor(label)) return false
        // The label may show elsewhere first while the field is further down a list.
        compose.onAllNodes(hasScrollToNodeAction()).fetchSemanticsNodes().indices
            .forEach { runCatching { compose.onAllNodes(hasScrollToNodeAction())[it].performScrollToNode(field) } }
        val nodes = compose.onAllNodes(field)
        if (nodes.fetchSemanticsNodes().isEmpty()) return false
        scrollTo(nodes.onFirst()).performTextReplacement(text)
        settle()
        return true
    }

    /**
     * Scrolls [node] into view: its nearest scrollable first, then the vertical list that holds it
     * (performScrollTo moves only the nearest one, such as a row of buttons inside a list).
     */
    fun scrollTo(node: SemanticsNodeInteraction): SemanticsNodeInteraction {
        runCatching { node.performScrollTo() }
        val target = node.fetchSemanticsNode()
        var list = target.parent
        while (list != null && !(SemanticsActions.ScrollBy in list.config && SemanticsProperties.VerticalScrollAxisRange in list.config)) {
            list = list.parent
        }
        val viewport = list?.boundsInRoot ?: return node
        val top = target.positionInRoot.y
        val bottom = top + target.size.height
        val dy = if (bottom > viewport.bottom) bottom - viewport.bottom else if (top < viewport.top) top - viewport.top else 0f
        if (dy != 0f) compose.runOnUiThread { list.config[SemanticsActions.ScrollBy].action?.invoke(0f, dy) }
        compose.waitForIdle()
        return node
    }

    fun back() {
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        settle()
    }

    /** Saves the activity's window as a PNG (drawn in software; needs Robolectric's native graphics). */
    fun shot(file: File) {
        compose.waitForIdle()
        file.absoluteFile.parentFile?.mkdirs()
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val image = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(image))
            file.outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    /** Lets work the last action started (the view model's requests) finish: until the texts stop changing. */
    fun settle(timeoutMs: Long = 3_000) {
        val deadline = System.currentTimeMillis() + timeoutMs
        var last = texts()
        var still = 0
        while (still < 3 && System.currentTimeMillis() < deadline) {
            repeat(5) { idle() }
            val now = texts()
            still = if (now == last) still + 1 else 0
            last = now
        }
    }

    /** Runs what the view model's background work posted to the main thread (this is the main thread here). */
    private fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }

    /** A node showing [text] (else an icon described by it), scrolling the lists to it when it is not composed yet. */
    private fun find(text: String): SemanticsNodeInteraction? {
        compose.waitForIdle()
        val matcher = hasText(text, substring = true)
        if (compose.onAllNodes(matcher).fetchSemanticsNodes().isEmpty()) {
            val lists = compose.onAllNodes(hasScrollToNodeAction())
            for (index in lists.fetchSemanticsNodes().indices) {
                runCatching { lists[index].performScrollToNode(matcher) }
            }
        }
        // An icon (the chat's send button) shows its text as its description.
        return listOf(matcher, hasContentDescription(text, substring = true)).map { compose.onAllNodes(it) }
            .firstOrNull { it.fetchSemanticsNodes().isNotEmpty() }?.onFirst()
    }
}
