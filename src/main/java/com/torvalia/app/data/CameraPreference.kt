package com.torvalia.app.data

enum class CameraPreference {
    FRONT,
    BACK
}
