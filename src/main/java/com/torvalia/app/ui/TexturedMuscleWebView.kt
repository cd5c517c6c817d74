/*
 * Hosts a bundled HTML/JavaScript 3D muscle viewer and drives it from Kotlin. Property setters and
 * view commands become calls on window.gymMuscleViewer. Those calls are dropped until the page has
 * loaded, and the current state is replayed once the page reports ready through the bridge. The
 * page pulls model files through AndroidBridge by name and offset, getting Base64 chunks of bytes
 * cached in muscleBytes. Taps come back through the bridge and reach onMuscleSelected on the UI
 * thread. dispose tears everything down and destroys the WebView after the page's dispose callback
 * or 500 ms, whichever runs first.
 */
package com.torvalia.app.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.Base64
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import com.torvalia.app.data.remoteAssetFile
import com.torvalia.app.model.MuscleGroup
import java.io.File
import kotlin.math.min

@SuppressLint("SetJavaScriptEnabled")
class TexturedMuscleWebView(context: Context) : WebView(context) {

    /**
     * Serves as both the index list the page walks through getBundledMuscleFileName and the
     * allowlist that bytesFor checks before reading anything.
     */
    private val muscleFiles = listOf(
        "arm.FBX",
        "head.FBX",
        "body.FBX",
        "legdown.FBX",
        "legup.FBX"
    )
    /**
     * Caches file bytes by name, including empty arrays for files that failed to load. Bridge
     * methods run off the UI thread, so every access locks on this map.
     */
    private val muscleBytes = mutableMapOf<String, ByteArray>()

    /**
     * Always invoked on the view's thread, because the bridge posts the call before invoking it.
     */
    var onMuscleSelected: (String) -> Unit = {}

    var highlightedSourceGroup: String? = null
        set(value) {
            if (field == value) return
            field = value
            // A group the user just tapped in the viewer is already highlighted there.
            if (value == null || value != lastUserSelectedGroup) {
                if (value == null) {
                    lastUserSelectedGroup = null
                    runJavascript("window.gymMuscleViewer?.clear();")
                } else {
                    lastUserSelectedGroup = null
                    runJavascript("window.gymMuscleViewer?.highlight(${jsString(value)});")
                }
            }
        }

    var highlightedMuscleGroup: MuscleGroup? = null

    /**
     * An empty map clears the targets. Each weight is clamped to 0..1 when it is serialized by
     * jsObject.
     */
    var targetSourceWeights: Map<String, Float> = emptyMap()
        set(value) {
            if (field == value) return
            field = value
            if (value.isEmpty()) {
                runJavascript("window.gymMuscleViewer?.clearTargetGroups?.();")
            } else {
                runJavascript("window.gymMuscleViewer?.setTargetGroups?.(${value.jsObject()});")
            }
        }

    var isolatedSourceGroup: String? = null
        set(value) {
            if (field == value) return
            field = value
            if (value == null) {
                runJavascript("window.gymMuscleViewer?.clearIsolation?.();")
            } else {
                runJavascript("window.gymMuscleViewer?.isolate(${jsString(value)});")
            }
        }

    /**
     * Written on the bridge thread and read in the highlightedSourceGroup setter on the caller's
     * thread.
     */
    @Volatile
    private var lastUserSelectedGroup: String? = null
    /**
     * Scripts sent while this is false are dropped rather than queued. The properties keep their
     * values, and applyPendingHighlight resends them later.
     */
    private var pageReady = false
    private var disposed = false
    private var destroyed = false

    init {
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES
        contentDescription =
            "مدل سه‌بعدی با بافت واقعی عضلات؛ حرکت کشیدن برای چرخش، دو انگشت برای بزرگ‌نمایی و ضربه برای انتخاب عضله"
        setLayerType(LAYER_TYPE_HARDWARE, null)
        isHorizontalScrollBarEnabled = false
        isVerticalScrollBarEnabled = false
        overScrollMode = OVER_SCROLL_NEVER
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.allowFileAccess = true
        settings.allowFileAccessFromFileURLs = true
        settings.allowUniversalAccessFromFileURLs = false
        settings.allowContentAccess = false
        setBackgroundColor(Color.rgb(17, 24, 39))

        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                // Ignores other URLs, such as the about:blank that finishDestroy loads, and any
                // finish that arrives after dispose.
                if (disposed || url != "file:///android_asset/muscle_viewer/index.html") return
                pageReady = true
                // Starts the page's file pulls through the bridge, which leads to onViewerReady.
                post { evaluateJavascript("window.startNativeMuscleLoad?.();", null) }
            }
        }
        addJavascriptInterface(Bridge(), "AndroidBridge")

        loadUrl("file:///android_asset/muscle_viewer/index.html")
    }

    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)
        // Zero-sized layouts are skipped, so the viewer only resizes to a real area.
        if (width > 0 && height > 0) runJavascript("window.gymMuscleViewer?.resize();")
    }

    fun rotateLeft() = runJavascript("window.gymMuscleViewer?.rotate(-Math.PI / 6);")

    fun rotateRight() = runJavascript("window.gymMuscleViewer?.rotate(Math.PI / 6);")

    /**
     * 0.78 and 1.25 are close to reciprocal (product 0.975), so zooming in and then out nearly
     * restores the scale.
     */
    fun zoomInViewer() = runJavascript("window.gymMuscleViewer?.zoom(0.78);")

    fun zoomOutViewer() = runJavascript("window.gymMuscleViewer?.zoom(1.25);")

    fun showFront() = runJavascript("window.gymMuscleViewer?.front();")

    fun showBack() = runJavascript("window.gymMuscleViewer?.back();")

    fun resetView() = runJavascript("window.gymMuscleViewer?.reset();")

    /**
     * Resends the state in a fixed order: targets first, then isolation, then the highlight.
     */
    private fun applyPendingHighlight() {
        if (targetSourceWeights.isEmpty()) {
            runJavascript("window.gymMuscleViewer?.clearTargetGroups?.();")
        } else {
            runJavascript("window.gymMuscleViewer?.setTargetGroups?.(${targetSourceWeights.jsObject()});")
        }
        isolatedSourceGroup?.let { runJavascript("window.gymMuscleViewer?.isolate(${jsString(it)});") }
        highlightedSourceGroup?.let { runJavascript("window.gymMuscleViewer?.highlight(${jsString(it)});") }
    }

    /**
     * Posting puts evaluateJavascript on the view's thread whatever thread calls the setter.
     */
    private fun runJavascript(script: String) {
        if (!pageReady || disposed) return
        post { evaluateJavascript(script, null) }
    }

    /**
     * Repeat calls return at once.
     */
    fun dispose() {
        if (disposed) return
        disposed = true
        pageReady = false
        synchronized(muscleBytes) { muscleBytes.clear() }
        removeJavascriptInterface("AndroidBridge")
        // The page's own dispose gets the first chance to finish and then schedules destruction.
        // The 500 ms post is the fallback, and the destroyed flag lets only one of the two run.
        evaluateJavascript("window.gymMuscleViewer?.dispose?.();") {
            post { finishDestroy() }
        }
        postDelayed({ finishDestroy() }, 500)
    }

    private fun finishDestroy() {
        if (destroyed) return
        destroyed = true
        stopLoading()
        loadUrl("about:blank")
        clearHistory()
        removeAllViews()
        destroy()
    }

    private inner class Bridge {
        @JavascriptInterface
        fun getBundledMuscleFileCount(): Int = muscleFiles.size

        @JavascriptInterface
        fun getBundledMuscleFileName(index: Int): String = muscleFiles.getOrNull(index).orEmpty()

        @JavascriptInterface
        fun getBundledMuscleSize(fileName: String): Long = bytesFor(fileName)?.size?.toLong() ?: 0L

        @JavascriptInterface
        fun readBundledMuscleChunk(fileName: String, offset: Long, requestedLength: Int): String {
            val bytes = bytesFor(fileName) ?: return ""
            // The range is checked while offset is still a Long, so toInt below cannot overflow.
            if (offset < 0L || offset >= bytes.size) return ""
            val start = offset.toInt()
            // Example: a 2,000,000-byte file read at offset 1,572,864 has 427,136 bytes left,
            // which is under the cap, so that many bytes are encoded. A negative requestedLength
            // gives a length of 0.
            val length = min(requestedLength.coerceAtLeast(0), min(786432, bytes.size - start))
            return Base64.encodeToString(bytes, start, length, Base64.NO_WRAP)
        }

        @JavascriptInterface
        fun onMuscleSelected(name: String) {
            // Recorded right away on the bridge thread, so a highlight the host sets from the
            // posted callback already sees it.
            lastUserSelectedGroup = name
            post {
                // The page can still call in after dispose, so the callback is suppressed then.
                if (disposed) return@post
                contentDescription =
                    "عضله انتخاب‌شده: $name؛ اطلاعات کامل عضله در صفحه باز شد"
                onMuscleSelected.invoke(name)
            }
        }

        @JavascriptInterface
        fun onViewerReady() {
            post {
                if (disposed) return@post
                contentDescription =
                    "مدل سه‌بعدی عضلات آماده است؛ برای چرخش بکشید، برای بزرگ‌نمایی از دو انگشت استفاده کنید و برای اطلاعات روی عضله ضربه بزنید"
                applyPendingHighlight()
            }
        }

        @JavascriptInterface
        fun getChunkSize(): Int = 786432
    }

    /**
     * Backslashes are escaped first so the escapes added after them are not doubled. Example:
     * O'Neil becomes 'O\'Neil'.
     */
    private fun jsString(value: String): String =
        "'" + value.replace("\\", "\\\\").replace("'", "\\'")
            .replace("\n", "\\n").replace("\r", "\\r") + "'"

    private fun Map<String, Float>.jsObject(): String =
        entries.joinToString(prefix = "{", postfix = "}") { (group, weight) ->
            "${jsString(group)}:${weight.coerceIn(0f, 1f)}"
        }

    /**
     * Loads each allowlisted file once under the lock. A file from remoteAssetFile is preferred,
     * with the bundled asset as the fallback. If both fail, an empty array is cached, so the size
     * reports 0 and every chunk read returns "" without retrying.
     */
    private fun bytesFor(fileName: String): ByteArray? {
        if (!muscleFiles.contains(fileName)) return null
        synchronized(muscleBytes) {
            return muscleBytes[fileName] ?: run {
            val bytes = remoteAssetFile(context, "muscles/$fileName")
                ?.takeIf(File::isFile)
                ?.readBytes()
                ?: runCatching {
                    context.assets.open("muscles/$fileName").use { it.readBytes() }
                }.getOrDefault(ByteArray(0))
            muscleBytes[fileName] = bytes
            bytes
        }
        }
    }
}
