/*
 * Shows a live CameraX preview, draws the detected pose over it and adds a coaching banner, while
 * also handing each camera frame to a PoseLandmarkerEngine and driving an optional video recorder.
 * The main composable binds the preview, analysis and video-capture use cases to the lifecycle
 * inside one DisposableEffect, so changing the model, fps, mode or orientation tears down and
 * rebuilds both camera and engine. Engine results go into latestPoseFrame state and to onPose, and
 * the overlay and banner redraw from that state. coachFocusFor turns a form rule into joints to
 * mark and an arrow, and isCoachTrackingReliable gates both layers on landmark visibility.
 * Recording start, stop and rep marks follow parameter changes through LaunchedEffects.
 */
package com.torvalia.app.ui

import android.hardware.camera2.CameraCharacteristics
import android.view.ViewGroup
import androidx.camera.camera2.interop.Camera2CameraInfo
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.Recorder
import androidx.camera.video.VideoCapture
import androidx.camera.view.PreviewView
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import com.torvalia.app.data.MediaPipeFps
import com.torvalia.app.data.MediaPipePoseModel
import com.torvalia.app.domain.BodyGesture
import com.torvalia.app.domain.FormAlert
import com.torvalia.app.domain.FormRule
import com.torvalia.app.domain.PoseFrame
import com.torvalia.app.domain.PoseLandmarkIndex
import com.torvalia.app.pose.PoseLandmarkerEngine
import java.util.concurrent.Executors
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

/**
 * Shared visibility cut-off for bones, joint dots, focus markers, the arrow anchor and
 * isCoachTrackingReliable. Each check uses >= to draw, so a landmark at exactly 0.45 counts as
 * visible and one at 0.449 does not.
 */
private const val OVERLAY_VISIBILITY_THRESHOLD = 0.45f

/**
 * Callers control everything through parameters: model, fps, mode and screen orientation rebuild
 * the camera session, recordingActive and recordingExerciseTitle start or stop recording, and each
 * new positive recordingRepSignal marks one rep. Errors from the engine, the camera and the
 * recorder all go to the single onError callback.
 */
@Composable
fun CameraPosePreview(
    modifier: Modifier = Modifier,
    model: MediaPipePoseModel = MediaPipePoseModel.FULL,
    fps: MediaPipeFps = MediaPipeFps.FPS_30,
    mode: CameraViewMode = CameraViewMode.FRONT_WIDE,
    trackingReliable: Boolean = false,
    wrongMomentAlert: FormAlert? = null,
    showCoachOverlay: Boolean = false,
    onPose: (PoseFrame) -> Unit,
    onError: (String) -> Unit,
    onGestureEvent: (BodyGesture) -> Unit = {},
    recordingActive: Boolean = false,
    recordingExerciseTitle: String = "تمرین",
    recordingRepSignal: Long = 0L,
    onRecordingStateChanged: (ExerciseVideoRecordingState) -> Unit = {},
    onExerciseVideoRecorded: (ExerciseVideoCapture) -> Unit = {}
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val configuration = LocalConfiguration.current
    // The camera listener, the analyzer and the recorder callbacks outlive a single composition.
    // Reading the lambdas through these delegates lets them always call the newest callbacks
    // without adding the callbacks as effect keys, which would rebind the camera on every
    // recomposition that passes a new lambda.
    val currentOnPose by rememberUpdatedState(onPose)
    val currentOnError by rememberUpdatedState(onError)
    val currentOnGestureEvent by rememberUpdatedState(onGestureEvent)
    val currentOnRecordingStateChanged by rememberUpdatedState(onRecordingStateChanged)
    val currentOnExerciseVideoRecorded by rememberUpdatedState(onExerciseVideoRecorded)
    // Stays null until the engine reports its first result, so the skeleton overlay is not drawn
    // before then. It is written from the engine's onResult and read during composition, so each
    // new frame recomposes the overlay.
    var latestPoseFrame by remember { mutableStateOf<PoseFrame?>(null) }
    // Keyed on context and built from the application context, so the recorder survives
    // recomposition and does not hold the activity.
    val exerciseVideoRecorder = remember(context) { ExerciseVideoRecorder(context.applicationContext) }
    // Remembered without keys, so the same view instance is reused across recompositions and can
    // serve as a stable key of the camera effect. FILL_CENTER scales the preview until it covers
    // the view and crops the overflow; drawPoseSkeleton uses the same max-ratio scaling so
    // landmarks line up with the cropped image.
    val previewView = remember {
        PreviewView(context).apply {
            scaleType = PreviewView.ScaleType.FILL_CENTER
            implementationMode = PreviewView.ImplementationMode.COMPATIBLE
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }

    Box(modifier = modifier) {
        // The factory returns the remembered instance instead of building a new view, so the
        // surface provider bound in the camera effect stays tied to the view that is on screen.
        AndroidView(factory = { previewView }, modifier = Modifier.fillMaxSize())
        // Drawn only once a frame exists. The banner below is shown with a null frame too, so
        // before the first result it shows just the status pill.
        latestPoseFrame?.let { frame ->
            PoseSkeletonOverlay(
                frame = frame,
                trackingReliable = trackingReliable,
                alert = wrongMomentAlert,
                showCoachOverlay = showCoachOverlay,
                modifier = Modifier.fillMaxSize()
            )
        }
        // Placed below the top edge with a fixed 76 dp padding and drawn after the skeleton, so it
        // sits on top of it.
        if (showCoachOverlay) {
            CameraCoachStatus(
                frame = latestPoseFrame,
                trackingReliable = trackingReliable,
                alert = wrongMomentAlert,
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = 76.dp)
            )
        }
    }

    // Registers the recorder callbacks once per recorder instance. onCompleted ignores a null
    // capture, so onExerciseVideoRecorded only ever receives real captures.
    DisposableEffect(exerciseVideoRecorder) {
        exerciseVideoRecorder.setCallbacks(
            onState = { state -> currentOnRecordingStateChanged(state) },
            onCompleted = { capture -> capture?.let { currentOnExerciseVideoRecorded(it) } },
            onError = { message -> currentOnError(message) }
        )
        // A DisposableEffect block must end in a DisposableEffectResult; this value provides the
        // recorder's disposal when the effect leaves composition or the recorder instance changes.
        VideoRecorderDisposable(exerciseVideoRecorder)
    }

    // Re-runs when either key changes. On first composition with recordingActive false it calls
    // stop() at once. A title change while recordingActive is true calls start() again with the
    // new title.
    LaunchedEffect(recordingActive, recordingExerciseTitle) {
        if (recordingActive) {
            exerciseVideoRecorder.start(recordingExerciseTitle)
        } else {
            exerciseVideoRecorder.stop()
        }
    }

    // Only a change of the value triggers this effect, and 0 or negative values mark nothing. For
    // example, 0 → 1 → 2 → 3 marks three reps, while recomposing with 3 again marks none.
    LaunchedEffect(recordingRepSignal) {
        if (recordingRepSignal > 0L) {
            exerciseVideoRecorder.markRep()
        }
    }

    // Every key here rebuilds the whole session: a new executor, engine, use cases and binding.
    // The orientation key makes the target rotation be read again after rotation, and mode picks
    // both the lens and the flag passed to engine.analyze.
    DisposableEffect(lifecycleOwner, previewView, model, fps, mode, configuration.orientation) {
        // A single thread runs analyze calls one after another, so frames never reach the engine
        // at the same time. The executor is shut down in onDispose.
        val analyzerExecutor = Executors.newSingleThreadExecutor()
        // If the engine cannot be built, the error is reported and engine stays null. The camera
        // still opens, so preview and recording keep working while the analyzer just closes each
        // frame.
        val engine = runCatching {
            PoseLandmarkerEngine(
                context = context.applicationContext,
                poseModel = model,
                targetFps = fps,
                onResult = { frame ->
                    latestPoseFrame = frame
                    currentOnPose(frame)
                },
                onBodyGesture = { gesture -> currentOnGestureEvent(gesture) },
                onError = { message -> currentOnError(message) }
            )
        }.onFailure { error ->
            currentOnError("MediaPipe tracking could not start: ${error.message ?: error.javaClass.simpleName}")
        }.getOrNull()

        // The provider, the use cases and the disposed flag are plain locals shared by the future
        // listener and onDispose. Keeping them here lets cleanup release whatever the listener
        // managed to create, including nothing if the future has not completed yet.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(context)
        var cameraProvider: ProcessCameraProvider? = null
        var preview: Preview? = null
        var analysis: ImageAnalysis? = null
        var videoCapture: VideoCapture<Recorder>? = null
        var disposed = false

        cameraProviderFuture.addListener(
            {
                // The future can complete after the effect was disposed; returning here keeps a
                // stale listener from binding the camera to a screen that has already left
                // composition.
                if (disposed) return@addListener
                runCatching {
                    cameraProvider = cameraProviderFuture.get()
                    if (!disposed) {
                        // display is null while the view is not attached to a window, so rotation
                        // then falls back to ROTATION_0.
                        val targetRotation = previewView.display?.rotation ?: android.view.Surface.ROTATION_0

                        // Preview and analysis both request 4:3 and the same rotation, so the
                        // analyzed image matches the preview's framing. drawPoseSkeleton maps
                        // landmark fractions of the analyzed image onto the preview area based on
                        // that match.
                        preview =
                            Preview.Builder()
                                .setTargetAspectRatio(AspectRatio.RATIO_4_3)
                                .setTargetRotation(targetRotation)
                                .build()
                                .also { it.setSurfaceProvider(previewView.surfaceProvider) }

                        // KEEP_ONLY_LATEST drops frames that arrive while the analyzer is still
                        // busy, so slow inference lowers the effective rate instead of building a
                        // queue. Frames come out as RGBA_8888.
                        analysis =
                            ImageAnalysis.Builder()
                                .setTargetAspectRatio(AspectRatio.RATIO_4_3)
                                .setTargetRotation(targetRotation)
                                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                                .setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_RGBA_8888)
                                .build()
                                .also { imageAnalysis ->
                                    imageAnalysis.setAnalyzer(analyzerExecutor) { imageProxy ->
                                        if (engine == null) {
                                            // An ImageProxy that is never closed stops CameraX
                                            // from delivering further frames, so the frame must be
                                            // released even when there is no engine to take it.
                                            imageProxy.close()
                                            return@setAnalyzer
                                        }
                                        // This branch does not close the proxy, so engine.analyze
                                        // has to close it. The second argument is true only in
                                        // FRONT_WIDE mode.
                                        engine.analyze(imageProxy, mode == CameraViewMode.FRONT_WIDE)
                                    }
                                }

                        // Each rebuild creates a fresh Recorder and VideoCapture and hands it to
                        // exerciseVideoRecorder, so recording always uses the use case bound in
                        // the current session.
                        videoCapture =
                            VideoCapture.withOutput(ExerciseVideoRecorder.createRecorder())
                        videoCapture?.let(exerciseVideoRecorder::attach)

                        // Clears anything still bound from an earlier run of the effect before new
                        // use cases are bound to the same lifecycle.
                        cameraProvider?.unbindAll()
                        // If disposal happened while the use cases were being built, the analyzer
                        // is detached and nothing stays bound.
                        if (disposed) {
                            analysis?.clearAnalyzer()
                            cameraProvider?.unbindAll()
                        } else {
                            val boundProvider = checkNotNull(cameraProvider) { "Camera provider was not created" }
                            // The platform default lens for the mode, used when building or
                            // binding the widest-camera selector fails.
                            val fallbackSelector =
                                if (mode == CameraViewMode.FRONT_WIDE) {
                                    CameraSelector.DEFAULT_FRONT_CAMERA
                                } else {
                                    CameraSelector.DEFAULT_BACK_CAMERA
                                }
                            // The camera filter inside this selector runs only when binding, so a
                            // failure there shows up in the bind below, not in this runCatching.
                            val selector =
                                runCatching { widestCameraSelector(mode) }
                                    .getOrDefault(fallbackSelector)

                            // Tries the widest camera first. On any failure it unbinds and retries
                            // once with the default lens, and if that also fails getOrThrow passes
                            // the error to the outer onFailure, which reports it.
                            runCatching {
                                boundProvider.bindToLifecycle(
                                    lifecycleOwner,
                                    selector,
                                    requireNotNull(preview),
                                    requireNotNull(analysis),
                                    requireNotNull(videoCapture)
                                )
                            }.recoverCatching {
                                boundProvider.unbindAll()
                                boundProvider.bindToLifecycle(
                                    lifecycleOwner,
                                    fallbackSelector,
                                    requireNotNull(preview),
                                    requireNotNull(analysis),
                                    requireNotNull(videoCapture)
                                )
                            }.getOrThrow()
                        }
                    }
                }.onFailure { error ->
                    if (!disposed) {
                        // Errors after disposal are dropped, so a closed screen never receives a
                        // camera error.
                        currentOnError("Could not open the camera: ${error.message ?: error.javaClass.simpleName}")
                    }
                }
            },
            ContextCompat.getMainExecutor(context)
        )

        // Setting disposed first makes a listener that has not run yet return early. The surface
        // is detached and the use cases unbound before the engine is closed. shutdown() lets work
        // already queued on the executor finish without waiting for it.
        onDispose {
            disposed = true
            preview?.setSurfaceProvider(null)
            cameraProvider?.unbindAll()
            engine?.close()
            analyzerExecutor.shutdown()
        }
    }
}

/**
 * Shows a round status pill and at most one chip under it. When tracking is reliable and an alert
 * exists, the chip shows the alert title; when tracking is unreliable and a frame exists, it shows
 * the step-back hint; otherwise only the pill appears. For example, before the first frame the
 * pill reads "Adjust framing" and no chip is shown.
 */
@Composable
private fun CameraCoachStatus(
    frame: PoseFrame?,
    trackingReliable: Boolean,
    alert: FormAlert?,
    modifier: Modifier = Modifier
) {
    // With an alert, reliability also needs every joint of that rule's focus to be visible. A rule
    // with more joints therefore turns the banner to "Adjust framing" more easily.
    val focusJoints = alert?.let { coachFocusFor(it.rule) }
    val reliable = isCoachTrackingReliable(frame, trackingReliable, focusJoints)
    // These two color values match the bone colors in PoseSkeletonOverlay, so the pill and the
    // skeleton change together.
    val statusColor = if (reliable) Color(0xFF37D982) else Color(0xFFFFC857)
    val statusText = if (reliable) "Tracking good" else "Adjust framing"

    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Surface(
            shape = RoundedCornerShape(50),
            color = Color.Black.copy(alpha = 0.68f)
        ) {
            // The pill's shape comes from RoundedCornerShape(50), a 50 percent corner radius,
            // which turns the padded row into a capsule.
            RowWithStatusDot(text = statusText, color = statusColor)
        }

        if (reliable && alert != null) {
            Surface(
                shape = RoundedCornerShape(18.dp),
                color = Color(0xFFFF7A59).copy(alpha = 0.94f)
            ) {
                Text(
                    text = alert.title,
                    modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
                    color = Color.White,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        } else if (!reliable && frame != null) {
            Surface(
                shape = RoundedCornerShape(18.dp),
                color = Color.Black.copy(alpha = 0.76f)
            ) {
                Text(
                    text = "Step back until shoulders, hips, knees, and ankles fit.",
                    modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
                    color = Color.White,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

/**
 * The dot's radius is half the smaller side of its 9 dp canvas, so the circle fills the box
 * exactly.
 */
@Composable
private fun RowWithStatusDot(text: String, color: Color) {
    Row(
        modifier = Modifier.padding(horizontal = 13.dp, vertical = 7.dp),
        horizontalArrangement = Arrangement.spacedBy(7.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Canvas(Modifier.size(9.dp)) {
            drawCircle(color = color, radius = size.minDimension / 2)
        }
        Text(
            text = text,
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * Focus markers appear only when the coach overlay is on, an alert is present and tracking is
 * reliable. With the coach overlay off, focus is null and the bones keep the default color even
 * when trackingReliable is false. With it on and tracking unreliable, the bones take the warning
 * color and no focus is drawn.
 */
@Composable
private fun PoseSkeletonOverlay(
    frame: PoseFrame,
    trackingReliable: Boolean,
    alert: FormAlert?,
    showCoachOverlay: Boolean,
    modifier: Modifier = Modifier
) {
    val focus = if (showCoachOverlay && alert != null) coachFocusFor(alert.rule) else null
    val reliable = isCoachTrackingReliable(frame, trackingReliable, focus)
    // Focus is dropped while tracking is unreliable, so no alarm markers or arrow are drawn on
    // joints whose positions are not trusted.
    val activeFocus = if (reliable) focus else null
    val bone = if (showCoachOverlay && !reliable) Color(0xFFFFC857) else Color(0xFF37D982)
    val alarm = Color(0xFFFF7A59)

    Canvas(modifier = modifier) {
        drawPoseSkeleton(
            frame = frame,
            focus = activeFocus,
            boneColor = bone,
            alarmColor = alarm
        )
    }
}

/**
 * Draws in layers: bones first, then joint dots, then focus rings, then the arrow, so each layer
 * paints over the ones before it.
 */
private fun DrawScope.drawPoseSkeleton(
    frame: PoseFrame,
    focus: CoachFocus?,
    boneColor: Color,
    alarmColor: Color
) {
    // Fewer than 33 landmarks skips drawing entirely, which keeps direct landmarks[index] reads up
    // to index 32 in range. Positive image sizes also keep the scale division below finite.
    if (frame.landmarks.size < 33 || frame.imageWidth <= 0 || frame.imageHeight <= 0) return

    // Uses the larger ratio to match FILL_CENTER: the image covers the canvas and the overflow is
    // centered off screen. Example: a 1080×1920 canvas and a 480×640 image give ratios 2.25 and
    // 3.0, so fill is 3.0, scaled size is 1440×1920, offsetX is -180 and offsetY is 0, cropping
    // 180 px from each side.
    val fill = maxOf(size.width / frame.imageWidth, size.height / frame.imageHeight)
    val scaledWidth = frame.imageWidth * fill
    val scaledHeight = frame.imageHeight * fill
    val offsetX = (size.width - scaledWidth) / 2f
    val offsetY = (size.height - scaledHeight) / 2f

    // A bone is drawn only when both of its ends pass the visibility threshold, so a half-hidden
    // limb leaves no line pointing to a guessed point.
    PoseLandmarkIndex.skeletonConnections.forEach { (from, to) ->
        val start = frame.landmarks[from]
        val end = frame.landmarks[to]
        if (start.visibility >= OVERLAY_VISIBILITY_THRESHOLD &&
            end.visibility >= OVERLAY_VISIBILITY_THRESHOLD
        ) {
            drawLine(
                color = boneColor.copy(alpha = 0.84f),
                start = landmarkOffset(frame, offsetX, scaledWidth, offsetY, scaledHeight, from),
                end = landmarkOffset(frame, offsetX, scaledWidth, offsetY, scaledHeight, to),
                strokeWidth = 7f,
                cap = StrokeCap.Round
            )
        }
    }

    // Joint dots use the full bone color, while bones are drawn at 0.84 alpha, so the dots stay
    // slightly stronger where they overlap the lines.
    frame.landmarks.forEachIndexed { index, point ->
        if (point.visibility >= OVERLAY_VISIBILITY_THRESHOLD) {
            drawCircle(
                color = boneColor,
                radius = 6f,
                center = landmarkOffset(frame, offsetX, scaledWidth, offsetY, scaledHeight, index)
            )
        }
    }

    // getOrNull skips focus indices outside the landmark list, and invisible joints are skipped
    // too. Each marked joint gets a 9 px alarm disc with a 3 px white center drawn on top, which
    // makes a ring.
    focus?.let { activeFocus ->
        activeFocus.joints.forEach { joint ->
            val point = frame.landmarks.getOrNull(joint)?.takeIf { it.visibility >= OVERLAY_VISIBILITY_THRESHOLD }
            if (point != null) {
                drawCircle(
                    color = alarmColor,
                    radius = 9f,
                    center = landmarkOffset(frame, offsetX, scaledWidth, offsetY, scaledHeight, joint)
                )
                drawCircle(
                    color = Color.White,
                    radius = 3f,
                    center = landmarkOffset(frame, offsetX, scaledWidth, offsetY, scaledHeight, joint)
                )
            }
        }

        // In every coachFocusFor branch the anchor is one of the focus joints, and focus reaches
        // this point only when all focus joints are visible. So in practice the anchor check below
        // passes whenever a focus exists.
        val anchor = frame.landmarks.getOrNull(activeFocus.arrowAnchor)
        // Comparing with true treats a missing anchor (null) the same as an invisible one.
        if (anchor?.visibility?.let { it >= OVERLAY_VISIBILITY_THRESHOLD } == true) {
            drawCoachArrow(
                anchor = landmarkOffset(frame, offsetX, scaledWidth, offsetY, scaledHeight, activeFocus.arrowAnchor),
                direction = activeFocus.direction,
                color = alarmColor
            )
        }
    }
}

/**
 * Treats the landmark's x and y as fractions of the image and maps them onto the scaled, centered
 * image. Example from the 1080×1920 case: x = 0.5 gives -180 + 0.5 × 1440 = 540, the canvas
 * center. Uses a direct index, so callers must keep the index in range.
 */
private fun landmarkOffset(
    frame: PoseFrame,
    offsetX: Float,
    scaledWidth: Float,
    offsetY: Float,
    scaledHeight: Float,
    index: Int
): Offset {
    val point = frame.landmarks[index]
    return Offset(
        x = offsetX + point.x * scaledWidth,
        y = offsetY + point.y * scaledHeight
    )
}

/**
 * Draws a shaft from the anchor plus two head strokes going back from the tip. Example: direction
 * (1, 0) puts the tip 34 px to the right; the angle is 0, cos 0.55 × 11 ≈ 9.4 and sin 0.55 × 11 ≈
 * 5.7, so the head ends sit at tip + (-9.4, +5.7) and tip + (-9.4, -5.7).
 */
private fun DrawScope.drawCoachArrow(
    anchor: Offset,
    direction: CoachArrowDirection,
    color: Color
) {
    // The shaft is 34 px times the direction vector's length, so only a unit-length direction
    // gives exactly 34 px.
    val length = 34f
    val tip = Offset(
        x = anchor.x + direction.x * length,
        y = anchor.y + direction.y * length
    )
    drawLine(color = color, start = anchor, end = tip, strokeWidth = 7f, cap = StrokeCap.Round)

    // atan2 gives the shaft angle in canvas coordinates. Each wing is turned 0.55 rad to either
    // side of it and subtracted from the tip, so both wings slant back toward the anchor. A zero
    // vector gives angle 0 and a tip on the anchor.
    val angle = atan2(direction.y.toDouble(), direction.x.toDouble())
    val headLength = 11.0
    val wing = 0.55
    val leftX = tip.x - (cos(angle - wing) * headLength).toFloat()
    val leftY = tip.y - (sin(angle - wing) * headLength).toFloat()
    val rightX = tip.x - (cos(angle + wing) * headLength).toFloat()
    val rightY = tip.y - (sin(angle + wing) * headLength).toFloat()

    drawLine(color = color, start = tip, end = Offset(leftX, leftY), strokeWidth = 7f, cap = StrokeCap.Round)
    drawLine(color = color, start = tip, end = Offset(rightX, rightY), strokeWidth = 7f, cap = StrokeCap.Round)
}

/**
 * Limits the choice to the lens facing the mode needs. When two or more such cameras exist, the
 * filter keeps only the highest-scoring one; with zero or one camera the list passes through
 * unchanged. On equal scores maxByOrNull keeps the first camera in the list.
 */
@androidx.annotation.OptIn(androidx.camera.camera2.interop.ExperimentalCamera2Interop::class)
private fun widestCameraSelector(mode: CameraViewMode): CameraSelector {
    val lensFacing =
        if (mode == CameraViewMode.FRONT_WIDE) CameraSelector.LENS_FACING_FRONT
        else CameraSelector.LENS_FACING_BACK

    return CameraSelector.Builder()
        .requireLensFacing(lensFacing)
        .addCameraFilter { cameras ->
            if (cameras.size <= 1) {
                cameras
            } else {
                cameras.maxByOrNull(::cameraWidenessScore)
                    ?.let { listOf(it) }
                    ?: cameras
            }
        }
        .build()
}

/**
 * Scores a camera as its sensor's longer edge divided by its shortest focal length; a larger ratio
 * means a wider view. Example: a 6.4 mm edge with a 4.0 mm lens scores 1.6, and the same edge with
 * a 2.2 mm lens scores about 2.9, so the second camera wins. Missing Camera2 info or focal lengths
 * score 0.0 and always lose.
 */
@androidx.annotation.OptIn(androidx.camera.camera2.interop.ExperimentalCamera2Interop::class)
private fun cameraWidenessScore(cameraInfo: CameraInfo): Double {
    val info = runCatching { Camera2CameraInfo.from(cameraInfo) }.getOrNull() ?: return 0.0
    val focalLengths =
        info.getCameraCharacteristic(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)
            ?: return 0.0
    // A zero or negative shortest focal length counts as no data, which also keeps the division
    // below from giving infinity.
    val minFocalLength = focalLengths.minOrNull()?.takeIf { it > 0f } ?: return 0.0
    val sensorSize = info.getCameraCharacteristic(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE)
    // Without a sensor size the edge is taken as 1.0, so the score becomes 1 / focal length and is
    // compared against real ratios from other cameras.
    val sensorEdge = sensorSize?.let { maxOf(it.width, it.height).toDouble() } ?: 1.0
    return sensorEdge / minFocalLength
}

// Joint indices follow the MediaPipe pose landmark numbering.
private fun coachFocusFor(rule: FormRule): CoachFocus =
    when (rule) {
        // The when is the function's value and has no else branch, so it must cover every
        // FormRule; a new rule will not compile until it gets a branch here. Every branch uses
        // indices 0 to 32, and every arrowAnchor appears in its own joints list.
        FormRule.SQUAT_TORSO_LEAN ->
            CoachFocus(joints = listOf(11, 12, 23, 24), arrowAnchor = 11, direction = CoachArrowDirection.UP)

        FormRule.SQUAT_SHALLOW_DEPTH,
        FormRule.SQUAT_HIPS_BACK,
        FormRule.SQUAT_DEPTH_CONSISTENCY ->
            CoachFocus(joints = listOf(23, 24, 25, 26), arrowAnchor = 23, direction = CoachArrowDirection.DOWN)

        // The largest focus set here, ten joints; isCoachTrackingReliable needs all of them
        // visible, so these rules need the whole lower body in frame before markers show.
        FormRule.SQUAT_KNEE_VALGUS,
        FormRule.SQUAT_KNEE_TRACKING,
        FormRule.SQUAT_FOOT_CONTACT,
        FormRule.SQUAT_STANCE,
        FormRule.SQUAT_ASYMMETRY ->
            CoachFocus(
                joints = listOf(23, 24, 25, 26, 27, 28, 29, 30, 31, 32),
                arrowAnchor = 25,
                direction = CoachArrowDirection.OUTWARD
            )

        FormRule.SQUAT_PELVIC_TUCK ->
            CoachFocus(joints = listOf(11, 12, 23, 24), arrowAnchor = 23, direction = CoachArrowDirection.UP)

        FormRule.SQUAT_TEMPO_CONTROL ->
            CoachFocus(joints = listOf(23, 24, 25, 26), arrowAnchor = 23, direction = CoachArrowDirection.DOWN)

        FormRule.HIP_HINGE_KNEE_BEND ->
            CoachFocus(joints = listOf(23, 24, 25, 26), arrowAnchor = 23, direction = CoachArrowDirection.UP_LEFT)

        FormRule.HIP_HINGE_BACK_ROUNDING,
        FormRule.BENT_OVER_ROW_BACK_POSITION ->
            CoachFocus(joints = listOf(0, 11, 12, 23, 24), arrowAnchor = 11, direction = CoachArrowDirection.UP)

        FormRule.HIP_HINGE_NECK_POSITION,
        FormRule.BENT_OVER_ROW_NECK_POSITION ->
            CoachFocus(joints = listOf(0, 11, 12), arrowAnchor = 0, direction = CoachArrowDirection.RIGHT)

        FormRule.HIP_HINGE_HIP_SHIFT,
        FormRule.BENT_OVER_ROW_HIP_STABILITY ->
            CoachFocus(joints = listOf(23, 24, 27, 28), arrowAnchor = 23, direction = CoachArrowDirection.OUTWARD)

        FormRule.HIP_HINGE_KNEE_TRACKING ->
            CoachFocus(joints = listOf(25, 26, 27, 28, 31, 32), arrowAnchor = 25, direction = CoachArrowDirection.OUTWARD)

        FormRule.HIP_HINGE_WEIGHT_PATH ->
            CoachFocus(joints = listOf(15, 16, 27, 28), arrowAnchor = 15, direction = CoachArrowDirection.DOWN)

        FormRule.HIP_HINGE_BALANCE ->
            CoachFocus(joints = listOf(23, 24, 25, 26), arrowAnchor = 23, direction = CoachArrowDirection.OUTWARD)

        FormRule.HIP_HINGE_TEMPO ->
            CoachFocus(joints = listOf(23, 24, 25, 26), arrowAnchor = 23, direction = CoachArrowDirection.DOWN)

        FormRule.GOOD_MORNING_SPINE_NEUTRALITY ->
            CoachFocus(joints = listOf(0, 11, 12, 23, 24), arrowAnchor = 11, direction = CoachArrowDirection.UP)

        FormRule.GOOD_MORNING_LUMBAR_EXTENSION ->
            CoachFocus(joints = listOf(11, 12, 23, 24), arrowAnchor = 23, direction = CoachArrowDirection.DOWN)

        FormRule.GOOD_MORNING_HIP_KNEE_MOVEMENT ->
            CoachFocus(joints = listOf(23, 24, 25, 26), arrowAnchor = 23, direction = CoachArrowDirection.UP_LEFT)

        FormRule.GOOD_MORNING_KNEE_ALIGNMENT ->
            CoachFocus(joints = listOf(25, 26, 27, 28, 31, 32), arrowAnchor = 25, direction = CoachArrowDirection.OUTWARD)

        FormRule.GOOD_MORNING_NECK_POSITION ->
            CoachFocus(joints = listOf(0, 11, 12), arrowAnchor = 0, direction = CoachArrowDirection.RIGHT)

        FormRule.GOOD_MORNING_SYMMETRY ->
            CoachFocus(joints = listOf(23, 24, 25, 26), arrowAnchor = 23, direction = CoachArrowDirection.OUTWARD)

        FormRule.GOOD_MORNING_RANGE_CONTROL ->
            CoachFocus(joints = listOf(11, 12, 23, 24, 25, 26), arrowAnchor = 23, direction = CoachArrowDirection.DOWN)

        FormRule.ROMANIAN_DEADLIFT_BACK_ROUNDING ->
            CoachFocus(joints = listOf(0, 11, 12, 23, 24), arrowAnchor = 11, direction = CoachArrowDirection.UP)

        FormRule.ROMANIAN_DEADLIFT_BAR_PATH ->
            CoachFocus(joints = listOf(15, 16, 27, 28), arrowAnchor = 15, direction = CoachArrowDirection.DOWN)

        FormRule.ROMANIAN_DEADLIFT_KNEE_MOVEMENT ->
            CoachFocus(joints = listOf(23, 24, 25, 26), arrowAnchor = 25, direction = CoachArrowDirection.UP)

        FormRule.ROMANIAN_DEADLIFT_HIP_SHIFT ->
            CoachFocus(joints = listOf(23, 24, 27, 28), arrowAnchor = 23, direction = CoachArrowDirection.OUTWARD)

        FormRule.ROMANIAN_DEADLIFT_HAMSTRING_RANGE ->
            CoachFocus(joints = listOf(11, 12, 23, 24, 25, 26), arrowAnchor = 23, direction = CoachArrowDirection.DOWN)

        FormRule.ROMANIAN_DEADLIFT_NECK_POSITION ->
            CoachFocus(joints = listOf(0, 11, 12), arrowAnchor = 0, direction = CoachArrowDirection.RIGHT)

        FormRule.ROMANIAN_DEADLIFT_SYMMETRY ->
            CoachFocus(joints = listOf(23, 24, 25, 26), arrowAnchor = 23, direction = CoachArrowDirection.OUTWARD)

        FormRule.ROMANIAN_DEADLIFT_TEMPO ->
            CoachFocus(joints = listOf(23, 24, 25, 26), arrowAnchor = 23, direction = CoachArrowDirection.DOWN)

        FormRule.HIP_HINGE_FINISH_TALL ->
            CoachFocus(joints = listOf(11, 12, 23, 24), arrowAnchor = 23, direction = CoachArrowDirection.UP)

        FormRule.DEADLIFT_BACK_POSITION,
        FormRule.DEADLIFT_FINISH ->
            CoachFocus(joints = listOf(11, 12, 23, 24), arrowAnchor = 23, direction = CoachArrowDirection.UP)

        FormRule.DEADLIFT_KNEE_PATH ->
            CoachFocus(joints = listOf(23, 24, 25, 26, 27, 28), arrowAnchor = 25, direction = CoachArrowDirection.OUTWARD)

        FormRule.DEADLIFT_BAR_PATH ->
            CoachFocus(joints = listOf(15, 16, 27, 28), arrowAnchor = 15, direction = CoachArrowDirection.DOWN)

        FormRule.DEADLIFT_HIP_RISE ->
            CoachFocus(joints = listOf(11, 12, 23, 24), arrowAnchor = 23, direction = CoachArrowDirection.UP)

        FormRule.DEADLIFT_SHOULDER_OVER_BAR ->
            CoachFocus(joints = listOf(11, 12, 15, 16), arrowAnchor = 11, direction = CoachArrowDirection.DOWN)

        FormRule.DEADLIFT_GRIP_STANCE ->
            CoachFocus(joints = listOf(15, 16, 27, 28), arrowAnchor = 15, direction = CoachArrowDirection.OUTWARD)

        FormRule.DEADLIFT_FOOT_PRESSURE ->
            CoachFocus(joints = listOf(27, 28, 29, 30, 31, 32), arrowAnchor = 27, direction = CoachArrowDirection.DOWN)

        FormRule.DEADLIFT_ASYMMETRY ->
            CoachFocus(joints = listOf(23, 24, 25, 26), arrowAnchor = 23, direction = CoachArrowDirection.OUTWARD)

        FormRule.DEADLIFT_RANGE ->
            CoachFocus(joints = listOf(11, 12, 23, 24, 25, 26), arrowAnchor = 23, direction = CoachArrowDirection.DOWN)

        FormRule.DEADLIFT_TEMPO ->
            CoachFocus(joints = listOf(15, 16, 23, 24), arrowAnchor = 15, direction = CoachArrowDirection.DOWN)

        FormRule.PUSH_UP_BODY_LINE ->
            CoachFocus(joints = listOf(11, 12, 23, 24, 27, 28), arrowAnchor = 23, direction = CoachArrowDirection.RIGHT)

        FormRule.PUSH_UP_LOCKOUT ->
            CoachFocus(joints = listOf(13, 14, 15, 16), arrowAnchor = 13, direction = CoachArrowDirection.RIGHT)

        FormRule.PUSH_UP_WRIST_STACK ->
            CoachFocus(joints = listOf(11, 12, 15, 16), arrowAnchor = 15, direction = CoachArrowDirection.RIGHT)

        FormRule.INCLINE_PUSH_UP_SUPPORT_HEIGHT ->
            CoachFocus(joints = listOf(15, 16, 27, 28), arrowAnchor = 15, direction = CoachArrowDirection.UP)

        // Many unrelated rules share this one torso focus; changing it changes the marker and
        // arrow for every rule listed here.
        FormRule.CHEST_PRESS_TORSO_TILT,
        FormRule.BENCH_PRESS_TORSO_STABLE,
        FormRule.DUMBBELL_FLY_TORSO_STABLE,
        FormRule.DIPS_TORSO_CONTROL,
        FormRule.PULL_UP_SWING,
        FormRule.FACE_PULL_TORSO_STABLE,
        FormRule.BICEP_CURL_TORSO_SWING,
        FormRule.SHOULDER_PRESS_TORSO_LEAN,
        FormRule.LATERAL_RAISE_TORSO_SWING,
        FormRule.REVERSE_LUNGE_TORSO_LEAN,
        FormRule.STEP_UP_TORSO_LEAN,
        FormRule.TRICEP_PUSHDOWN_TORSO_SWING,
        FormRule.MOUNTAIN_CLIMBER_BODY_LINE,
        FormRule.FRONT_RAISE_TORSO_SWING,
        FormRule.ROW_TORSO_POSITION,
        FormRule.WALL_SIT_TORSO_LEAN,
        FormRule.HIGH_KNEES_TORSO ->
            CoachFocus(joints = listOf(11, 12, 23, 24), arrowAnchor = 11, direction = CoachArrowDirection.UP)

        FormRule.CHEST_PRESS_WRIST_HEIGHT ->
            CoachFocus(joints = listOf(15, 16, 11, 12), arrowAnchor = 15, direction = CoachArrowDirection.DOWN)

        FormRule.CHEST_PRESS_ELBOW_PATH,
        FormRule.BENCH_PRESS_ELBOW_PATH,
        FormRule.DIPS_DEPTH,
        FormRule.PULL_UP_ELBOW_PATH,
        FormRule.FACE_PULL_ELBOW_PATH,
        FormRule.DUMBBELL_FLY_ELBOW_SOFT,
        FormRule.BICEP_CURL_ELBOW_DRIFT,
        FormRule.TRICEP_PUSHDOWN_ELBOW_DRIFT,
        FormRule.ROW_ELBOW_PATH ->
            CoachFocus(joints = listOf(13, 14, 11, 12), arrowAnchor = 13, direction = CoachArrowDirection.LEFT)

        FormRule.HAMMER_CURL_WRIST_PATH,
        FormRule.HAMMER_CURL_NEUTRAL_PATH ->
            CoachFocus(joints = listOf(15, 16, 13, 14), arrowAnchor = 15, direction = CoachArrowDirection.LEFT)

        FormRule.BICEP_CURL_ASYMMETRY ->
            CoachFocus(joints = listOf(13, 14, 15, 16), arrowAnchor = 13, direction = CoachArrowDirection.RIGHT)

        // Lockout and range rules share one arm focus with the arrow anchored on index 15 and
        // pointing UP_RIGHT.
        FormRule.CHEST_PRESS_LOCKOUT,
        FormRule.BENCH_PRESS_LOCKOUT,
        FormRule.DIPS_LOCKOUT,
        FormRule.PULL_UP_RANGE,
        FormRule.FACE_PULL_RANGE,
        FormRule.DUMBBELL_FLY_RANGE,
        FormRule.SHOULDER_PRESS_LOCKOUT,
        FormRule.TRICEP_PUSHDOWN_LOCKOUT,
        FormRule.ROW_PULL_RANGE ->
            CoachFocus(joints = listOf(13, 14, 15, 16), arrowAnchor = 15, direction = CoachArrowDirection.UP_RIGHT)

        FormRule.SHOULDER_PRESS_WRIST_STACK ->
            CoachFocus(joints = listOf(15, 16, 11, 12), arrowAnchor = 15, direction = CoachArrowDirection.DOWN)

        FormRule.SHOULDER_PRESS_ASYMMETRY ->
            CoachFocus(joints = listOf(13, 14, 15, 16), arrowAnchor = 15, direction = CoachArrowDirection.RIGHT)

        FormRule.JUMPING_JACK_ARMS ->
            CoachFocus(joints = listOf(15, 16, 11, 12), arrowAnchor = 15, direction = CoachArrowDirection.UP)

        FormRule.JUMPING_JACK_FEET ->
            CoachFocus(joints = listOf(27, 28, 23, 24), arrowAnchor = 27, direction = CoachArrowDirection.OUTWARD)

        FormRule.JUMPING_JACK_TORSO_LEAN ->
            CoachFocus(joints = listOf(11, 12, 23, 24), arrowAnchor = 23, direction = CoachArrowDirection.DOWN)

        FormRule.JUMPING_JACK_TIMING ->
            CoachFocus(joints = listOf(15, 16, 27, 28), arrowAnchor = 15, direction = CoachArrowDirection.DOWN)

        FormRule.LATERAL_RAISE_ELBOW_BEND,
        FormRule.FRONT_RAISE_ELBOW_BEND ->
            CoachFocus(joints = listOf(13, 14, 15, 16), arrowAnchor = 13, direction = CoachArrowDirection.RIGHT)

        FormRule.LATERAL_RAISE_UNEVEN_ARMS,
        FormRule.FRONT_RAISE_UNEVEN_ARMS ->
            CoachFocus(joints = listOf(15, 16, 13, 14), arrowAnchor = 15, direction = CoachArrowDirection.DOWN)

        FormRule.LATERAL_RAISE_TOO_HIGH,
        FormRule.FRONT_RAISE_TOO_HIGH ->
            CoachFocus(joints = listOf(15, 16, 11, 12), arrowAnchor = 15, direction = CoachArrowDirection.DOWN)

        FormRule.FRONT_RAISE_WRIST_PATH ->
            CoachFocus(joints = listOf(15, 16, 11, 12), arrowAnchor = 15, direction = CoachArrowDirection.LEFT)

        FormRule.CALF_RAISE_KNEE_BEND ->
            CoachFocus(joints = listOf(25, 26, 27, 28), arrowAnchor = 25, direction = CoachArrowDirection.UP)

        FormRule.CALF_RAISE_HEEL_RISE ->
            CoachFocus(joints = listOf(27, 28, 29, 30, 31, 32), arrowAnchor = 29, direction = CoachArrowDirection.UP)

        FormRule.CALF_RAISE_RETURN ->
            CoachFocus(joints = listOf(27, 28, 29, 30, 31, 32), arrowAnchor = 29, direction = CoachArrowDirection.DOWN)

        FormRule.CALF_RAISE_TORSO ->
            CoachFocus(joints = listOf(11, 12, 23, 24), arrowAnchor = 11, direction = CoachArrowDirection.RIGHT)

        FormRule.GLUTE_BRIDGE_KNEE_POSITION ->
            CoachFocus(joints = listOf(25, 26, 27, 28), arrowAnchor = 25, direction = CoachArrowDirection.UP_RIGHT)

        FormRule.GLUTE_BRIDGE_RANGE ->
            CoachFocus(joints = listOf(11, 12, 23, 24, 25, 26), arrowAnchor = 23, direction = CoachArrowDirection.UP)

        FormRule.GLUTE_BRIDGE_KNEE_TRACKING ->
            CoachFocus(joints = listOf(25, 26, 27, 28), arrowAnchor = 25, direction = CoachArrowDirection.RIGHT)

        FormRule.GLUTE_BRIDGE_RETURN ->
            CoachFocus(joints = listOf(11, 12, 23, 24), arrowAnchor = 23, direction = CoachArrowDirection.DOWN)

        // The smallest focus set, two joints, so these alerts become reliable with the least of
        // the body visible.
        FormRule.REVERSE_LUNGE_HIPS_LEVEL ->
            CoachFocus(joints = listOf(23, 24), arrowAnchor = 23, direction = CoachArrowDirection.RIGHT)

        FormRule.REVERSE_LUNGE_DEPTH,
        FormRule.REVERSE_LUNGE_KNEE_TRACKING,
        FormRule.STEP_UP_FINISH_TALL,
        FormRule.STEP_UP_KNEE_TRACKING,
        FormRule.WALL_SIT_KNEE_ANGLE ->
            CoachFocus(joints = listOf(23, 24, 25, 26, 27, 28), arrowAnchor = 25, direction = CoachArrowDirection.DOWN)

        FormRule.HIGH_KNEES_KNEE_HEIGHT ->
            CoachFocus(joints = listOf(23, 24, 25, 26), arrowAnchor = 25, direction = CoachArrowDirection.UP)

        FormRule.MOUNTAIN_CLIMBER_KNEE_HEIGHT ->
            CoachFocus(joints = listOf(23, 24, 25, 26), arrowAnchor = 25, direction = CoachArrowDirection.RIGHT)

        FormRule.MOUNTAIN_CLIMBER_ONE_KNEE,
        FormRule.HIGH_KNEES_ALTERNATION ->
            CoachFocus(joints = listOf(25, 26, 27, 28), arrowAnchor = 25, direction = CoachArrowDirection.RIGHT)

        FormRule.SIT_UP_KNEE_POSITION,
        FormRule.CRUNCH_KNEE_POSITION ->
            CoachFocus(joints = listOf(25, 26, 27, 28), arrowAnchor = 25, direction = CoachArrowDirection.UP_RIGHT)

        FormRule.SIT_UP_RANGE,
        FormRule.CRUNCH_RANGE ->
            CoachFocus(joints = listOf(11, 12, 23, 24, 25, 26), arrowAnchor = 11, direction = CoachArrowDirection.UP_RIGHT)

        FormRule.SIT_UP_NECK_POSITION,
        FormRule.CRUNCH_NECK_POSITION ->
            CoachFocus(joints = listOf(0, 11, 12, 23, 24), arrowAnchor = 0, direction = CoachArrowDirection.RIGHT)

        FormRule.SIT_UP_RETURN,
        FormRule.CRUNCH_RETURN ->
            CoachFocus(joints = listOf(11, 12, 23, 24), arrowAnchor = 11, direction = CoachArrowDirection.DOWN)

        FormRule.CRUNCH_HIP_LIFT ->
            CoachFocus(joints = listOf(11, 12, 23, 24, 25, 26), arrowAnchor = 23, direction = CoachArrowDirection.DOWN)

        FormRule.PLANK_HIP_POSITION,
        FormRule.PLANK_BODY_LINE ->
            CoachFocus(joints = listOf(11, 12, 23, 24, 27, 28), arrowAnchor = 23, direction = CoachArrowDirection.RIGHT)

        FormRule.PLANK_WRIST_STACK ->
            CoachFocus(joints = listOf(11, 12, 15, 16, 23, 24), arrowAnchor = 15, direction = CoachArrowDirection.UP)

        FormRule.PLANK_NECK_POSITION ->
            CoachFocus(joints = listOf(0, 11, 12, 23, 24), arrowAnchor = 0, direction = CoachArrowDirection.RIGHT)

        FormRule.WALL_SIT_HIP_ANGLE ->
            CoachFocus(joints = listOf(11, 12, 23, 24, 25, 26), arrowAnchor = 23, direction = CoachArrowDirection.DOWN)
    }

/**
 * Returns false when the caller's flag is off or there is no frame. With no focus the result
 * depends only on those two. Otherwise every focus index must exist and reach the threshold.
 * Example: focus [23, 24] with visibilities 0.9 and 0.3 returns false, and an index beyond the
 * list also returns false.
 */
private fun isCoachTrackingReliable(
    frame: PoseFrame?,
    trackingReliable: Boolean,
    focus: CoachFocus?
): Boolean {
    if (!trackingReliable || frame == null) return false
    focus?.joints?.forEach { index ->
        val visibility = frame.landmarks.getOrNull(index)?.visibility ?: return false
        if (visibility < OVERLAY_VISIBILITY_THRESHOLD) return false
    }
    return true
}
