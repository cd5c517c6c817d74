/*
 * Immutable state for the coach panel screen: the loaded panel, the selected athlete's detail,
 * separate loading flags for each, a sending flag, and error and notice text.
 */
package com.torvalia.app.ui

import com.torvalia.app.data.TorvaLiaCoachAthleteDetail
import com.torvalia.app.data.TorvaLiaCoachPanel

data class CoachPanelUiState(
    val panel: TorvaLiaCoachPanel? = null,
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val selectedAthlete: TorvaLiaCoachAthleteDetail? = null,
    val isDetailLoading: Boolean = false,
    val isSending: Boolean = false,
    val notice: String? = null,
)
