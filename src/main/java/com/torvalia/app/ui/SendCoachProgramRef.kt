/*
 * Wraps viewModel.sendCoachProgram, forwarding the athlete id first and the program text second.
 */
package com.torvalia.app.ui

private class SendCoachProgramRef(private val viewModel: GymViewModel) : (String, String) -> Unit {
    override fun invoke(athleteId: String, program: String) = viewModel.sendCoachProgram(athleteId, program)
}
