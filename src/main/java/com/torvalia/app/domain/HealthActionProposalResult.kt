package com.torvalia.app.domain

/** 행동 제안 결과: 준비된 후보와 검토 정보, 또는 거절 사유. */
sealed interface HealthActionProposalResult {
    data class Ready(
        val proposal: HealthActionProposal,
        val review: HealthActionReview,
    ) : HealthActionProposalResult

    /**
     * Carries no proposal, only a reason code and detail text.
     */
    data class Rejected(
        val reasonCode: String,
        val detail: String,
    ) : HealthActionProposalResult
}
