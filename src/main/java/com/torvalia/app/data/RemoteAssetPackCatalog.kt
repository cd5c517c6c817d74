/*
 * Fixed data for one downloadable asset pack: its version tag, download path, expected SHA-256
 * digest, size in bytes, and the files the pack must contain.
 */
package com.torvalia.app.data

object RemoteAssetPackCatalog {
    const val VERSION: String = "20260927-1"
    const val DOWNLOAD_PATH: String = "downloads/torvalia-assets/torvalia-assets-20260927-1.zip"
    const val PACK_SHA256: String =
        "5f48231f3a39c0408aea3344118a42420811ce5ba241e7523bbfb35c84be3826"
    const val PACK_SIZE_BYTES: Long = 59004012L

    val REQUIRED_FILES: List<String> = listOf(
        "pose/pose_landmarker_full.task",
        "pose/pose_landmarker_lite.task",
        "body3d/male_muscular_system.glb",
    )
}
