package com.torvalia.app.data

/**
 * The pose landmarker model: the bundled asset and its path in the downloaded asset pack.
 */
enum class MediaPipePoseModel(val assetName: String, val remoteAssetPath: String) {
    FULL("pose_landmarker_full.task", "pose/pose_landmarker_full.task"),
    LITE("pose_landmarker_lite.task", "pose/pose_landmarker_lite.task")
}
