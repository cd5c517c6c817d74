/*
 * Models the photo check's states; only Ready carries a result, and only Failed carries a message.
 */
package com.torvalia.app.domain

sealed interface PhotoTrainingCheckState {
    data object Idle : PhotoTrainingCheckState
    data object Loading : PhotoTrainingCheckState
    data object Unavailable : PhotoTrainingCheckState
    data class Ready(val check: PhotoTrainingCheck) : PhotoTrainingCheckState
    data class Failed(val message: String) : PhotoTrainingCheckState
}
