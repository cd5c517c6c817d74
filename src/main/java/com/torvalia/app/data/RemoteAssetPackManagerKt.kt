/*
 * Holds file-level helpers and constants shared by the asset pack manager and worker.
 */
@file:JvmName("RemoteAssetPackManagerKt")

package com.torvalia.app.data

import android.content.Context
import java.io.File

/**
 * Builds a new repository on each call and returns whatever its file lookup gives for
 * relativePath.
 */
fun remoteAssetFile(context: Context, relativePath: String): File? =
    RemoteAssetPackRepository(context).file(relativePath)

/**
 * The manager uses this unique name with KEEP, so only one download chain exists at a time.
 */
const val REMOTE_ASSET_PACK_WORK_NAME = "torvalia-remote-asset-pack"

const val REMOTE_ASSET_PACK_WORK_TAG = "torvalia-remote-assets"

private const val ACTIVE_POINTER = "active.txt"

private const val MAX_EXTRACTED_BYTES = 100L * 1024L * 1024L

private const val MAX_PACK_BYTES = 100L * 1024L * 1024L

private const val MAX_ZIP_ENTRIES = 2_000

private const val PART_SUFFIX = ".part"
