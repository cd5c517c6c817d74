/*
 * Holds where a Health Connect record came from; isManualEntry is true only when recordingMethod
 * equals the manual-entry constant 3.
 */
package com.torvalia.app.data

data class HealthConnectRecordSource(
    val recordId: String,
    val clientRecordId: String? = null,
    val sourcePackageName: String,
    val recordingMethod: Int,
    val lastModifiedAtEpochMs: Long? = null
) {
    val isManualEntry: Boolean
        get() = recordingMethod == RECORDING_METHOD_MANUAL_ENTRY

    companion object {
        private const val RECORDING_METHOD_MANUAL_ENTRY = 3
    }
}
