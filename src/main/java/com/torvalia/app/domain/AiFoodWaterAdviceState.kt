/*
 * Models an advice request as a closed set of states.
 */
package com.torvalia.app.domain

sealed interface AiFoodWaterAdviceState {
    data object Idle : AiFoodWaterAdviceState
    data object Loading : AiFoodWaterAdviceState
    data class Ready(val advice: AiFoodWaterAdvice) : AiFoodWaterAdviceState
    data object Unavailable : AiFoodWaterAdviceState
    /**
     * Failed carries a message, while Unavailable holds no data.
     */
    data class Failed(val message: String) : AiFoodWaterAdviceState
}
