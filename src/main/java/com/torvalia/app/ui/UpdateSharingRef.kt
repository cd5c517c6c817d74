/*
 * Function object that takes a ShareableDataRef and a SharePolicy and passes both, in that order,
 * to GymViewModel.updateSharing.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.SharePolicy
import com.torvalia.app.model.ShareableDataRef

internal class UpdateSharingRef(
    private val viewModel: GymViewModel,
) : (ShareableDataRef, SharePolicy) -> Unit {
    override fun invoke(reference: ShareableDataRef, policy: SharePolicy) {
        viewModel.updateSharing(reference, policy)
    }
}
