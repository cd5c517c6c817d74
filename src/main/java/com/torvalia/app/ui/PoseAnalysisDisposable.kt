/*
 * Tears down a camera pose-analysis session when its Compose effect leaves composition. The refs
 * are shared with the setup code, so dispose acts on whatever analysis and provider were stored by
 * then, and null entries are skipped.
 */
package com.torvalia.app.ui

import androidx.camera.core.ImageAnalysis
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.runtime.DisposableEffectResult

import com.torvalia.app.pose.PoseLandmarkerEngine

import java.util.concurrent.ExecutorService

import kotlin.jvm.internal.Ref

class PoseAnalysisDisposable(
    private val active: Ref.BooleanRef,
    private val analysis: Ref.ObjectRef<ImageAnalysis?>,
    private val provider: Ref.ObjectRef<ProcessCameraProvider?>,
    private val engine: PoseLandmarkerEngine?,
    private val analyzerExecutor: ExecutorService,
) : DisposableEffectResult {
    override fun dispose() {
        // The flag turns false before anything is released, so code that reads it sees the session
        // has ended.
        active.element = false
        analysis.element?.clearAnalyzer()
        provider.element?.unbindAll()
        engine?.close()
        analyzerExecutor.shutdownNow()
    }
}
